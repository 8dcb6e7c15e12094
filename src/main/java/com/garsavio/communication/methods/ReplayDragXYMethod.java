/*
 * Injects a drag between two raw screen points given as four integers, without looking up any
 * element, and then logs the replay.
 */
package com.garsavio.communication.methods;

import android.hooks.AndroidHook;

import com.garsavio.android.ISpy;
import com.garsavio.android.util.AndroidLog;
import com.garsavio.communication.ValidateableMethod;
import com.garsavio.interfaces.IUntypedMethod;

import java.util.ArrayList;

/**
 * Replay method to perform a drag operation from x1 and y1 to x2 and y2.
 */
public class ReplayDragXYMethod extends ValidateableMethod implements IUntypedMethod {

    private ISpy spy;

    public ReplayDragXYMethod(ISpy spy) {
        this.spy = spy;
        // The parameter order is xFrom, yFrom, xTo, yTo.
        Contract(Integer.class, Integer.class, Integer.class, Integer.class);
    }

    @Override
    public Object Call(ArrayList<Object> params) throws Exception {
        super.Validate(params);
        // The integers are widened to float, so 10, 20, 300, 20 gives a horizontal drag from
        // (10.0, 20.0) to (300.0, 20.0).
        float xFrom = (Integer) params.get(0);
        float yFrom = (Integer) params.get(1);
        float xTo = (Integer) params.get(2);
        float yTo = (Integer) params.get(3);

        AndroidHook.injectDrag(xFrom, yFrom, xTo, yTo, 10);

        AndroidLog.replay(null, this.GetName());
        return null;
    }
}
