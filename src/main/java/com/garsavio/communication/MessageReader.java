package com.garsavio.communication;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

/**
 * Reads the protocol's messages, one JSON object per line.
 */
public class MessageReader {

	private static final int MAX_PACKET = 1 << 20;

	private final BufferedReader reader;
	private boolean clearMultiplePackets = true;

	public MessageReader(InputStream in) {
		reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8), MAX_PACKET);
	}

	/**
	 * When set (the default), copies of a packet that are already waiting behind it are dropped, so
	 * a packet sent several times runs once.
	 */
	public void setClearMultiplePackets(boolean clear) {
		clearMultiplePackets = clear;
	}

	/**
	 * The next message, or null when the stream has ended.
	 */
	public String ReadMessage() throws IOException {
		String line;
		do {
			line = reader.readLine();
			if (line == null)
				return null;
			line = line.trim();
		} while (line.isEmpty());

		while (clearMultiplePackets && reader.ready()) {
			reader.mark(MAX_PACKET);
			String next = reader.readLine();
			if (next == null || !line.equals(next.trim())) {
				reader.reset();
				break;
			}
		}
		return line;
	}

	/**
	 * Turns a parsed JSON value into the program's values: objects into Properties (null members
	 * left out), arrays into ArrayList, JSON null into null.
	 */
	public static Object FromJson(Object value) {
		if (value == null || value == JSONObject.NULL)
			return null;
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++)
				list.add(FromJson(array.opt(i)));
			return list;
		}
		if (value instanceof JSONObject) {
			JSONObject object = (JSONObject) value;
			Properties properties = new Properties();
			for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
				String key = keys.next();
				Object member = FromJson(object.opt(key));
				if (member != null)
					properties.put(key, member);
			}
			return properties;
		}
		return value;
	}
}
