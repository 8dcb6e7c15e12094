/*
 * Remembers at most one running app identifier. Setting another replaces it, and null never counts
 * as running.
 */
package com.garsavio.services.util;

public class AppStatusMap
{
	static String running = null;

	public static void SetAsRunning(String identifier)
	{
		running = identifier;
	}
	
	public static boolean IsRunning(String identifier)
	{
		if (running == null)
			return false;
		
		return running.equals(identifier);
	}
	
	public static Object GetRunningApp()
	{
		return running;
	}
}
