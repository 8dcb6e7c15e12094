package com.garsavio.interfaces;

/**
 * Pushes queued events to every connected socket.
 */
public interface IEventQueueThread {

	void AddSocket(IRxSocket socket);

	void RemoveSocket(IRxSocket socket);

	void start();

	void Stop();
}
