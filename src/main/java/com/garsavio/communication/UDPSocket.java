package com.garsavio.communication;

import com.garsavio.interfaces.IRxSocket;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * A UDP socket of the protocol: each datagram holds one message, and Send answers the sender of
 * the last datagram read.
 */
public class UDPSocket implements IRxSocket {

	private static final int MAX_DATAGRAM = 65507;

	private final DatagramSocket socket;
	private SocketAddress lastSender = null;

	/**
	 * @param address the local address to bind, or null for all
	 * @param port the local port
	 */
	public UDPSocket(String address, int port) throws IOException {
		socket = new DatagramSocket(null);
		socket.setReuseAddress(true);
		socket.bind(address == null ? new InetSocketAddress(port) : new InetSocketAddress(address, port));
	}

	@Override
	public InputStream getInputStream() {
		return new InputStream() {
			private byte[] buffer = new byte[0];
			private int position = 0;

			@Override
			public int read() throws IOException {
				byte[] one = new byte[1];
				return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
			}

			/**
			 * Blocks only while no datagram is buffered, and never reads past the current one.
			 */
			@Override
			public int read(byte[] target, int offset, int length) throws IOException {
				if (position >= buffer.length) {
					DatagramPacket packet = new DatagramPacket(new byte[MAX_DATAGRAM], MAX_DATAGRAM);
					socket.receive(packet);
					lastSender = packet.getSocketAddress();
					buffer = new byte[packet.getLength() + 1];
					System.arraycopy(packet.getData(), 0, buffer, 0, packet.getLength());
					buffer[packet.getLength()] = '\n';
					position = 0;
				}
				int count = Math.min(length, buffer.length - position);
				System.arraycopy(buffer, position, target, offset, count);
				position += count;
				return count;
			}

			@Override
			public int available() {
				return buffer.length - position;
			}
		};
	}

	@Override
	public synchronized void Send(String message) throws IOException {
		if (lastSender == null)
			return;
		byte[] data = message.getBytes(StandardCharsets.UTF_8);
		socket.send(new DatagramPacket(data, data.length, lastSender));
	}

	@Override
	public void close() {
		socket.close();
	}
}
