package com.garsavio.interfaces;

import java.io.IOException;
import java.io.InputStream;

/**
 * One connection of the protocol: messages come in through the input stream, and each Send writes
 * one message to the peer.
 */
public interface IRxSocket {

	InputStream getInputStream() throws IOException;

	void Send(String message) throws IOException;

	void close();
}
