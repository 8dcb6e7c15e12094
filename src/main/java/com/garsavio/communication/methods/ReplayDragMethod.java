/*
 * Drags from one element to another, with both elements resolved by id through the spy; when
 * either id has no element, an error is logged and nothing is injected.
 */
package com.garsavio.communication.methods;

import android.hooks.AndroidHook;

import com.garsavio.android.ISpy;
import com.garsavio.android.IUserInterfaceElement;
import com.garsavio.android.util.AndroidLog;
import com.garsavio.android.util.UIRect;
import com.garsavio.communication.ValidateableMethod;
import com.garsavio.interfaces.IUntypedMethod;

import java.util.ArrayList;

/**
 * Replay method to perform a drag operation from an element1 to an element2.
 */
public class ReplayDragMethod extends ValidateableMethod implements IUntypedMethod {

    private ISpy spy;

    public ReplayDragMethod(ISpy spy) {
        this.spy = spy;
        // The first id is the drag source and the second is the target.
        Contract(Integer.class, Integer.class);
    }

    @Override
    public Object Call(ArrayList<Object> params) throws Exception {
        super.Validate(params);
        int id1 = (Integer) params.get(0);
        int id2 = (Integer) params.get(1);
        IUserInterfaceElement element1 = spy.GetElementById(id1);
        IUserInterfaceElement element2 = spy.GetElementById(id2);
        // Both lookups must succeed; if only one does, there is no drag at all.
        if (element1 != null && element2 != null) {
            UIRect e1 = element1.GetScreenRect();
            UIRect e2 = element2.GetScreenRect();
            // The start and end points come from each element's screen rectangle center getters,
            // read once just before injection.
            AndroidHook.injectDrag(e1.GetCenterX(), e1.GetCenterY(), e2.GetCenterX(), e2.GetCenterY(), 10);
            // The entry is logged against the source element only.
            AndroidLog.replay(element1, this.GetName());
        } else {
            AndroidLog.error(this.GetName() + ": Could not find element!");
        }

        return null;
    }
}
