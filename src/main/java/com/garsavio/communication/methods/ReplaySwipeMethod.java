package com.garsavio.communication.methods;

import android.hooks.AndroidHook;
import android.widget.EditText;

import com.garsavio.android.ISpy;
import com.garsavio.android.IUserInterfaceElement;
import com.garsavio.android.util.AndroidLog;
import com.garsavio.android.util.ElementLocation;
import com.garsavio.android.util.GestureUtil;
import com.garsavio.android.util.Keyboard;
import com.garsavio.android.util.UIRect;
import com.garsavio.interfaces.IUntypedMethod;
import com.garsavio.util.Threading;

import java.util.ArrayList;

public class ReplaySwipeMethod extends ReplayClickMethod implements IUntypedMethod {
	private ISpy spy;

	public ReplaySwipeMethod(ISpy spy) {
		super(spy);
		this.spy = spy;
		super.Contract(Integer.class, String.class, Double.class, Integer.class, Integer.class, Integer.class);
	}

	public Object Call(ArrayList<Object> valuesFromAgent) throws Exception {
		super.Validate(valuesFromAgent); //do not edit this line!;

	      // value extraction code
        int id = (Integer)valuesFromAgent.get(0);
        String location = (String)valuesFromAgent.get(1);
        double angle = (Double)valuesFromAgent.get(2);
        int offset = (Integer)valuesFromAgent.get(3);
        int duration = (Integer)valuesFromAgent.get(4);
        int numSteps = (Integer)valuesFromAgent.get(5);
     
		Keyboard.CloseKeyboardIfShown();
		spy.LoadTree();

        IUserInterfaceElement element = spy.GetElementById(id);
        
        if(element != null) {
        	UIRect rect = element.GetScreenRect();	       	
        	
        	UIRect pos = new ElementLocation(rect, location).getRect();
        	
        	GestureUtil gestureUtil = new GestureUtil();
        	ArrayList<GestureUtil.TouchEvent> gestures = gestureUtil.GeneratePan(pos.left, pos.top, angle, offset, duration, numSteps);
        	Threading.AsyncTask.Run(new SwipeAsyncTask(gestures));
        	        	
        	// hide keyboard if necessary        	
        	if (element.GetView() instanceof EditText) {
        		AndroidHook.closeSoftKeyboard(element.GetView());
        	}
        	
        	AndroidLog.replay(element, GetName());	        	
        } else {
			AndroidLog.error(GetName() + ": Could not find element!");
        }
        return null;
	}	
	
	class SwipeAsyncTask implements Runnable {
		ArrayList<GestureUtil.TouchEvent> gestures;

		public SwipeAsyncTask(ArrayList<GestureUtil.TouchEvent> gestures){
			this.gestures = gestures;
		}

		public void run() {
			GestureUtil gestureUtil = new GestureUtil();
			gestureUtil.Replay(gestures);
		}
	}
}
