package com.garsavio.communication;

import com.garsavio.interfaces.IEventQueueThread;
import com.garsavio.interfaces.IRpcSerializable;
import com.garsavio.interfaces.IRxEvent;
import com.garsavio.interfaces.IRxEventQueue;
import com.garsavio.interfaces.IRxSocket;
import com.garsavio.util.GarsavioLog;
import com.garsavio.util.Threading;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Takes the events of the queue and sends each to every connected socket. While nothing is
 * connected the events stay queued.
 */
public abstract class EventQueueThreadBase extends Thread implements IEventQueueThread {

	private static final long POLL_INTERVAL = 50;

	private final List<IRxSocket> sockets = new CopyOnWriteArrayList<IRxSocket>();
	private final EventWriter writer = new EventWriter();
	private volatile boolean running = true;

	public EventQueueThreadBase(String threadName) {
		super(threadName);
		setDaemon(true);
	}

	protected abstract IRxEventQueue GetQueue();

	@Override
	public void AddSocket(IRxSocket socket) {
		sockets.add(socket);
	}

	@Override
	public void RemoveSocket(IRxSocket socket) {
		sockets.remove(socket);
	}

	@Override
	public void Stop() {
		running = false;
	}

	@Override
	public void run() {
		while (running) {
			IRxEventQueue queue = GetQueue();
			if (queue != null && !sockets.isEmpty()) {
				List<IRxEvent> events = queue.GetEvents();
				while (!events.isEmpty())
					Send(events.remove(0));
			}
			Threading.TrySleep(POLL_INTERVAL);
		}
	}

	private void Send(IRxEvent event) {
		try {
			String message = (event instanceof IRpcSerializable)
					? ((IRpcSerializable) event).RpcSerialize(writer)
					: EventWriter.ToJson(event.GetProperties()).toString();
			for (IRxSocket socket : sockets)
				socket.Send(message);
		} catch (Exception exc) {
			GarsavioLog.error("Could not send event.", exc);
		}
	}
}
