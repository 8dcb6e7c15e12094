/*
 * Injects a single click at raw screen coordinates, with no element lookup or scrolling, and
 * records the replay in the log.
 */
package com.garsavio.communication.methods;

import android.hooks.AndroidHook;

import com.garsavio.android.ISpy;
import com.garsavio.android.util.AndroidLog;
import com.garsavio.communication.ValidateableMethod;
import com.garsavio.interfaces.IUntypedMethod;

import java.util.ArrayList;

/**
 * Replay method to perform a click at screen coordinates.
 */
public class ReplayClickXYMethod extends ValidateableMethod implements IUntypedMethod {

    private ISpy spy;

    public ReplayClickXYMethod(ISpy spy) {
        this.spy = spy;
        // Two integer parameters are required, x then y.
        Contract(Integer.class, Integer.class);
    }

    @Override
    public Object Call(ArrayList<Object> params) throws Exception {
        super.Validate(params);
        // Each Integer is unboxed and widened to float before injection, so 120 becomes 120.0f.
        float x = (Integer) params.get(0);
        float y = (Integer) params.get(1);
        
        AndroidHook.injectClick(x, y);
        // No element is involved, so the log entry is written with null in its place.
        AndroidLog.replay(null, this.GetName());

        return null;
    }
}
