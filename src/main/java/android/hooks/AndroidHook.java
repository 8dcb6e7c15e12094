/*
 * Static helpers that drive the device UI from inside the process. They show or hide the soft
 * keyboard, and inject key and touch input through Instrumentation's synchronous send calls, which
 * wait until the input is handled and cannot run on the main thread. Clicks, long clicks and drags
 * are built as DOWN, optional MOVE and UP sequences that share one down time. Reflection reads
 * framework-internal fields: a view root's visible frame, and the list of all root views, with
 * class and field names chosen by SDK level. The two-int injectEvent overload keeps the down time
 * in a static field between calls, so each gesture must start with ACTION_DOWN.
 */
package android.hooks;

import android.app.Instrumentation;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.IBinder;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.view.IWindowManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AndroidHook {

	/*
	 * Closes the soft keyboard if open
	 */
	public static void closeSoftKeyboard(View element) {
		InputMethodManager imm = (InputMethodManager)element.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Flags 0 hides the keyboard however it was shown; if the service is unavailable,
			// nothing happens.
			imm.hideSoftInputFromWindow(element.getWindowToken(), 0);
		}
	}
	
	/*
	 * Shows the soft keyboard
	 */
	public static void showSoftKeyboard(View element) {
		InputMethodManager imm = (InputMethodManager)element.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// SHOW_FORCED keeps the keyboard up until it is hidden explicitly; the view only
			// supplies the context used to look up the service.
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	/*
	 * Generates a key in the system.
	 */
	public static void generateKey(int key) {
		// Sends a key down followed by a key up for the given key code.
		keyUpDown(GetWindowManager(), key);
	}
	

	private static IWindowManager GetWindowManager() {
		IBinder wmbinder = ServiceManager.getService(Context.WINDOW_SERVICE);
		return IWindowManager.Stub.asInterface(wmbinder);
	}

	private static void keyUpDown(IWindowManager wm, int key) {		
		Instrumentation m_Instrumentation = new Instrumentation();	
		m_Instrumentation.sendKeyDownUpSync(key);

	}

	/*
	 * Injects a motion event in the system
	 */
	public static void injectEvent(MotionEvent event)
	{
		Instrumentation m_Instrumentation = new Instrumentation();
		m_Instrumentation.sendPointerSync(event);
	}
	
	/**
	 * Down time of the gesture in progress, shared across calls; it stays 0 until the first
	 * ACTION_DOWN arrives.
	 */
	private static long gestureDownTime = 0;

	/*
	 * Injects one step of a gesture at the given screen point; a down starts the gesture.
	 */
	public static void injectEvent(int x, int y, int action)
	{
		long eventTime = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) {
			// Every later MOVE or UP reuses this stamp, e.g. a down at 1000 and a move at 1040
			// both carry down time 1000.
			gestureDownTime = eventTime;
		}
		injectEvent(MotionEvent.obtain(gestureDownTime, eventTime, action, x, y, 0));
	}

	public static void injectClick(float x, float y)
	{
		// Both events get the same time stamps, so the click has no hold time between DOWN and UP.
		long downTime = SystemClock.uptimeMillis();
        long eventTime = SystemClock.uptimeMillis();
        
        MotionEvent event = MotionEvent.obtain(
            downTime, 
            eventTime, 
            MotionEvent.ACTION_DOWN, 
            x, 
            y, 
            0
        );
        
        injectEvent(event);
        
        event = MotionEvent.obtain(
    	    downTime, 
    	    eventTime, 
    	    MotionEvent.ACTION_UP, 
    	    x, 
    	    y, 
    	    0
    	);   
        
        injectEvent(event);
	}
	
	
	/*
	 * Enforces a long click on the given screen coordinates
	 */
	public static void injectLongClick(float x, float y)
	{
		// Holds the press 1.5 times the long-press timeout, e.g. 750 ms for a 500 ms timeout, so
		// the press is past the threshold.
		injectClick(x, y, (int)(ViewConfiguration.getLongPressTimeout()*1.5f));
	}
	
	/*
	 * Enforces a manual click, allows varying pressing times
	 */
	public static void injectClick(float x, float y, int time)
	{
		long downTime = SystemClock.uptimeMillis();
        long eventTime = SystemClock.uptimeMillis();
        
        MotionEvent event = MotionEvent.obtain(
            downTime, 
            eventTime, 
            MotionEvent.ACTION_DOWN, 
            x, 
            y, 
            0
        );
        
        injectEvent(event);
        
        eventTime = SystemClock.uptimeMillis();
        // Moves by half the touch slop, with integer division (e.g. slop 8 gives +4), so the
        // finger stays inside the slop and the gesture still counts as a press.
        injectEvent(
				MotionEvent.obtain(downTime, 
						eventTime, 
						MotionEvent.ACTION_MOVE, 
						x+ViewConfiguration.getTouchSlop()/2, 
						y+ViewConfiguration.getTouchSlop()/2, 
						0
				)
		);
        
        // Keeps the finger down for the requested time; an interrupt ends the wait early and is
        // ignored.
        Sleep(time);
        
        eventTime = SystemClock.uptimeMillis();
        event = MotionEvent.obtain(
    	    downTime, 
    	    eventTime, 
    	    MotionEvent.ACTION_UP, 
    	    x, 
    	    y, 
    	    0
    	);   
        
        injectEvent(event);
        // Brief pause after the release before control returns to the caller.
        SleepShort();
        
	}
	
	/*
	 * Returns the visible frame rectangle of the view root holding the given view
	 */
	public static Rect extractWinFrame(View view)
	{
	  try {
	    // Reads the private visible-rect field of the ViewRoot class from the view's parent, so
	    // the view must be the top view of its window; any reflection failure is logged and null
	    // is returned.
	    Field mWinFrame = Class.forName("android.view.ViewRoot").getDeclaredField("mVisRect");
	      mWinFrame.setAccessible(true);
	      Object instance = mWinFrame.get(view.getParent());
	      return (Rect)instance;
	  } catch (IllegalArgumentException ex) {
	      Logger.getLogger(AndroidHook.class.getName()).log(Level.SEVERE, null, ex);
	  } catch (IllegalAccessException ex) {
	      Logger.getLogger(AndroidHook.class.getName()).log(Level.SEVERE, null, ex);
	  } catch (NoSuchFieldException ex) {
	      Logger.getLogger(AndroidHook.class.getName()).log(Level.SEVERE, null, ex);
	  } catch (SecurityException ex) {
	      Logger.getLogger(AndroidHook.class.getName()).log(Level.SEVERE, null, ex);
	  } catch (ClassNotFoundException ex) {
	      Logger.getLogger(AndroidHook.class.getName()).log(Level.SEVERE, null, ex);
	  }
	  return null;
	}

	/*
	 * Generates a user-like gesture for a view from a dragging operation
	 */
    public static void injectDrag(float fromX, float fromY, float toX,
			float toY, int stepCount) {

    	long downTime = SystemClock.uptimeMillis();
        long eventTime = SystemClock.uptimeMillis();
		float y = fromY;
		float x = fromX;

		// Per-step offset, e.g. 0 to 100 in 4 steps moves through 25, 50, 75 and 100; with zero
		// steps the loop is skipped.
		float yStep = (toY - fromY) / stepCount;
		float xStep = (toX - fromX) / stepCount;

	    MotionEvent event = MotionEvent.obtain(
	    		downTime, 
	    		eventTime, 
	    		MotionEvent.ACTION_DOWN, 
	    		fromX, 
	    		fromY, 
	    		0
	    );
	        
		injectEvent(event);
	    
		for (int i = 0; i < stepCount; i++) {
			y += yStep;
			x += xStep;
			eventTime = SystemClock.uptimeMillis();

	    	event = MotionEvent.obtain(
		        downTime, 
		        eventTime, 
		        MotionEvent.ACTION_MOVE, 
		        x, 
		        y, 
		        0
		    );
		    injectEvent(event);
		}
		eventTime = SystemClock.uptimeMillis();

	    // The UP uses the exact target rather than the accumulated x and y, so float rounding in
	    // the steps cannot shift the end point.
	    event = MotionEvent.obtain(
	        downTime, 
	        eventTime, 
	        MotionEvent.ACTION_UP, 
	        toX, 
	        toY, 
	        0
	    ); 
		
	    injectEvent(event);
	}
	
	 /*
     * Extracts all views known to the window manager of the Android framework.
     * 
     * @return array of the views, or null if they cannot be read
     */
    public static View[] extractAllViews(){

    	Class<?> wmgCls;
        View[] vis=null;
        
		try {
			// The class name and both field names depend on the SDK level and must be chosen
			// consistently.
			wmgCls = Class.forName(getWindowManagerClassName());
	        try{
		    	Field viewsField = wmgCls.getDeclaredField(getViewCollectionMemberName());
		    	Field wmField = wmgCls.getDeclaredField(getWindowManagerString());
	
			    viewsField.setAccessible(true);
			    wmField.setAccessible(true);
	
			    // The window manager field is read as a static field, hence the null receiver.
			    Object windowManager = wmField.get(null);
	    		Object views = viewsField.get(windowManager);
	    		// Current releases keep the roots in a list, older ones in an array.
	    		vis = (views instanceof List) ? ((List<View>) views).toArray(new View[0]) : (View[]) views;
	    		return vis;
			}
	        catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} catch (ClassNotFoundException e1) {
			Logger.getLogger(AndroidHook.class.getName()).log(Level.SEVERE, null, e1);
		}

        // Reached only after a caught exception.
        return null;
    }
    
    /**
     * SDK 17 and above returns sDefaultWindowManager, SDK 13 to 16 sWindowManager, and older
     * releases mWindowManager.
     */
    protected static String getWindowManagerString(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
			return "sDefaultWindowManager";
		}
		else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
			return "sWindowManager";
		}
		else{
			return "mWindowManager";
		}
    }

    /**
     * SDK 17 and above returns WindowManagerGlobal, older releases WindowManagerImpl.
     */
    protected static String getWindowManagerClassName(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
			return "android.view.WindowManagerGlobal";
		}
		else{
			return "android.view.WindowManagerImpl";
		}
    }
    
    /**
     * The root-view collection uses the same field name on every level handled here.
     */
    protected static String getViewCollectionMemberName(){
		return "mViews";
    }
    
    /**
     * A fixed 50 ms pause; an interrupt ends it early and is ignored.
     */
    private static void SleepShort() {
    	try {
			Thread.sleep(50);
		}
		catch(InterruptedException e) {
		}
	}
    
    private static void Sleep(int time) {
    	try {
			Thread.sleep(time);
		}
		catch(InterruptedException e) {
		}
	}
}
