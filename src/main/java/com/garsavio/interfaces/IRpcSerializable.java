package com.garsavio.interfaces;

import com.garsavio.communication.EventWriter;

import java.io.IOException;

/**
 * An event that writes itself as one protocol message.
 */
public interface IRpcSerializable {

	String RpcSerialize(EventWriter writer) throws IOException;
}
