/*
 * Adds Android-specific logging to GarsavioLog: a replay message is printed to standard output
 * with the action and the simple class name of the element involved.
 */
package com.garsavio.android.util;

import com.garsavio.android.IUserInterfaceElement;
import com.garsavio.android.events.BaseEvent;
import com.garsavio.util.GarsavioLog;

import java.util.Properties;

public class AndroidLog extends GarsavioLog {

	public static void event(IUserInterfaceElement element, BaseEvent e)
	{
	}
	
	public static void replay(IUserInterfaceElement element, String action)
	{
		System.out.println("EV: Replay " + action + "   "+ GetElementIdentifier(element));
	}
	
	private static String GetElementIdentifier(IUserInterfaceElement e)
	{
		// A null element is printed as the text null rather than throwing.
		return (e == null) ? "null":e.getClass().getSimpleName();
	}
	
	private static String GetFlattProperties(Properties properties)
	{
		return properties.toString();
	}
}
