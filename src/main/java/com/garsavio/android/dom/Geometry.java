package com.garsavio.android.dom;

import com.garsavio.android.util.ElementLocation;
import com.garsavio.android.util.UIRect;

public class Geometry {
	/**
	 * Returns the number of pixels that need to be scrolled in order ensure item visibility in container
	 * 
	 * @param container Visible area (e.g. viewport, clipping bounds, etc.)
	 * @param item UI element to be scrolled into view
	 * @param favorTopLeft If true, prefer scrolling the top and left edge first, otherwise prefer the bottom and right edge first
	 * @return An integer array containing scroll deltas for the horizontal and vertical axes.
	 */
	public static int[] CalculateEnsureVisibleScrollPixels(UIRect container, UIRect item, boolean favorTopLeft)
	{
		int[] scrollPixels = new int[2];
		scrollPixels[0] = CalculateScrollPixels((int)item.left, (int)item.width, (int)container.left, (int)container.width, favorTopLeft);
		scrollPixels[1] = CalculateScrollPixels((int)item.top, (int)item.height, (int)container.top, (int)container.height, favorTopLeft);
		return scrollPixels;
	}
	
	private static int CalculateScrollPixels(int itemX, int itemLength, int containerX, int containerLength, boolean favorX)
	{
	    int scrollPixels = 0;
	    int itemY = (itemX + itemLength);
	    int containerY = (containerX + containerLength);
	    int intersectLength = Math.max(0, Math.min(itemY, containerY) - Math.max(itemX, containerX));

	    // We're attempting to calculate the minimum of two possible values - the first is the
	    // scroll pixels needed to align the "start" closest edges (e.g. near and top) and the 
	    // second is the scroll pixels need to align the far edges of the item with the far edge
	    // or the container. We want whichever is smaller.

	    // The extra conditional statement protects against needing to scroll when the element
	    // fills the entire container but is currently off the screen.

	    if (intersectLength < itemLength && (favorX || intersectLength < containerLength))
	    {
	        // Attempt to keep the leading edges in alignment. 
	        // If the item is smaller than the container, we could also keep the trailing edges in alignment.
	        // We'll try both, and pick the one that scrolls the least distance.
	        boolean canContain = itemLength < containerLength;
	        if (canContain)
	        {
	            // Once the leading edges are in alignment, we're done. No further scrolling is necessary
	            scrollPixels = itemX - containerX;

	            // If the distance to scroll is less than the distance to the trailing edges we just aligned,
	            // prefer scrolling the leading edges (do nothing here).
	            // Otherwise, the reverse is true. Align the trailing edges. 
	            // When elements are larger than the container, this will push the content off-screen until
	            // the content is full inside the container.
	            if (scrollPixels > 0)
	                scrollPixels = itemY - containerY;
	        }
	        else
	        {
	            // Once the trailing edges are in alignment, we're done. No further scrolling is necessary.
	            scrollPixels = itemY - containerY;

	            // If the distance to scroll is greather than the distance to the leading edges we just aligned,
	            // or we're favoring the original start of the item, prefer scrolling the leading edges.
	            // When scrolling to the horizontal axis, the user is usually reading from left to right and
	            // would be confused if we pushed content off the screen when the content is larger than the
	            // container. The same is not necessarily true for the vertical axis.
	            if (scrollPixels > 0 || favorX)
	                scrollPixels = itemX - containerX;
	        }
	    }
	    return scrollPixels;
	}
	
	/**
	 * Returns a 10x10 bounding box of this <emph>element</emph>, centered on the
	 * <emph>location</emph> relative to the whole element.
	 * 
	 * @param location Location within the element, e.g. "Center"
	 */
	static UIRect GetBoundingBox(UIRect elementRect, String location) {
		ElementLocation loc = new ElementLocation(elementRect, location);
		return new UIRect(loc.getX() - 5, loc.getY() - 5, 10, 10);
	}
	
	/**
	 * Gets a point of this <emph>element</emph>, based on the
	 * <emph>location</emph> relative to the whole element.
	 * 
	 * @param location Location within the element, e.g. "Center"
	 */
	static int[] GetPoint(UIRect elementRect, String location) {
		ElementLocation loc = new ElementLocation(elementRect, location);
		int[] point = new int[] {
				(int) loc.getX(),
				(int) loc.getY()
		};
		return point;
	}
	
	/**
	 * Reduces the scroll deltas so that the resulting scroll position does not go below zero.
	 */
	static int[] ClipBorder(int[] scrollInfo, int scrollX,int scrollY) {
		int val = scrollX+scrollInfo[0];
		if(val<0) {
			scrollInfo[0]-=val;
		}
		
		val = scrollY+scrollInfo[1];
		if(val<0) {
			scrollInfo[1]-=val;
		}
		
		return scrollInfo;
	}
}
