package com.garsavio.proxy;

import com.garsavio.communication.EventWriter;
import com.garsavio.communication.MessageReader;
import com.garsavio.communication.TCPSocket;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Client of the protocol for a server on this device: an app's agent, or the device service.
 */
public class AppProxy {

	private static final String HOST = "127.0.0.1";
	private static final int TIMEOUT_MS = 10000;

	private final TCPSocket socket;
	private final MessageReader reader;
	private int nextId = 1;

	public AppProxy(int port) throws IOException {
		Socket s = new Socket();
		s.connect(new InetSocketAddress(HOST, port), TIMEOUT_MS);
		s.setSoTimeout(TIMEOUT_MS);
		socket = new TCPSocket(s);
		reader = new MessageReader(socket.getInputStream());
		reader.setClearMultiplePackets(false);
	}

	/**
	 * Calls the method and returns its result; an Error answer is thrown. Events that arrive
	 * before the answer are skipped.
	 */
	public Object Call(String method, Object... parameters) throws Exception {
		int id = nextId++;
		JSONArray params = new JSONArray();
		for (Object parameter : parameters)
			params.put(EventWriter.ToJson(parameter));
		JSONObject call = new JSONObject();
		call.put("Id", id);
		call.put("Method", method);
		call.put("Params", params);
		socket.Send(call.toString());

		String message;
		while ((message = reader.ReadMessage()) != null) {
			JSONObject answer = new JSONObject(message);
			if (answer.optInt("Id", -1) != id)
				continue;
			if (answer.has("Error"))
				throw new Exception(answer.getString("Error"));
			return MessageReader.FromJson(answer.opt("Result"));
		}
		throw new IOException(method + ": connection closed before the answer.");
	}

	public void CloseApp() throws Exception {
		Call("CloseApp");
	}

	public void close() {
		socket.close();
	}
}
