/*
 * Float rectangle given by its top-left corner, width and height, used both for element bounds
 * and, with zero size, for single points. The anchor getters return such points at fixed fractions
 * of the size, while Translate and scale change the rectangle in place.
 */
package com.garsavio.android.util;

public class UIRect
{
	public float left;
	public float top;
	public float height;
	public float width;

	/**
	 * Arguments come as width then height, unlike the order the fields are declared in.
	 */
	public UIRect(float left, float top, float width, float height) 
	{
		super();
		this.left = left;
		this.top = top;
		this.height = height;
		this.width = width;
	}

	public void Translate(float dx, float dy)
	{
		left += dx;
		top += dy;
	}
	
	public float GetCenterX()
	{
		return left + width / 2;
	}
	
	public float GetCenterY()
	{
		return top + height / 2;
	}

	public boolean isInside(float x, float y) 
	{
		// Edges are inclusive, so a point on the right or bottom border counts as inside.
		return left <= x && x <= (left + width) && top <= y && y <= (top + height);			
	}

	public UIRect GetCenter() 
	{
		return GetRelative(0.5f, 0.5f);
	}

	public UIRect GetCenterLeft() 
	{
		return GetRelative(0.1f, 0.5f);
	}

	public UIRect GetCenterRight() 
	{
		return GetRelative(0.9f, 0.5f);
	}
	
	public UIRect GetUpperCenter() 
	{
		return GetRelative(0.5f, 0.1f);
	}

	public UIRect GetUpperLeft() 
	{
		return GetRelative(0.1f, 0.1f);
	}

	public UIRect GetUpperRight() 
	{
		return GetRelative(0.9f, 0.1f);
	}
	
	UIRect GetLowerLeft() {
		return GetRelative(0.1f, 0.9f);
	}

	UIRect GetLowerCenter() {
		return GetRelative(0.5f, 0.9f);
	}
	
	UIRect GetLowerRight() {
		return GetRelative(0.9f, 0.9f);
	}
	
	/**
	 * e.g. GetCenterLeft on a rect at left 100 and 200 wide gives x = 100 + 200 * 0.1 = 120.
	 */
	private UIRect GetRelative(float f, float g) {
		return new UIRect(this.left + this.width * f, this.top
				+ this.height * g, 0, 0);
	}

	public float GetArea() {
		return height*width;
	}

	/**
	 * Scales the position as well as the size, i.e. about the origin (0, 0).
	 */
	public void scale(float f) {
		this.top *= f;
		this.left *= f;
		this.height *= f;
		this.width *= f;	
	}
}
