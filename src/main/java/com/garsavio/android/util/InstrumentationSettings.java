/*
 * Exposes three boolean switches that are read lazily from the app's manifest meta-data, with
 * built-in defaults used when a key is absent. The first call to any getter loads all three values
 * from the last activity listed by GarsavioAndroidAutomation. The loaded flag is set in finally,
 * so a failed load, or having no active activity, leaves the defaults fixed for the rest of the
 * process.
 */
package com.garsavio.android.util;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.garsavio.android.GarsavioAndroidAutomation;

import java.util.List;

public class InstrumentationSettings {

	private final static String TreeSimplificationPropertyName = "TreeSimplification";
	private final static String FullImageComparisonPropertyName = "FullImageComparison";
	private final static String EnableWebTestingPropertyName = "EnableWebTesting";	
	
	static boolean treeSimplification = true;
	static boolean fullImageComparison = false;
	static boolean enableWebTesting = true;
	
	static boolean loaded = false;
	
	public static boolean TreeSimplification() {
		if (!loaded) {
			LoadSettings();
		}
		return treeSimplification;		
	}
	
	public static boolean FullImageComparison() {
		if (!loaded) {
			LoadSettings();
		}
		return fullImageComparison;		
	}
	
	public static boolean IsWebTestingEnabled() {
		if (!loaded) {
			LoadSettings();
		}
		return enableWebTesting;
	}
	
	private static void LoadSettings() {
		try {
			Activity activity = GetActivity();
			if (activity == null) {
				return;
			}
			PackageInfo pinfo;
			// If the application has no meta-data, metaData is null; the exception that follows is
			// caught and the defaults are kept.
			pinfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_META_DATA);		
			if (pinfo.applicationInfo.metaData.containsKey(TreeSimplificationPropertyName)) {
				// Passing the current value as the fallback keeps the default when the stored
				// value is not a boolean.
				treeSimplification = pinfo.applicationInfo.metaData.getBoolean(TreeSimplificationPropertyName, treeSimplification);
			}
			if (pinfo.applicationInfo.metaData.containsKey(FullImageComparisonPropertyName)) {
				fullImageComparison = pinfo.applicationInfo.metaData.getBoolean(FullImageComparisonPropertyName, fullImageComparison);
			}
			if (pinfo.applicationInfo.metaData.containsKey(EnableWebTestingPropertyName)) {
				enableWebTesting = pinfo.applicationInfo.metaData.getBoolean(EnableWebTestingPropertyName, enableWebTesting);
			}	 	     
		} catch (Exception e) {
			System.out.println("Failed to load instrumentation settings.");
		} finally {
			loaded = true;
		}
	}
	
	private static Activity GetActivity() {
		List<Activity> activities = GarsavioAndroidAutomation.GetAllActiveActivities();
		// The list's last entry is used. An empty list yields null, which ends the load with the
		// defaults.
		return activities.isEmpty()? null : activities.get(activities.size() - 1);
	}
}
