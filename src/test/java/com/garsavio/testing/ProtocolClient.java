package com.garsavio.testing;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;

/**
 * A client of the protocol written for the tests: one JSON object per line. Events that arrive
 * while a call waits for its answer are kept for NextEvent.
 */
public class ProtocolClient implements Closeable {

    private final Socket socket;
    private final BufferedReader in;
    private final OutputStream out;
    private final ArrayDeque<JSONObject> events = new ArrayDeque<>();
    private int nextId = 1;

    public ProtocolClient(int port) throws IOException {
        socket = new Socket("127.0.0.1", port);
        socket.setSoTimeout(30000);
        in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        out = socket.getOutputStream();
    }

    public int Port() {
        return socket.getPort();
    }

    public void Send(String line) throws IOException {
        out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /**
     * Sends the call and returns its answer object.
     */
    public JSONObject Call(String method, Object... params) throws Exception {
        int id = nextId++;
        StringBuilder array = new StringBuilder();
        for (Object p : params) {
            array.append(array.length() == 0 ? "" : ",");
            // A Double keeps its fraction ("42.0"), as the protocol reads it back as a Double.
            array.append(p instanceof String ? JSONObject.quote((String) p) : String.valueOf(p));
        }
        Send("{\"Id\":" + id + ",\"Method\":" + JSONObject.quote(method) + ",\"Params\":[" + array + "]}");
        while (true) {
            JSONObject message = new JSONObject(in.readLine());
            if (message.has("Event"))
                events.add(message);
            else if (message.optInt("Id", -1) == id)
                return message;
        }
    }

    /**
     * The call's result; fails on an Error answer.
     */
    public Object Result(String method, Object... params) throws Exception {
        JSONObject answer = Call(method, params);
        if (answer.has("Error"))
            throw new AssertionError(method + " answered Error: " + answer.getString("Error"));
        return answer.opt("Result");
    }

    /**
     * The next event, or null when none came within the time.
     */
    public JSONObject NextEvent(int timeoutMillis) throws Exception {
        if (!events.isEmpty())
            return events.poll();
        socket.setSoTimeout(timeoutMillis);
        try {
            String line = in.readLine();
            return line == null ? null : new JSONObject(line);
        } catch (SocketTimeoutException e) {
            return null;
        } finally {
            socket.setSoTimeout(30000);
        }
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
