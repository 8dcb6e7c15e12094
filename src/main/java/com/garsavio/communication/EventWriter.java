package com.garsavio.communication;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Calendar;
import java.util.Collection;
import java.util.Map;
import java.util.Properties;

/**
 * Writes events as protocol messages: a JSON object with the event's name under "Event" and the
 * fields of its pattern.
 */
public class EventWriter {

	public static class MessagePattern {
		private final String name;
		private final String[] fields;

		MessagePattern(String name, String[] fields) {
			this.name = name;
			this.fields = fields;
		}

		/**
		 * The message text; a field that the properties lack is left out.
		 */
		public String Apply(Properties properties) {
			try {
				JSONObject message = new JSONObject();
				message.put("Event", name);
				for (String field : fields) {
					if (properties.containsKey(field))
						message.put(field, ToJson(properties.get(field)));
				}
				return message.toString();
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
		}
	}

	public MessagePattern CreatePattern(String name, String... fields) {
		return new MessagePattern(name, fields);
	}

	/**
	 * Turns a value into JSON: numbers (NaN and infinities as text), booleans and strings stay,
	 * byte[] becomes base64 text, collections and arrays become arrays, maps objects, a Calendar
	 * its milliseconds, and any other object an object of its public fields.
	 */
	public static Object ToJson(Object value) throws JSONException {
		if (value == null)
			return JSONObject.NULL;
		if ((value instanceof Double && !Double.isFinite((Double) value)) || (value instanceof Float && !Float.isFinite((Float) value)))
			return value.toString();
		if (value instanceof String || value instanceof Number || value instanceof Boolean)
			return value;
		if (value instanceof Character || value instanceof Enum)
			return value.toString();
		if (value instanceof byte[])
			return Base64.encodeToString((byte[]) value, Base64.NO_WRAP);
		if (value instanceof Calendar)
			return ((Calendar) value).getTimeInMillis();
		if (value instanceof Collection) {
			JSONArray array = new JSONArray();
			for (Object item : (Collection<?>) value)
				array.put(ToJson(item));
			return array;
		}
		if (value.getClass().isArray()) {
			JSONArray array = new JSONArray();
			for (int i = 0; i < Array.getLength(value); i++)
				array.put(ToJson(Array.get(value, i)));
			return array;
		}
		JSONObject object = new JSONObject();
		if (value instanceof Map) {
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet())
				object.put(String.valueOf(entry.getKey()), ToJson(entry.getValue()));
			return object;
		}
		for (Field field : value.getClass().getFields()) {
			if (Modifier.isStatic(field.getModifiers()))
				continue;
			try {
				object.put(field.getName(), ToJson(field.get(value)));
			} catch (IllegalAccessException e) {
				// not readable, left out
			}
		}
		return object;
	}
}
