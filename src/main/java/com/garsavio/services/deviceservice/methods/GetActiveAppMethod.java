/*
 * Returns whatever AppStatusMap reports as the running app. Any parameters are ignored and the
 * context is not used.
 */
package com.garsavio.services.deviceservice.methods;

import android.content.Context;

import com.garsavio.communication.ValidateableMethod;
import com.garsavio.interfaces.IUntypedMethod;
import com.garsavio.services.util.AppStatusMap;

import java.util.ArrayList;

public class GetActiveAppMethod  extends ValidateableMethod implements IUntypedMethod {

    Context context;

    public GetActiveAppMethod(Context ct) {
        this.context = ct;
    }

    @Override
    public Object Call(ArrayList<Object> parameters) throws Exception {
        return AppStatusMap.GetRunningApp();
    }
}
