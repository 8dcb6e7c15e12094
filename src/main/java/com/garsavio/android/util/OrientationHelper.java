package com.garsavio.android.util;

import android.content.pm.ActivityInfo;

public class OrientationHelper {

	/**
	 * The requested-orientation constant of a name (case ignored), or -1 when it is not supported.
	 */
	public static int stringToOrientation(String name) {
		switch (name.toLowerCase()) {
			case "portrait":
				return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			case "landscape":
				return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			case "reverseportrait":
				return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
			case "reverselandscape":
				return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			default:
				return -1;
		}
	}
}
