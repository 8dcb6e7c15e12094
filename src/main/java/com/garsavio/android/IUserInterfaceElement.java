package com.garsavio.android;

import android.view.MotionEvent;
import android.view.View;

import com.garsavio.android.util.UIRect;

import java.util.ArrayList;
import java.util.Properties;

public interface IUserInterfaceElement {
	
	public int GetId();
    
    public IUserInterfaceElement GetParent();
    
    public ArrayList<IUserInterfaceElement> GetChildren();
    
    public UIRect GetScreenRect();
    
	public Properties GetProperties();
    
	public void Hilight(int milliseconds);
	
	/*
	 * Lets the user interface element replay an action on itself
	 * 
	 * @param eventName  name of the event to be executed
	 * @param eventArgs  arguments to be used in the event execution
	 * @param typeSpecificEventArgs  arguments specific to the element type
	 */
	public void ReplayAction(String eventName, 
			Object eventArgs, Object typeSpecificEventArgs);
	
	/**
	 * Returns the element's image encoded in the given format and quality, optionally highlighted.
	 */
	public byte[] GetImage(String imageFormat, int quality, boolean highlight);

	/**
	 * ElementMap calls this during registration; Add and IsChildOf rely on GetId returning this
	 * value.
	 */
	public void AssignId(int newId);

	public View GetView();

	/**
	 * Takes screen coordinates, as passed from the spy's point lookup.
	 */
	public IUserInterfaceElement GetViewAtPoint(float x, float y);

	public IUserInterfaceElement GetFocusAtPoint(float x, float y);
	
	public void UpdateProperties();
	
	public void LoadDynamicProperties();

	public void ReplayMotionEvent(MotionEvent me);
	
	public void ReplayClick();

	public void ReplaySetValueEvent(String testString, Object typeSpecificEventArgs);

	/**
	 * Scrolls the element's scrolling parents until it shows; true when it is visible then.
	 */
	public boolean EnsureVisible();
}
