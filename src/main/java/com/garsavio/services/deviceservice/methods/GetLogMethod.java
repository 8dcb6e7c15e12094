package com.garsavio.services.deviceservice.methods;

import android.content.Context;

import com.garsavio.communication.ValidateableMethod;
import com.garsavio.interfaces.IUntypedMethod;
import com.garsavio.util.GarsavioLog;

import java.util.ArrayList;

/**
 * The lines the service logged most recently, oldest first.
 */
public class GetLogMethod extends ValidateableMethod implements IUntypedMethod {

    public GetLogMethod(Context ct) {
    }

    @Override
    public Object Call(ArrayList<Object> parameters) throws Exception {
        return GarsavioLog.GetLog();
    }
}
