package com.garsavio.android.watcher;

/**
 * Receives AutomationEvents.SendEvent calls on the sending thread, in registration order.
 */
public interface IEventListener
{

	/**
	 * 
	 * @param id ,either UI_CHANGED_EVENT or UI_TOPLEVEL_CHANGED_EVENT
	 * @param data optional additional data. May be null.
	 */
	public void OnInternalEvent(int id, Object data);
	
}
