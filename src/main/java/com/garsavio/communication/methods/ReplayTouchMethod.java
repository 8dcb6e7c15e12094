/*
 * Sends one touch event to an element: the action string picks the MotionEvent action, the element
 * is resolved by id after the spy's tree is loaded, and a MotionEvent at the requested spot in its
 * screen rectangle goes to the element.
 */
package com.garsavio.communication.methods;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.garsavio.android.ISpy;
import com.garsavio.android.IUserInterfaceElement;
import com.garsavio.android.util.AndroidLog;
import com.garsavio.android.util.ElementLocation;
import com.garsavio.communication.ValidateableMethod;
import com.garsavio.interfaces.IUntypedMethod;

import java.util.ArrayList;

/**
 * Replay method to perform a touch on an element.
 */
public class ReplayTouchMethod extends ValidateableMethod implements IUntypedMethod {

    private ISpy spy;

    public ReplayTouchMethod(ISpy spy) {
        this.spy = spy;
        Contract(Integer.class, String.class, String.class);
    }

    @Override
    public Object Call(ArrayList<Object> params) throws Exception {
        super.Validate(params);
        long eventTime = SystemClock.uptimeMillis();
        long downTime = eventTime;
        // Matching ignores case, and any string other than touchstart, touchend or touchmove
        // leaves 0, which is the value of ACTION_DOWN.
        int action = 0;

        String strAction=(String) params.get(2);
        if(strAction.equalsIgnoreCase("touchstart"))
        {
        	action=MotionEvent.ACTION_DOWN;
        }
        if(strAction.equalsIgnoreCase("touchend"))
        {
        	action=MotionEvent.ACTION_UP;
        }
        if(strAction.equalsIgnoreCase("touchmove"))
        {
        	action=MotionEvent.ACTION_MOVE;
        }
               
        int id = (Integer) params.get(0);
        spy.LoadTree();
        IUserInterfaceElement element = spy.GetElementById(id);
        if (element != null) {
        	// The second parameter names the spot within the element's screen rectangle, and
        	// ElementLocation supplies the x and y for it.
        	ElementLocation loc = new ElementLocation(element.GetScreenRect(),(String)  params.get(1)); 
        	// The final 0 is the meta state, so no modifier keys are flagged on the event.
        	MotionEvent motionEvent =MotionEvent.obtain(downTime,eventTime,action,loc.getX(),loc.getY(),0);
        	// The event is handed to the element itself rather than injected at screen level
        	// through AndroidHook.
        	element.ReplayMotionEvent(motionEvent);
            AndroidLog.replay(element, this.GetName());
        } else {
            AndroidLog.error(this.GetName() + ": Could not find element!");
        }

        return null;
    }
}
