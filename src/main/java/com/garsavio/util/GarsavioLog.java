package com.garsavio.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

/**
 * Log of both programs. Messages up to level 3 and all errors are always kept; levels 4 and above
 * only while full logging is enabled. The newest lines are kept in memory for GetLog.
 */
public class GarsavioLog {

	private static final int MAX_LINES = 1000;
	private static final int DEFAULT_LEVEL = 3;
	private static final LinkedList<String> lines = new LinkedList<String>();
	private static boolean fullLogging = false;

	public static void EnableFullLogging() {
		fullLogging = true;
	}

	public static void DisableFullLogging() {
		fullLogging = false;
	}

	public static void log(String message, int level) {
		if (fullLogging || level <= DEFAULT_LEVEL)
			Write("I", message);
	}

	public static void error(String message) {
		Write("E", message);
	}

	public static void error(Exception exc) {
		error(null, exc);
	}

	public static void error(String message, Exception exc) {
		StringWriter trace = new StringWriter();
		if (exc != null)
			exc.printStackTrace(new PrintWriter(trace));
		Write("E", (message == null ? "" : message + " ") + trace.toString().trim());
	}

	/**
	 * The kept lines, oldest first.
	 */
	public static ArrayList<String> GetLog() {
		synchronized (lines) {
			return new ArrayList<String>(lines);
		}
	}

	private static void Write(String kind, String message) {
		String line = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + kind + " " + message;
		System.out.println("Garsavio " + line);
		synchronized (lines) {
			lines.add(line);
			while (lines.size() > MAX_LINES)
				lines.removeFirst();
		}
	}
}
