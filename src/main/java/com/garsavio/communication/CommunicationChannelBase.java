package com.garsavio.communication;

import com.garsavio.interfaces.IEventQueueThread;
import com.garsavio.interfaces.IRxSocket;
import com.garsavio.util.GarsavioLog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * TCP server of the protocol: each accepted connection gets its own message dispatch thread, and
 * one event queue thread pushes events to all connections.
 */
public abstract class CommunicationChannelBase {

	private final int port;
	private ServerSocket server = null;
	private IEventQueueThread eventQueue = null;
	private final List<MessageDispatchThread> workers = new ArrayList<MessageDispatchThread>();

	public CommunicationChannelBase(int port) {
		this.port = port;
	}

	protected abstract MessageDispatchThread CreateMessageDispachtThread(IRxSocket socket, UUID sId);

	protected abstract IEventQueueThread CreateEventQueueThread();

	/**
	 * Binds the port (throws when it is busy), then accepts connections on a thread of its own.
	 */
	public void StartAsync() throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(port));
		eventQueue = CreateEventQueueThread();
		eventQueue.start();
		final ServerSocket listening = server;
		Thread acceptThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!listening.isClosed()) {
					try {
						OnAccept(listening.accept());
					} catch (Exception e) {
						if (!listening.isClosed())
							GarsavioLog.error(e);
					}
				}
			}
		}, "AcceptThread(" + port + ")");
		acceptThread.setDaemon(true);
		acceptThread.start();
	}

	public void StopAsync() {
		try {
			if (server != null)
				server.close();
		} catch (IOException e) {
			GarsavioLog.error(e);
		}
		synchronized (workers) {
			for (MessageDispatchThread worker : workers)
				worker.Stop();
		}
		if (eventQueue != null)
			eventQueue.Stop();
	}

	/**
	 * Serves the new connection until it closes, then calls OnCloseWorker.
	 */
	public void OnAccept(Socket socket) {
		final IRxSocket rxSocket = new TCPSocket(socket);
		final MessageDispatchThread worker = CreateMessageDispachtThread(rxSocket, UUID.randomUUID());
		synchronized (workers) {
			workers.add(worker);
		}
		eventQueue.AddSocket(rxSocket);
		worker.start();
		Thread closeWatcher = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					worker.join();
				} catch (InterruptedException e) {
					// closing anyway
				}
				eventQueue.RemoveSocket(rxSocket);
				synchronized (workers) {
					workers.remove(worker);
				}
				OnCloseWorker();
			}
		});
		closeWatcher.setDaemon(true);
		closeWatcher.start();
	}

	public void OnCloseWorker() {
		GarsavioLog.log("Connection closed on port " + port + ".", 3);
	}
}
