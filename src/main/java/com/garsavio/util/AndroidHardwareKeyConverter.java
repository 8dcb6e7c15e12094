package com.garsavio.util;

import android.view.KeyEvent;

/**
 * Converts between Android key codes and the key names of the protocol: the key code's name
 * without "KEYCODE_" in PascalCase, e.g. KEYCODE_VOLUME_UP is "VolumeUp".
 */
public class AndroidHardwareKeyConverter {

	public static String Convert(int keycode) {
		String name = KeyEvent.keyCodeToString(keycode);
		if (name.startsWith("KEYCODE_"))
			name = name.substring("KEYCODE_".length());
		StringBuilder result = new StringBuilder();
		for (String part : name.split("_")) {
			if (part.length() > 0)
				result.append(part.substring(0, 1)).append(part.substring(1).toLowerCase());
		}
		return result.toString();
	}

	/**
	 * Case and underscores are ignored; an unknown name gives KEYCODE_UNKNOWN.
	 */
	public static int Convert(String keyname) {
		String wanted = keyname.replace("_", "");
		for (int code = 0; code <= KeyEvent.getMaxKeyCode(); code++) {
			if (Convert(code).equalsIgnoreCase(wanted))
				return code;
		}
		return KeyEvent.KEYCODE_UNKNOWN;
	}
}
