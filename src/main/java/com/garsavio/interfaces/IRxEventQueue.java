package com.garsavio.interfaces;

import java.util.List;

/**
 * Events waiting to be pushed to the connected client. GetEvents returns the live list; the event
 * queue thread removes what it sent.
 */
public interface IRxEventQueue {

	void EnqueueEvent(IRxEvent event);

	List<IRxEvent> GetEvents();
}
