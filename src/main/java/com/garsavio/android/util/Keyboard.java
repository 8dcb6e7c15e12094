/*
 * Tracks and hides the soft keyboard of the current activity. Init hooks a global layout listener
 * onto the first child of the activity's content view; on each layout pass the listener compares
 * the root height with the visible display frame and writes a shared flag. CloseKeyboardIfShown
 * reads that flag and sends a back key, while ForceCloseKeyboard hides the keyboard for every
 * registered text field by posting tasks to the UI thread. The flag only reflects the current
 * screen after Init has hooked its root and a layout pass has run.
 */
package com.garsavio.android.util;

import android.app.Activity;
import android.graphics.Rect;
import android.hooks.AndroidHook;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.garsavio.android.GarsavioAndroidAutomation;
import com.garsavio.util.GarsavioLog;

import java.util.List;

public class Keyboard {
    /**
     * Listener attached to hookedView, kept so Init can detach it once the root changes.
     */
    static ViewTreeObserver.OnGlobalLayoutListener currentListener = null;
    /**
     * Written by the layout listener on the UI thread and read from other threads, hence volatile.
     */
    static volatile boolean keyboardShown = false;
    static View hookedView = null;
    
    public static boolean IsKeyboardShown()
    {
    	return keyboardShown;
    }

    public static void CloseKeyboardIfShown() 
    {
    	try
        {
            if (IsKeyboardShown())
            {             	
            	// Back dismisses a shown soft keyboard, which is why it is sent only while the
            	// flag is set; the flag itself changes only on the listener's next layout pass.
            	AndroidHook.generateKey(android.view.KeyEvent.KEYCODE_BACK);
            	//give the keyboard time to disappear
        		Thread.sleep(200);
            }
        }
        catch (Exception exc)
        {
            // Failures are logged, not passed to the caller.
            GarsavioLog.error(exc);           
        }
    }   
    
    public static void ForceCloseKeyboard(Activity activity)
    {
    	try
        {
            List<EditText> fields = GarsavioAndroidAutomation.GetElementMap().GetAllRegisteredTextFields();
            for (EditText val : fields)
            {
                // Each field gets its own task on the UI thread, where view and input method
                // changes have to run.
                activity.runOnUiThread(new DisableKeyboardTask(val));
            }    
        }
        catch (Exception exc)
        {
            GarsavioLog.error(exc);
        }
    }
    
    /**
     * Hooking the same root again is a no-op. A new root first loses the old listener, so only one
     * listener updates the flag, which is reset to false until the new root's next layout.
     */
    public static void Init()
    {
    	try {
    	// The first child of android.R.id.content is the view set by setContentView; if that
    	// lookup throws, the catch below leaves the previous hook in place.
    	View activityRootView = ((ViewGroup)GarsavioAndroidAutomation.GetActivityElement().GetActivity().
                findViewById(android.R.id.content)).getChildAt(0);
    	if (activityRootView != null)
    	{
    		 if (activityRootView == hookedView)
    		 {
    			 return;
    		 }
    		 else
    		 {
    			 if (hookedView != null)
    			 {
    				 //remove the global layout listener from the old view
    				 hookedView.getViewTreeObserver().removeGlobalOnLayoutListener(currentListener);
    			 }
    			 keyboardShown = false;
    			 currentListener = new RxOnGlobalLayoutListener(activityRootView);
    	    	 hookedView = activityRootView;
    	    	 activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(currentListener);
    		 }
    	}
    	} 
    	catch (Exception exc)
    	{
    		return;
    	}
    }
    
    /**
     * Hides the keyboard either for a whole activity window or for one text field, depending on
     * which constructor filled its field.
     */
    private static class DisableKeyboardTask implements Runnable
    {
        Activity a = null;
        EditText v = null;

        public DisableKeyboardTask(Activity a)
        {
            this.a = a;
            v = null;
        }

        public DisableKeyboardTask(EditText v)
        {
            a = null;
            this.v = v;
        }
        
        public void run()
        {
            if (a != null)
            {
                InputMethodManager  imm = 
                		(InputMethodManager) a.getSystemService(Activity.INPUT_METHOD_SERVICE);
             imm.hideSoftInputFromWindow(a.getWindow().getDecorView().getWindowToken(), 0);
             // Also sets the window's soft input mode to always hidden, so the keyboard stays down
             // when the window regains focus.
             a.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
            if (v != null)
            {
             // The input method manager comes from the current automation activity, while the
             // token comes from the field's own window.
             InputMethodManager imm = (InputMethodManager)
            		 GarsavioAndroidAutomation.GetActivityElement().GetActivity().
             getSystemService(Activity.INPUT_METHOD_SERVICE);
             imm.hideSoftInputFromWindow(v.getWindowToken(), 0);                
             // setInputType restarts input on the field, so switching to TYPE_NULL and back resets
             // the keyboard while the field keeps its original type.
             int old = v.getInputType();
             v.setInputType(InputType.TYPE_NULL);
             v.setInputType(old);                
            }
        }
    }
	/**
	 * Recomputes the shared flag for its own view on every global layout pass; exceptions are
	 * logged rather than thrown into the layout pass.
	 */
	public static class RxOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
    {
        View view;

        public RxOnGlobalLayoutListener(View view)
        {
            this.view = view;
        }

        public void onGlobalLayout()
        {
            try
            {                    
            	// The root spans the whole window while the visible frame ends above the keyboard,
            	// e.g. root 1920 and frame bottom 1100 give 820, which counts as shown.
            	Rect visible = new Rect();
            	view.getWindowVisibleDisplayFrame(visible);
            	int heightDiff = view.getRootView().getHeight() - visible.bottom;
            	// if more than 120 dp, it is probably a keyboard...
                if (heightDiff > 120 * view.getResources().getDisplayMetrics().density) 
                {
                	// The limit scales with density: at density 2.0 it is 240 px, so the 820 px
                	// difference counts as shown while a 200 px gap does not.
                	keyboardShown = true;
                }
                else
                {
                	keyboardShown = false;
                }
                
            }
            catch (Exception exc)
            {
               GarsavioLog.error(exc);
            }
        }
       
    }
	
}
