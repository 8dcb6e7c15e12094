package com.garsavio.android.util;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class RClassProvider {

	private static final String SUBCLASS_PREFIX = ".R$";
	private static final String MANIFEST_KEY = "OriginalPackageName";
	
	/**
	 * Looks up "<package>.R$<subClassName>", falling back to the package stored under
	 * OriginalPackageName in the manifest metadata. Returns null if neither class exists.
	 */
	public static Class<?> GetClass(Activity ctx, String subClassName) {

		Class<?> rClass = getClass(ctx.getPackageName(), subClassName);
		
		if (rClass == null) {
			// Needed when the installed package name differs from the one the R class was compiled
			// under.
			rClass = getClass(readOriginalPackageNameFromManifest(ctx), subClassName);
		}
		
		return rClass;
	}

	private static Class<?> getClass(String packageName, String subClassName) {
		String rClassName = getClassName(packageName, subClassName);
		return getClassOrDefault(rClassName);
	}
	
	private static String getClassName(String packageName, String subClassName) {
		return packageName + SUBCLASS_PREFIX + subClassName;
	}

	private static Class<?> getClassOrDefault(String name) {
		Class clazz = null;
		try {
			// A null package name yields "null.R$..."; that class is not found and null is
			// returned.
			clazz = Class.forName(name);
		} catch (Exception e) {
			// do nothing as subclasses and R class may not exist
			// caller has to react to null value then
		}
		
		return clazz;
	}

	private static String readOriginalPackageNameFromManifest(Activity ctx) {
		String originalPackageName = null;
		
		try {
			ApplicationInfo applicationInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
			if (applicationInfo.metaData != null && applicationInfo.metaData.containsKey(MANIFEST_KEY)) {
				originalPackageName = applicationInfo.metaData.get(MANIFEST_KEY).toString();
			}
		} catch (Exception e) {
			// as exception is thrown if no metadata is set we ignore this (everything works fine when app is not instrumented)			
		}
		return originalPackageName;
	}
}
