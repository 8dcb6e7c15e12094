package com.garsavio.util;

import android.view.KeyEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Converts between Android key codes and the key names of the protocol: the name of the key
 * code's KeyEvent constant without "KEYCODE_", in PascalCase; KEYCODE_VOLUME_UP is "VolumeUp".
 */
public class AndroidHardwareKeyConverter {

	private static final Map<Integer, String> names = new HashMap<Integer, String>();
	private static final Map<String, Integer> codes = new HashMap<String, Integer>();

	static {
		for (Field field : KeyEvent.class.getFields()) {
			if (field.getType() == int.class && Modifier.isStatic(field.getModifiers()) && field.getName().startsWith("KEYCODE_")) {
				try {
					String name = ToPascalCase(field.getName().substring("KEYCODE_".length()));
					names.put(field.getInt(null), name);
					codes.put(name.toLowerCase(), field.getInt(null));
				} catch (IllegalAccessException e) {
					// public constants are readable
				}
			}
		}
	}

	private static String ToPascalCase(String name) {
		StringBuilder result = new StringBuilder();
		for (String part : name.split("_")) {
			if (part.length() > 0)
				result.append(part.substring(0, 1)).append(part.substring(1).toLowerCase());
		}
		return result.toString();
	}

	/**
	 * The key's name; a code without a constant gives its number.
	 */
	public static String Convert(int keycode) {
		String name = names.get(keycode);
		return name != null ? name : String.valueOf(keycode);
	}

	/**
	 * Case and underscores are ignored; an unknown name gives KEYCODE_UNKNOWN.
	 */
	public static int Convert(String keyname) {
		Integer code = codes.get(keyname.replace("_", "").toLowerCase());
		return code != null ? code : KeyEvent.KEYCODE_UNKNOWN;
	}
}
