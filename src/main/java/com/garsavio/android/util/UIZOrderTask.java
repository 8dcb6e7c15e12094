/*
 * Orders top-level window elements, topmost first: the input is split into popups, main forms and
 * everything else, and the result lists popups, then the other windows, then main forms, each
 * group in input order. When more than one main form is present, only those whose view context is
 * the current automation activity are kept.
 */
package com.garsavio.android.util;

import android.app.Activity;

import com.garsavio.android.IUserInterfaceElement;
import com.garsavio.android.GarsavioAndroidAutomation;
import com.garsavio.android.elementtree.AndroidMainForm;
import com.garsavio.android.elementtree.AndroidPopupContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class UIZOrderTask {

	public static List<IUserInterfaceElement> buildZOrder(List<IUserInterfaceElement> views)
	{	
		List<IUserInterfaceElement> zOrdered = new ArrayList<IUserInterfaceElement>();
		List<IUserInterfaceElement> activities = new ArrayList<IUserInterfaceElement>();
		List<IUserInterfaceElement> dialogs = new ArrayList<IUserInterfaceElement>();
		List<IUserInterfaceElement> popups = new ArrayList<IUserInterfaceElement>();	
		for (IUserInterfaceElement e : views)
		{
			// An exact class match, so a subclass of AndroidMainForm lands in the dialog group.
			if (e.getClass() == AndroidMainForm.class)
			{
				activities.add(e);
			}
			else 
			{
				if (e instanceof AndroidPopupContainer)
				{
					popups.add(e);
				}
				else
				{
					dialogs.add(e);
				}
			}
		}
		
		zOrdered.addAll(buildZOrderPopups(popups));
		zOrdered.addAll(buildZOrderDialogs(dialogs));
		zOrdered.addAll(buildZOrderActivities(activities));
		
		return zOrdered;
	}

	private static Collection<? extends IUserInterfaceElement> buildZOrderActivities(List<IUserInterfaceElement> activities) 
	{
		// A single main form is kept even if it belongs to another activity; with two or more,
		// forms whose context is not an Activity get null and drop out, and none may remain.
		if (activities.size() > 1)
		{
			// keep only the elements belonging to the current activity
			LinkedList<IUserInterfaceElement> zOrdered = new LinkedList<IUserInterfaceElement>();
			for (IUserInterfaceElement e : activities)
			{
				if (GetActivity(e) == GarsavioAndroidAutomation.GetActivityElement().GetActivity())
					zOrdered.add(e);
			}
			activities = zOrdered;
		}
		return activities;
	}

	private static Collection<? extends IUserInterfaceElement> buildZOrderDialogs(List<IUserInterfaceElement> dialogs) {
		return dialogs;
	}

	private static Activity GetActivity(IUserInterfaceElement e) {
		return (e.GetView().getContext() instanceof Activity) ? (Activity)e.GetView().getContext() : null; 
	}

	private static Collection<? extends IUserInterfaceElement> buildZOrderPopups(List<IUserInterfaceElement> popups) {
		return popups;
	}

	private static String orderToString(List<IUserInterfaceElement> zOrdered) {
		String info = "";
		for (IUserInterfaceElement e : zOrdered)
		{
			// Appends a ClassName(FormType:id) , entry per element, leaving a trailing comma.
			info += e.GetView().getClass().getName() + "("+e.GetProperties().getProperty("FormType")+":"+e.GetId()+") ,"; 
		}
		return info;
	}
}
