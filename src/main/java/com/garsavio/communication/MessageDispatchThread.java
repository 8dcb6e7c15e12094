package com.garsavio.communication;

import com.garsavio.interfaces.IRxSocket;
import com.garsavio.util.GarsavioLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Serves one connection: reads each call, runs the registered method of that name and answers
 * with its result or error (one-way methods get no answer).
 */
public class MessageDispatchThread extends Thread {

	private final IRxSocket socket;
	private final UUID id;
	private final Map<String, ValidateableMethod> methods = new HashMap<String, ValidateableMethod>();
	private volatile boolean running = true;

	public MessageDispatchThread(String name, IRxSocket socket, UUID id) {
		super(name);
		this.socket = socket;
		this.id = id;
		setDaemon(true);
	}

	public void RegisterMethod(ValidateableMethod method) {
		methods.put(method.GetName(), method);
	}

	protected MessageReader CreateMessageReader(IRxSocket socket) throws IOException {
		return new MessageReader(socket.getInputStream());
	}

	@Override
	public void run() {
		try {
			MessageReader reader = CreateMessageReader(socket);
			String message;
			while (running && (message = reader.ReadMessage()) != null)
				Dispatch(message);
		} catch (IOException e) {
			if (running)
				GarsavioLog.log(getName() + " closed: " + e.getMessage(), 3);
		} finally {
			running = false;
			socket.close();
		}
	}

	public void Stop() {
		running = false;
		socket.close();
		interrupt();
	}

	private void Dispatch(String message) throws IOException {
		JSONObject answer = new JSONObject();
		try {
			JSONObject call = new JSONObject(message);
			answer.put("Id", call.opt("Id"));
			String name = call.optString("Method");
			ValidateableMethod method = methods.get(name);
			if (method == null) {
				answer.put("Error", "Unknown method " + name);
			} else {
				JSONArray params = call.optJSONArray("Params");
				@SuppressWarnings("unchecked")
				ArrayList<Object> parameters = (params == null) ? new ArrayList<Object>() : (ArrayList<Object>) MessageReader.FromJson(params);
				try {
					Object result = method.Call(parameters);
					if (method.IsOneWay())
						return;
					answer.put("Result", EventWriter.ToJson(result));
				} catch (Exception exc) {
					GarsavioLog.error(name + " failed.", exc);
					if (method.IsOneWay())
						return;
					answer.put("Error", exc.getMessage() != null ? exc.getMessage() : exc.toString());
				}
			}
		} catch (Exception exc) {
			GarsavioLog.error("Invalid message on " + id + ": " + message, exc);
			try {
				answer.put("Error", "Invalid message: " + exc.getMessage());
			} catch (Exception ignored) {
			}
		}
		socket.Send(answer.toString());
	}
}
