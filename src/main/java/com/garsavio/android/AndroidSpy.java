/*
 * Exposes a tree of UI elements rooted at a device element. It listens for automation events and
 * reloads the tree when internal event 0 arrives. Id lookups and tree loads wait for animations to
 * finish and share one lock, so they never overlap.
 */
package com.garsavio.android;

import android.app.Activity;

import com.garsavio.android.elementtree.AndroidDeviceElement;
import com.garsavio.android.util.AndroidLog;
import com.garsavio.android.util.AnimationWatcher;
import com.garsavio.android.util.WindowHistory;
import com.garsavio.android.watcher.AutomationEvents;
import com.garsavio.android.watcher.IEventListener;
import com.garsavio.util.GarsavioLog;

import java.util.ArrayList;

public class AndroidSpy implements ISpy, IEventListener {

	private final Object lockobject = new Object();
	private AndroidDeviceElement root;
	
	public AndroidSpy() {
		AutomationEvents.Register(this);
		root = new AndroidDeviceElement();
	}


	@Override
	public IUserInterfaceElement GetRoot() {
		return root;
	}
	
	@Override
	public IUserInterfaceElement GetElementById(int UId) {
		synchronized (lockobject) {		
			AnimationWatcher.BlockUntilAnimationFinished();
			return GarsavioAndroidAutomation.GetElementMap().GetElementById(UId);
		}
	}

	public void Register(Activity activity) {
		AndroidLog.log("Register: " + activity.getLocalClassName(), 2);
		root.AddActivity(activity);
	}

	@Override
	public void LoadTree() {
		synchronized (lockobject) {
			AnimationWatcher.BlockUntilAnimationFinished();
			LoadChildren(root);	
		}
	}

	@Override
	public IUserInterfaceElement GetActiveWindow() {
		return WindowHistory.GetActiveWindow();
	}

	@Override
	public IUserInterfaceElement GetElementAtPoint(float x, float y) {
		return root.GetViewAtPoint(x, y);
	}
	
	/**
	 * Visits every element depth-first by calling GetChildren on each one; nothing is returned, so
	 * any effect comes from those calls.
	 */
	private void LoadChildren(IUserInterfaceElement parent) {
		ArrayList<IUserInterfaceElement> elements = parent.GetChildren();
		for(IUserInterfaceElement element : elements)
			LoadChildren(element);
	}
	
	
	@Override
	public boolean IsChildOf(IUserInterfaceElement child, IUserInterfaceElement parent) {
		if(child==null || parent==null)
			return false;
		try {
			// True when the parent's id matches the child or any of its ancestors; the walk ends
			// with false once GetParent yields null, and a thrown exception is logged and also
			// gives false.
			return (child.GetId() == parent.GetId()) || IsChildOf(child.GetParent(), parent);
		} 
		catch(Exception exc) {
			GarsavioLog.error(exc);
		}
		return false;
	}

	@Override
	public void OnInternalEvent(int id, Object data) {
		// Only event id 0 triggers a reload; other ids are ignored.
		if(id==0)
			LoadTree();
	}

}
