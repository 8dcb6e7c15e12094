package com.garsavio.android.watcher;

import java.util.ArrayList;

public class AutomationEvents
{
	/**
	 * Listeners are kept in one static list. SendEvent calls them in registration order, on the
	 * sender's thread.
	 */
	static ArrayList<IEventListener>	listeners				= new ArrayList<IEventListener>();

	public static final int				UI_CHANGED_EVENT		= 0;
	public static final int				UI_TOPLEVEL_CHANGED_EVENT			= 1;

	/**
	 * removes all listeners
	 */
	public static void UnRegisterAll()
	{
		listeners.clear();
	}

	/**
	 * Registers a listener, unless it is already registered.
	 * @param listener
	 */
	public static void Register(IEventListener listener)
	{
		// Duplicates are detected with equals, so one listener is never called twice for the same
		// event.
		if(!listeners.contains(listener))
			listeners.add(listener);
	}
	
	/**
	 * Creates and sends an automation event.
	 * @param id the event id.
	 * @param data custom data.
	 */
	public static void SendEvent(int id, Object data)
	{
		for(IEventListener listener : listeners)
			listener.OnInternalEvent(id, data);
	
	}

}
