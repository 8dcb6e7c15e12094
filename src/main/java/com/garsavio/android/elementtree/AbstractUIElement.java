/*
 * Supplies the state every element in the tree shares: a property table that describes the
 * element, a numeric id copied into that table, and one lock common to all elements. Subclasses
 * fill the table and then call Register to add themselves to the global element map. EnsureVisible
 * sends the scroll request to the main thread and waits for its result.
 */
package com.garsavio.android.elementtree;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.garsavio.android.IUserInterfaceElement;
import com.garsavio.android.GarsavioAndroidAutomation;
import com.garsavio.util.GarsavioLog;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class AbstractUIElement implements IUserInterfaceElement {

	/**
	 * The lock is static, so every element of every subclass uses the same one;
	 * AndroidMainForm.GetChildren holds it while it builds children.
	 */
	protected final static Lock treeManipulationMutex = new ReentrantLock();
	/**
	 * Properties is a Hashtable, so a null key or value passed to setProperty throws
	 * NullPointerException.
	 */
	protected Properties properties;
	private int uId;

	public AbstractUIElement()
	{
		properties = new Properties();
	}
	
	protected final void Register()
	{
		GarsavioAndroidAutomation.GetElementMap().RegisterElement(this);
	}
	
	@Override
	public void AssignId(int id){
		// The id is also stored as the Id property, so it shows up with the other properties.
		uId = id;
		setProperty("Id", uId);
	}
	
	protected void setProperty(String key, Object value){
		properties.put(key, value);
	}
	
	protected void setProperties(Map<? extends Object, ? extends Object> prop){
		properties.putAll(prop);
	}
	
	@Override
	public int GetId() {
		return uId;
	}

	@Override
	public Properties GetProperties() {
		return properties;
	}

	/**
	 * Asks the view's parents, on the UI thread, to scroll the whole view onto the screen.
	 */
	@Override
	public boolean EnsureVisible() {
		final View view = GetView();
		if (view == null)
			return false;
		FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
				return view.getLocalVisibleRect(new Rect());
			}
		});
		// The caller blocks below for up to five seconds. If the caller is the main thread itself,
		// the posted task cannot run first, so the wait times out and false is returned.
		new Handler(Looper.getMainLooper()).post(task);
		try {
			return task.get(5, TimeUnit.SECONDS);
		} catch (Exception exc) {
			GarsavioLog.error(exc);
			return false;
		}
	}

}
