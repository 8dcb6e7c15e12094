package com.garsavio.communication;

import com.garsavio.interfaces.IRxSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * A TCP connection of the protocol: each message is one line.
 */
public class TCPSocket implements IRxSocket {

	private final Socket socket;

	public TCPSocket(Socket socket) {
		this.socket = socket;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		return socket.getInputStream();
	}

	@Override
	public synchronized void Send(String message) throws IOException {
		OutputStream out = socket.getOutputStream();
		out.write((message + "\n").getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	@Override
	public void close() {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
