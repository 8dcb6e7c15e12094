/*
 * Wraps one window root, the stub view, together with its content view and an optional header such
 * as an action bar. Construction stores these and runs UpdateProperties, which sets the base
 * properties and then the form type, active flag and title. The same step walks from the content's
 * parent up to the stub, adding up each view's top and left into offsets. Those offsets are later
 * added to every child's Left and Top. GetChildren builds new child elements on each call while
 * holding the lock shared by all elements.
 */
package com.garsavio.android.elementtree;

import android.app.Activity;
import android.app.TabActivity;
import android.view.View;
import android.view.ViewGroup;

import com.garsavio.android.IUserInterfaceElement;
import com.garsavio.android.util.UIRect;
import com.garsavio.util.GarsavioLog;

import java.util.ArrayList;
import java.util.Properties;

public class AndroidMainForm extends AndroidUIElement implements IUserInterfaceElement
{
	private View content;
	private View header;
	private boolean isActiveWindow;
	private View stubView;
	private int XOffsetContent = 0;
	private int YOffsetContent = 0;

	public AndroidMainForm(View stubView, View content, View header, IUserInterfaceElement parent, boolean isActiveWindow)
	{
		super(stubView, parent);
		Init(stubView, content, header, isActiveWindow);
	}

	public AndroidMainForm(View stubView, View content, IUserInterfaceElement parent, boolean isActiveWindow)
	{
		super(stubView, parent);
		Init(stubView, content, null, isActiveWindow);
	}

	private void Init(View stubView, View content, View header, boolean isActiveWindow)
	{
		this.content = content;
		this.header = header;
		this.stubView = stubView;
		this.isActiveWindow = isActiveWindow;
		// UpdateProperties passes these fields to SetCustomProperties, so they must be set before
		// it runs.
		UpdateProperties();
	}

	@Override
	public void UpdateProperties() {
		super.UpdateProperties();
		SetCustomProperties(stubView, content, isActiveWindow);
	}

	@Override
	protected UIRect getViewRect() {
		return GetScreenRect();
	}

	@Override
	public ArrayList<IUserInterfaceElement> GetChildren()
	{
		ArrayList<IUserInterfaceElement> children = new ArrayList<IUserInterfaceElement>();
		// Exceptions are logged and the children built so far are returned; the lock is released
		// in finally either way.
		treeManipulationMutex.lock();
		try
		{
			// a separate content view becomes the only child, otherwise the content's children are listed
			if(content != GetView())
			{
				children.add(CreateUIElementWithOffset(content, this));
			}
			else if(content instanceof ViewGroup)
			{
				ViewGroup g = (ViewGroup)content;
				for(int i = 0; i < g.getChildCount(); i++)
				{
					children.add(CreateUIElementWithOffset(g.getChildAt(i), this));
				}
			}
			// The header, when present, is always listed last.
			if(header != null)
			{
				children.add(CreateUIElementWithOffset(header, this));
			}
		}
		catch(Exception exc)
		{
			GarsavioLog.error(exc);
		}
		finally
		{
			treeManipulationMutex.unlock();
		}
		return children;
	}

	private IUserInterfaceElement CreateUIElementWithOffset(View v, IUserInterfaceElement parent)
	{
		IUserInterfaceElement child = new AndroidUIElement(v, parent);
		Properties p = child.GetProperties();
		// Left and Top must be stored as Integer; a missing value or another type throws, which
		// ends GetChildren early. For example, Left 10 with an X offset of 24 becomes 34.
		p.put("Left", ((Integer)p.get("Left")).intValue() + XOffsetContent);
		p.put("Top", ((Integer)p.get("Top")).intValue() + YOffsetContent);
		return child;
	}

	protected void SetCustomProperties(View stubView, View content, boolean isActiveWindow)
	{
		setProperty("FormType", "Window");
		setProperty("Active", isActiveWindow);
		// The title is the activity's class name, or TabActivity for any TabActivity subclass;
		// without an activity parent it is (none).
		if(parent instanceof AndroidActivityElement)
		{
			Activity activity = ((AndroidActivityElement)parent).GetActivity();
			activity.getCallingActivity();
			if(activity instanceof TabActivity)
				setProperty("Title", "TabActivity");
			else
				setProperty("Title", activity.getClass().getSimpleName());
		}
		else
			setProperty("Title", "(none)");
		AdjustViewCoordinatesRecursive(stubView, content, content);
	}

	protected void AdjustViewCoordinates(View view)
	{
		YOffsetContent += view.getTop();
		XOffsetContent += view.getLeft();
	}

	protected void AdjustViewCoordinatesRecursive(View stubView, View current, View content)
	{
		// Example with stub S > D > F > content C: C is skipped by stepping to F, then F and D are
		// added, and the walk stops at S, so neither C's nor S's own position counts. When C's
		// parent is S, the offsets stay zero.
		if(stubView != current)
		{
			if(current == content)
			{
				current = GetParentFrom(content);
				if(current == stubView)
					return;
			}
			AdjustViewCoordinates(current);
			View parent = GetParentFrom(current);
			if(parent != null)
			{
				AdjustViewCoordinatesRecursive(stubView, parent, content);
			}
		}
	}

	protected View GetParentFrom(View view)
	{
		View parent = null;
		try
		{
			// At the top of a window the parent is not a View, so the cast throws, and the null
			// returned here ends the upward walk.
			parent = (View)view.getParent();
		}
		catch(Exception exc)
		{
		}
		return parent;
	}
}
