/*
 * Answers the opening handshake call by logging it and returning the string "OK".
 */
package com.garsavio.communication.methods;

import com.garsavio.android.ISpy;
import com.garsavio.android.util.AndroidLog;
import com.garsavio.communication.ValidateableMethod;
import com.garsavio.interfaces.IUntypedMethod;

import java.util.ArrayList;

/**
 * First method called to handshake between test- and application process
 */
public class StartupHandshakeMethod extends ValidateableMethod implements IUntypedMethod {

    public StartupHandshakeMethod(ISpy spy) {
    }

    @Override
    public Object Call(ArrayList<Object> param) throws Exception {
        AndroidLog.log("Initial Handshake.", 1);
        return "OK";
    }
}
