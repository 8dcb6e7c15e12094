/*
 * Event queue thread whose events come from the automation recorder, which GetQueue returns as its
 * IRxEventQueue.
 */
package com.garsavio.communication;

import com.garsavio.android.GarsavioAndroidAutomation;
import com.garsavio.interfaces.IRxEventQueue;

public class EventQueueThread extends EventQueueThreadBase {

	public EventQueueThread(String threadName) {
		super(threadName);
	}

	@Override
	protected IRxEventQueue GetQueue() {
		return GarsavioAndroidAutomation.GetRecorder();
	}

}
