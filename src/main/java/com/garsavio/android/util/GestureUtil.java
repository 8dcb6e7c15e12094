/*
 * Builds timed lists of touch events for one-finger pans and two-finger zooms along a direction
 * given in degrees, and replays them by injecting Android motion events through AndroidHook. The
 * generators advance the points in double precision and truncate each one to an int Point, so
 * rounding does not build up from step to step. Replay maps Start, Move and End to ACTION_DOWN,
 * ACTION_MOVE and ACTION_UP. It sleeps for each event's DurationMs after handling it, so it blocks
 * its thread for about the sum of all durations.
 */
package com.garsavio.android.util;

import android.graphics.Point;
import android.hooks.AndroidHook;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GestureUtil {
	static final int defaultGesturePoints = 20;
	static final int minDurationMs = 0;
    public enum EventType {
        Start, Move, End
    }

    public class TouchEvent {
        public Point Position;
        /**
         * Replay injects an event only when this field is null.
         */
        public Point Position2 = null; // used for multitouch event
        public EventType Type;
        public int DurationMs;

        public TouchEvent(Point position, EventType type, int durationMs) {
            this.Position = position;
            this.Type = type;
            this.DurationMs=durationMs;
        }
        
        public TouchEvent(Point position, EventType type, int durationMs, Point position2) {
            this.Position = position;
            this.Type = type;
            this.DurationMs=durationMs;
            this.Position2 = position2;
        }
    }
    
    public GestureUtil() {    	
    }
    
    public ArrayList<TouchEvent> GeneratePan(double x, double y, double angle,
    		int durationPx, int durationMs, int steps) {
    	
    	ArrayList<TouchEvent> gestures = new ArrayList<TouchEvent>();
    	
    	angle = angle * (Math.PI / 180);
    	double cos = Math.cos(angle);
    	double sin = Math.sin(angle);

    	// Fewer than 3 steps are raised to 3, which leaves room for the start, at least one middle
    	// move, and the end.
    	steps = Math.max(steps,3);
    	
    	// Example: durationPx 100, durationMs 500 and steps 5 give 20 px and 100 ms per step. The
    	// pan then makes 7 events: Start and Move at the origin, three Moves, then Move and End.
    	// It ends 80 px away, because only steps - 1 increments are applied. Integer division
    	// means a durationPx smaller than steps still moves 1 px per step.
    	int sepPixels = Math.max(durationPx / steps, 1);
    	int sepDuration = Math.max(minDurationMs, durationMs / steps);
    	// Default Start gesture
    	AddStartPoint(gestures, (int)x, (int)y, sepDuration);
    	 
        for (int i = 0; i < steps - 2; i++) {
        	// steps in the middle
        	x += (sepPixels * cos);
        	y += (sepPixels * sin);	
        	AddMovePoint(gestures, (int)x, (int)y, sepDuration);
        }    
        // Default End gesture
        x += (sepPixels * cos);
        y += (sepPixels * sin);
        AddEndPoint(gestures, (int)x, (int)y, sepDuration);
        
        return gestures;
    }
 
    private void AddStartPoint(ArrayList<TouchEvent> retVal, int x, int y, int duration) {
        retVal.add(new TouchEvent(new Point(x, y), EventType.Start, duration));
        retVal.add(new TouchEvent(new Point(x,y), EventType.Move, duration));
    }

    private void AddEndPoint(ArrayList<TouchEvent> retVal, int x, int y, int duration) {
        retVal.add(new TouchEvent(new Point(x, y), EventType.Move, duration));
        retVal.add(new TouchEvent(new Point(x, y), EventType.End, duration));
    }

    private void AddMovePoint(ArrayList<TouchEvent> retVal, int x, int y, int duration) {
        retVal.add(new TouchEvent(new Point(x, y), EventType.Move, duration));
    }
    
    public ArrayList<TouchEvent> GenerateZoom(double x,
        double y,
        double angle,
        int durationPx,
        int durationMs,
        int steps) 
    {
    	angle = angle * (Math.PI / 180);
    	double cos = Math.cos(angle);
    	double sin = Math.sin(angle);
    	
    	ArrayList<TouchEvent> gestures = new ArrayList<TouchEvent>();
    	
        // A steps value of 0 falls back to 20 points, and any other value under 3 becomes 3.
        steps = Math.max(3, steps == 0 ? defaultGesturePoints : steps);
        int sepPixels = Math.max(durationPx / steps, 1);
        int sepDuration = Math.max(minDurationMs, durationMs / steps);
        
        // The second finger starts 20 px left of and 50 px above the first, and each step moves it
        // the opposite way to the first.
        double x2 = x - 20.0;
        double y2 = y - 50.0;
        
        // add default start gesture
        gestures.add(new TouchEvent(new Point((int)x, (int)y), EventType.Start, sepDuration));
        // Its Position is null, so Replay fills it with the first finger's last position.
        gestures.add(new TouchEvent(null, EventType.Start, sepDuration,new Point((int)x2, (int)y2)));

        for (int i = 0; i < steps - 2; i++) {
        	// steps in the middle
        	x += (sepPixels * cos);
        	y += (sepPixels * sin);	
        	x2 -= (sepPixels * cos);
        	y2 -= (sepPixels * sin);	
        	gestures.add(new TouchEvent(new Point((int)x, (int)y),EventType.Move ,sepDuration,new Point((int)x2, (int)y2)));
        }
        // add default end gesture
        x += (sepPixels * cos);
        y += (sepPixels * sin);
        x2 -= (sepPixels * cos);
		y2 -= (sepPixels * sin);        
        
        gestures.add(new TouchEvent(new Point((int)x, (int)y), EventType.Move,sepDuration,new Point((int)x2, (int)y2)));
        
        // The second finger's End is queued before the first finger's End.
        gestures.add(new TouchEvent(null, EventType.End,sepDuration,new Point((int)x2, (int)y2)));
        gestures.add(new TouchEvent(new Point((int)x, (int)y), EventType.End,sepDuration));

        return gestures;
    }

    public void Replay(ArrayList<TouchEvent> gestures) {
    	Point lastPosition = null;
    	
        // inject every item into the MotionEvent input stream
        for (TouchEvent e : gestures) {
        	if( e.Position==null ) {
				if(e.Type == EventType.Start) { }
				if (e.Type == EventType.End) { }
        		// An event without a Position takes the last non-null position seen in this list.
        		e.Position=lastPosition;
			} else		
				lastPosition = e.Position;
				
			
        	if (e.Position2==null) {// single touch event
        		int action = MotionEvent.ACTION_MOVE;
        		if (e.Type == EventType.Start) {
                    action = MotionEvent.ACTION_DOWN;
                }
                if (e.Type == EventType.End) {
                    action = MotionEvent.ACTION_UP;
                }
        		AndroidHook.injectEvent(e.Position.x, e.Position.y, action);
        	}

            try {
				// The sleep follows every event, including two-finger events that inject nothing,
				// so the overall timing stays the same.
				Thread.sleep(e.DurationMs);
			} catch (InterruptedException ex) {
				Logger.getLogger(GestureUtil.class.getName()).log(Level.SEVERE, null, ex);
			}
        }    
        
    }
}
