/*
 * Records a whole touch gesture as raw TouchStart, TouchMove and TouchEnd events against the first
 * child of the activity element. AddEvent restarts the stack on each down and stores a copy of
 * every event. It thins the stack as it grows. On up, it converts every stored event and enqueues
 * it on the recorder.
 */
package com.garsavio.android.watcher;

import android.view.MotionEvent;

import com.garsavio.android.IUserInterfaceElement;
import com.garsavio.android.GarsavioAndroidAutomation;
import com.garsavio.android.events.RawMotionEvent;
import com.garsavio.interfaces.IRxEvent;
import com.garsavio.math.Vector2;
import com.garsavio.util.GarsavioLog;

import java.util.ArrayList;
import java.util.List;

public class RawMotionWatcher implements IMotionWatcher
{
	private List<MotionEvent> touchEventStack = new ArrayList<MotionEvent>();
	
	@Override
	public void AddEvent(MotionEvent ev)
	{
    	if(ev.getAction() == MotionEvent.ACTION_DOWN)
    	{
    		// Events kept from a gesture that never received an up are discarded here.
    		touchEventStack.clear();
    	}
    	
    	touchEventStack.add(MotionEvent.obtain(ev));
    	
    	if(touchEventStack.size() > 2)
			trySimplifyStack();
    	
    	if(ev.getAction() == MotionEvent.ACTION_UP)
        {
        	EnqueueAll();
        }
	}

	private void trySimplifyStack()
	{
		// Scans triples from the oldest and removes at most one middle point per call: the first
		// one whose normalized vectors p1 to p2 and p1 to p3 give an absolute cross below 0.8.
		// Because the removed index runs from 1 to size minus 2, the first and newest points
		// always survive this call.
		for(int i=2;i<touchEventStack.size();i++)
		{
			Vector2 p1 = toPoint(touchEventStack.get(i-2));
			Vector2 p2 = toPoint(touchEventStack.get(i-1));
			Vector2 p3 = toPoint(touchEventStack.get(i+0));
			
			Vector2 v1 = Vector2.FromLocations(p1, p2);
            Vector2 v2 = Vector2.FromLocations(p1, p3);
            
            v1.normalize();
            v2.normalize();
            
            double area = Math.abs(v1.cross(v2));
            if(area < 0.8)
            {
            	touchEventStack.remove(i-1);
            	break;
            }        	
		}
		
	}
	
	private Vector2 toPoint(MotionEvent event)
	{
		return new Vector2(event.getRawX(), event.getRawY());
	}
	
	private void EnqueueAll() {
		for(MotionEvent e : touchEventStack) {
			
			IRxEvent event = CreateEvent(e);
			
			if (event != null)
				GarsavioAndroidAutomation.GetRecorder().EnqueueEvent(event);
		}
	}
	
	private IRxEvent CreateEvent(MotionEvent e) {
		RawMotionEvent event = null;
		try {
			IUserInterfaceElement act = GarsavioAndroidAutomation.GetActivityElement();
			
			List<IUserInterfaceElement> childs = act.GetChildren();
						
			if (childs != null && !childs.isEmpty()) {
				IUserInterfaceElement scene = childs.get(0);
				
				String name = null;
				
				// Other actions, such as cancel, get no name and yield null, and EnqueueAll skips
				// them.
				if (e.getAction() == MotionEvent.ACTION_DOWN)
					name = "TouchStart";
				
				if (e.getAction() == MotionEvent.ACTION_MOVE)
					name = "TouchMove";
				
				if (e.getAction() == MotionEvent.ACTION_UP)
					name = "TouchEnd";
				
				if (name != null)
						event = new RawMotionEvent(name, scene, e);				
			}
		}
		catch (Exception exc) {
			GarsavioLog.error(exc);
		}
		return event;
	}
}
