package com.garsavio.services.deviceservice.methods;

import android.content.Context;

import com.garsavio.communication.ValidateableMethod;
import com.garsavio.interfaces.IUntypedMethod;

import java.util.ArrayList;

/**
 * Keeps the connection alive; one-way, like the agent's ping.
 */
public class PingMethod extends ValidateableMethod implements IUntypedMethod {

    public PingMethod(Context ct) {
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
