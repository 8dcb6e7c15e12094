package com.garsavio.communication.methods;

import com.garsavio.android.ISpy;
import com.garsavio.communication.ValidateableMethod;
import com.garsavio.interfaces.IUntypedMethod;

import java.util.ArrayList;

/**
 * Simple ping command, just to check if connection is alive
 */
public class PingMethod extends ValidateableMethod implements IUntypedMethod {

	public PingMethod(ISpy spy) {
		// Do nothing
	}

	@Override
	public boolean IsOneWay() {
		return true;
	}

	@Override
	public Object Call(ArrayList<Object> parameters) throws Exception {
		return null;
	}

}
