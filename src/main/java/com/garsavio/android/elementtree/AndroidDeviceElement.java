/*
 * Root of the element tree; it describes the device by its build id, device, brand and
 * manufacturer. It holds the element for the current activity: AddActivity replaces whatever was
 * held and RemoveActivity drops it. Hit tests, image capture and GetActiveActivity all use the
 * first child. It has no view or screen rectangle, and replay requests do nothing.
 */
package com.garsavio.android.elementtree;

import android.app.Activity;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import com.garsavio.android.IUserInterfaceElement;
import com.garsavio.android.util.UIRect;

import java.util.ArrayList;
import java.util.Iterator;

public class AndroidDeviceElement  extends AbstractUIElement{

	/**
	 * Never null after construction; AddActivity clears it before adding, so through this class it
	 * holds at most one element.
	 */
	private ArrayList<IUserInterfaceElement> childActivities;

	public AndroidDeviceElement()
	{
		childActivities = new ArrayList<IUserInterfaceElement>();
		setProperty("BuildId", Build.ID);
		setProperty("Device", Build.DEVICE);
		setProperty("Brand", Build.BRAND);
		setProperty("Manufacturer", Build.MANUFACTURER);
		super.Register();
	}
	
	@Override
	public IUserInterfaceElement GetViewAtPoint(float x, float y) {
		return childActivities != null && childActivities.size() > 0 ?
				childActivities.get(0).GetViewAtPoint(x, y) : null;
	}

	@Override
	public IUserInterfaceElement GetFocusAtPoint(float x, float y) {
		return childActivities != null && childActivities.size() > 0 ?
				childActivities.get(0).GetFocusAtPoint(x, y) : null;
	}

	@Override
	public View GetView() 
	{
		return null;
	}

	@Override
	public ArrayList<IUserInterfaceElement> GetChildren() {
		return childActivities;
	}

	public void AddActivity(Activity activity)
	{
		childActivities.clear();
		// The new element registers itself in the element map from its own constructor.
		AndroidActivityElement ae = new AndroidActivityElement(activity);
		childActivities.add(ae);
	}

	public void RemoveActivity(Activity activity)
	{
		for (Iterator<IUserInterfaceElement> children = childActivities.iterator(); children.hasNext(); ) {
			// Activities are compared by identity; the cast assumes every child came from
			// AddActivity.
			if (((AndroidActivityElement) children.next()).GetActivity() == activity)
				children.remove();
		}
	}

	@Override
	public void ReplayMotionEvent(MotionEvent m) {
	}
	
	@Override
	public void ReplaySetValueEvent(String name, Object value) {
	}
	
	@Override
	public void ReplayClick() {
	}
	
	@Override
	public void Hilight(int duration) {
	}

	@Override
	public void ReplayAction(String name, Object param0, Object param1) {
	}

	@Override
	public byte[] GetImage(String format, int compression, boolean invisiblePreview) 
	{
		byte[] bs = null;
		try
		{
			// With no activity the result is null, and any exception from the capture is
			// swallowed, which also gives null.
			if(childActivities.size() > 0)
			{
				IUserInterfaceElement child = childActivities.get(0);
				bs = child.GetImage(format, compression, invisiblePreview);
			}
		}
		catch(Exception exc)
		{
		}
		return bs;
	}

	public AndroidActivityElement GetActiveActivity()
	{
		return childActivities != null && childActivities.size() > 0 ?
				(AndroidActivityElement)childActivities.get(0) : null;
	}

	@Override
	public UIRect GetScreenRect() {
		return null;
	}

	@Override
	public void LoadDynamicProperties() {
	}

	@Override
	public IUserInterfaceElement GetParent() {
		return null;
	}

	@Override
	public void UpdateProperties() {
	}

}
