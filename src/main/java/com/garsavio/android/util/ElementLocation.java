/*
 * Holds one point, stored as a zero-size UIRect, taken either from a touch MotionEvent or parsed
 * from a location string relative to an element's rectangle. The string is either two coordinates
 * joined by a semicolon or one of the anchor names below, and toString writes the point back as
 * truncated integers joined by a semicolon, a form the parser reads as an absolute offset.
 */
package com.garsavio.android.util;

import android.view.MotionEvent;

public class ElementLocation {

	private static final String CoordinateSeperator = ";";
	private static final String DecimalPoint = ".";	
	UIRect pos;
	
	public ElementLocation(MotionEvent e)
	{
		// getX and getY are relative to the view that received the event, so no translation is
		// applied here.
		pos = new UIRect(e.getX(), e.getY(), 0, 0);
	}
	
	public ElementLocation(MotionEvent e, UIRect targetElement)
	{
	  //the touch event of android provides the coordinates relative
	  //to the top left corner of the screen, so we need to do the translation
	  if (targetElement == null)
		  targetElement = new UIRect(0.0f, 0.0f, 0.0f, 0.0f);
	  // e.g. raw (300, 500) on an element whose top-left is (100, 400) gives (200, 100); a null
	  // element leaves the raw screen coordinates unchanged.
	  pos = new UIRect(e.getRawX() - targetElement.left, e.getRawY() - targetElement.top, 0.0f, 0.0f);
	}
	
	public ElementLocation(UIRect elementRect, String location)
	{
		pos = GetPosition(elementRect, location);
	}
	
	@Override
	public String toString()
	{
	  // The int cast drops fractions, so a point at 12.7, 3.2 prints as 12;3.
	  return ((int) pos.left) + CoordinateSeperator + ((int) pos.top);
	}
	
	/**
	 * Logs an error and falls back to the rectangle's center when the string has a semicolon but
	 * not exactly two parts, or names no known anchor; malformed numbers make parseInt or
	 * parseFloat throw instead.
	 */
	private UIRect GetPosition(UIRect rect, String location) 
	{
		UIRect r = null;
		if (location.contains(CoordinateSeperator))
		{
			String[] coords = location.split(CoordinateSeperator);
			if (coords.length == 2)
			{
				// With no decimal point in either part the values are pixel offsets from the
				// top-left corner: "10;20" on a rect at (100, 200) gives (110, 220).
				if (!coords[0].contains(DecimalPoint) && !coords[1].contains(DecimalPoint))
				{
					return GetAbsoluteRect(rect, Integer.parseInt(coords[0]), Integer.parseInt(coords[1]));
				}
				else
				{
					// If either part has a point, both are fractions of width and height:
					// "0.5;0.25" on a 200 by 80 rect at (100, 200) gives (200, 220).
					return GetRelativeRect(rect, Float.parseFloat(coords[0]), Float.parseFloat(coords[1]));
				}
			}
		}
		else
		{
			r = GetFromLocationName(rect, location);
			if (r!=null) return r;
		}
		AndroidLog.error("Could not read coordinates (" + location + ")");
		return rect.GetCenter();
	}
	

	public UIRect getRect() {
		return pos;
	}
	
	public float getX()
	{
		return pos.left;
	}
	
	public float getY()
	{
		return pos.top;
	}

	private UIRect GetRelativeRect(UIRect rect, float fractionX, float fractionY) 
	{
		return new UIRect(rect.left + rect.width * fractionX, rect.top + rect.height * fractionY, 0, 0);
	}

	private UIRect GetAbsoluteRect(UIRect rect, int x, int y) 
	{		
		return new UIRect(rect.left + x, rect.top + y, 0, 0);
	}

	/**
	 * Names are matched case-insensitively; an unknown name returns null so the caller logs and
	 * uses the center.
	 */
	private UIRect GetFromLocationName(UIRect rect, String location) 
	{
		if (Center.equalsIgnoreCase(location))
			return rect.GetCenter();
		else if (CenterLeft.equalsIgnoreCase(location))
			return rect.GetCenterLeft();
		else if (CenterRight.equalsIgnoreCase(location))
			return rect.GetCenterRight();
		else if (LowerCenter.equalsIgnoreCase(location))
			return rect.GetLowerCenter();
		else if (LowerLeft.equalsIgnoreCase(location))
			return rect.GetLowerLeft();
		else if (LowerRight.equalsIgnoreCase(location))
			return rect.GetLowerRight();
		else if (UpperCenter.equalsIgnoreCase(location))
			return rect.GetUpperCenter();
		else if (UpperLeft.equalsIgnoreCase(location))
			return rect.GetUpperLeft();
		else if (UpperRight.equalsIgnoreCase(location))
			return rect.GetUpperRight();
		else return null;
	}
	
	/**
	 * Anchor names accepted in the location string; each maps to a UIRect getter placing the point
	 * at 10, 50 or 90 percent of the width and height.
	 */
	public static final String CenterLeft = "CenterLeft";
	public static final String CenterRight = "CenterRight";	

	public static final String LowerCenter = "LowerCenter";	
	public static final String LowerLeft = "LowerLeft";	
	public static final String LowerRight = "LowerRight";	
	
	public static final String UpperCenter = "UpperCenter";	
	public static final String UpperLeft = "UpperLeft";	
	public static final String UpperRight = "UpperRight";
	public static final String Center = "Center";
	
}
