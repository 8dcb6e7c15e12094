/*
 * On each touch-down, remembers the view that holds focus at the touched point. It keeps that view
 * in a static field guarded by a lock, so other callers read it through GetCurrentFocus. The point
 * lookup goes through the spy's root element. If that yields no view, the focused view of the
 * active activity is used instead, and null is stored when both fail.
 */
package com.garsavio.android.watcher;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.garsavio.android.IUserInterfaceElement;
import com.garsavio.android.GarsavioAndroidAutomation;
import com.garsavio.android.elementtree.AndroidActivityElement;
import com.garsavio.android.elementtree.AndroidDeviceElement;

public class FocusWatcher implements IMotionWatcher
{
	// focus determined on the last touch down
	private static View currentFocus = null;
	private static final Object focusAccessLock = new Object();
	
	public static View GetCurrentFocus()
	{
		synchronized (focusAccessLock)
		{
			return currentFocus;
		}
	}
	public static void SetCurrentFocus(View newFocus)
	{
		synchronized (focusAccessLock)
		{
			currentFocus = newFocus;
		}
	}
	
	@Override
	public void AddEvent(MotionEvent ev)
	{
		// save current focus on touch
		if(ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			IUserInterfaceElement focusElement = GarsavioAndroidAutomation.GetSpy().GetRoot().GetFocusAtPoint(ev.getRawX(), ev.getRawY());
			View newFocus = null;
			if (focusElement != null)
				newFocus = focusElement.GetView();
			
			if(newFocus == null)
				newFocus = GetFocusFromActivity();
			
			if (newFocus!= null)
				FocusWatcher.SetCurrentFocus(newFocus);
			else 
				FocusWatcher.SetCurrentFocus(null);
		}
	}
	
	
	private static View GetFocusFromActivity()
	{
		View focus = null;
		try
		{
			// The root is cast to AndroidDeviceElement; any exception here, including a failed
			// cast, leaves the result null.
			AndroidActivityElement actElement = ((AndroidDeviceElement)GarsavioAndroidAutomation.GetSpy().GetRoot()).GetActiveActivity();
			if(actElement != null)
			{
				Activity activ = actElement.GetActivity();
				focus = activ.getCurrentFocus();
			}
		}
		catch (Exception e)
		{
		}
		return focus;
	}
}
