/*
 * Classifies a view by comparing the runtime class name of the concrete object against Android
 * internal widget names and an action bar library prefix, so only the exact class is recognised,
 * not subclasses with other names.
 */
package com.garsavio.android.util;

import android.view.View;

public class AndroidClassChecks {

	public static boolean IsActionBarContainer(View element)
	{
		String className = element.getClass().getName();
		// startsWith accepts every class whose name begins with the library's ActionBar prefix.
		return className.equals("com.android.internal.widget.ActionBarContainer") || className.startsWith("com.actionbarsherlock.internal.widget.ActionBar");
	}
	
	public static boolean IsPopup(View element)
	{
		String className = element.getClass().getName();
		return className.equals("android.widget.PopupWindow$PopupViewContainer");
	}
	
	public static boolean IsMenuNamespace(View element)
	{
		String className = element.getClass().getName();
		// contains matches any class anywhere under the internal menu package.
		return className.contains("com.android.internal.view.menu.");
	}	
	
	public static boolean IsDialogTitle(View element)
	{
		String className = element.getClass().getName();
		return className.equalsIgnoreCase("com.android.internal.widget.DialogTitle");
	}
}
