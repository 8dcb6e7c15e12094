/*
 * Represents one Activity as a node whose children are the app's current windows, with the whole
 * default display as its bounds and the package name as its title. Each GetChildren call takes
 * every root view from AndroidHook and skips hidden ones. It wraps each remaining root as a main
 * form, popup or dialog, and records the first shown one as the active window in WindowHistory.
 * Hit tests ask those windows in the order UIZOrderTask returns and stop at the first match.
 * Clicks, replayed touches and toasts are posted through the first window's view, so they run on
 * that view's thread.
 */
package com.garsavio.android.elementtree;

import android.app.Activity;
import android.content.Context;
import android.hooks.AndroidHook;
import android.os.SystemClock;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.ViewGroup;
import android.widget.Toast;

import com.garsavio.android.IUserInterfaceElement;
import com.garsavio.android.ui.DynamicCapabilitiesAdapter;
import com.garsavio.android.util.AndroidClassChecks;
import com.garsavio.android.util.AndroidLog;
import com.garsavio.android.util.UIRect;
import com.garsavio.android.util.UIZOrderTask;
import com.garsavio.android.util.WindowHistory;
import com.garsavio.util.GarsavioLog;

import java.util.ArrayList;
import java.util.List;

public class AndroidActivityElement  extends AbstractUIElement{
	
	Activity activity;

	public AndroidActivityElement(Activity activity)
	{
		this.activity = activity;
		// UpdateProperties reads the activity field, so the field must be assigned first.
		UpdateProperties();
		super.Register();
	}
	
	@Override
	public void UpdateProperties() {
		setProperty("Classname", "android.app.Activity");
		setProperty("Title", activity.getPackageName());
		Display display = activity.getWindowManager().getDefaultDisplay();
		int displayHeight = display.getHeight();
		int displayWidth = display.getWidth();
        // Bounds span the whole default display from the origin; for example, a 1080 x 1920
        // display gives Width 1080 and Height 1920.
        setProperty("Top", 0);
        setProperty("Left", 0);
        setProperty("Height", displayHeight);
        setProperty("Width", displayWidth);
	}

	@Override
	public void LoadDynamicProperties() {
		try 
		{
	        DynamicCapabilitiesAdapter adapter = new DynamicCapabilitiesAdapter();
	        // If the adapter throws, nothing from it is merged and the failure is only logged.
	        properties.putAll(adapter.Read(activity));
    	}
    	catch(Exception exc)
    	{
    		GarsavioLog.error("Failed to load dynamic capabilities.", exc);
    	}
	}

	@Override
	public IUserInterfaceElement GetViewAtPoint(float x, float y) 
	{
		// GetChildren builds new window elements on every call, so each hit test also resets the
		// active window in WindowHistory.
		List<IUserInterfaceElement> views = GetChildren();
		IUserInterfaceElement view = null;
		
		// Returns the first non-null hit in z-order, or null when there are no windows or none
		// claims the point.
		for(IUserInterfaceElement child : buildZOrder(views))
		{
			view = child.GetViewAtPoint(x, y);
			if(view != null)
				break;
		}
		return view;
	}

	@Override
	public IUserInterfaceElement GetFocusAtPoint(float x, float y) {
		// Same walk as GetViewAtPoint, but it asks each window for a focus target.
		List<IUserInterfaceElement> views = GetChildren();
		IUserInterfaceElement view = null;
		
		for(IUserInterfaceElement c : buildZOrder(views))
		{
			view = c.GetFocusAtPoint(x, y);
			if(view != null)
				break;
		}
		return view;
	}
	
	private List<IUserInterfaceElement> buildZOrder(List<IUserInterfaceElement> views)
	{
		return UIZOrderTask.buildZOrder(views);
	}
	
	private boolean isViewOfMainWindow(View v)
	{
		// A root counts as the main window when its context is an Activity or its window type is
		// TYPE_BASE_APPLICATION, and when no menu view sits on its first-child chain and it is not
		// a popup.
		return (v.getContext() instanceof Activity || isBaseApplicationWindow(v)) && !isIconMenuViewPresent(v) && !isPopup(v);
	}

	/**
	 * Current Android gives an activity's window root a context of its own, not the activity; the
	 * window's type still tells an activity window from a dialog or a popup.
	 */
	private boolean isBaseApplicationWindow(View v)
	{
		return (v.getLayoutParams() instanceof WindowManager.LayoutParams)
				&& ((WindowManager.LayoutParams)v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
	}
	
	private boolean isPopup(View v) 
	{
		return AndroidClassChecks.IsPopup(v);
	}
	
	private boolean isIconMenuViewPresent(View v) 
	{
		if(AndroidClassChecks.IsMenuNamespace(v))
			return true;
		// Only the first child at each level is followed; for example, a menu view that is the
		// root's second child is not found.
		if(v instanceof ViewGroup && ((ViewGroup)v).getChildCount() > 0)
			return isIconMenuViewPresent(((ViewGroup)v).getChildAt(0));
		else
			return false;
	}

	@Override
	public UIRect GetScreenRect() 
	{
		IUserInterfaceElement w = WindowHistory.GetActiveWindow();
		// Returns null until some window has been recorded as active.
		return (w != null) ? w.GetScreenRect() : null;
	}

	@Override
	public View GetView() {
		return null;
	}
	
	public Activity GetActivity()
	{
		return activity;
	}
	
	public IUserInterfaceElement GetActiveWindow()
	{
		return WindowHistory.GetActiveWindow();
	}

	@Override
	public IUserInterfaceElement GetParent() {
		return null;
	}

	@Override
	public ArrayList<IUserInterfaceElement> GetChildren() {
		
		// New element objects are created on every call, and nothing is cached between calls.
		View[] views = AndroidHook.extractAllViews();
		
		ArrayList<IUserInterfaceElement> list = new ArrayList<IUserInterfaceElement>();
		// The flag turns false only after a shown root, so for roots [hidden A, shown B, shown C],
		// B becomes active and C does not.
		boolean firstvisible = true;
		for(View v : views)
		{
			if(!v.isShown())
				continue;
			// try to find content view
			View content = FindContentView(v, 4);
			// The search reaches four levels below the root; if nothing matches, the root itself
			// is used as the content.
			if(content == null)
			{
				content = v;
			}
			IUserInterfaceElement iele = null;
			if(isViewOfMainWindow(v))
			{

				// May be null, in which case the form gets no header child.
				View actionBarContainer = FindActionBarView(v, 4);
				
				iele = new AndroidMainForm(v, content, actionBarContainer, this, firstvisible);
			}
			else if(isPopup(v))
				iele = new AndroidPopupContainer(v, content, this, firstvisible);
			else
				iele = new AndroidDialogContainer(v, content, this, firstvisible);
			list.add(iele);
			if(firstvisible)
				WindowHistory.SetActiveWindow(iele);
			
			firstvisible = false;
		}
		return list;
	}

	@Override
	public void ReplayMotionEvent(MotionEvent m) 
	{
		try
		{
			MotionTask t = new MotionTask(m);
			// An empty child list or a window without a view throws here; the exception is only
			// logged and the event is dropped.
			GetChildren().get(0).GetView().post(t);
		}
		catch(Exception exc)
		{
			AndroidLog.error(exc);
		}
	}
	
	public void Click(float x, float y)
	{
		try
		{
			ClickTask t = new ClickTask(x, y, activity);
			// Fails the same way as ReplayMotionEvent when there is no first window view.
			GetChildren().get(0).GetView().post(t);
		}
		catch(Exception exc)
		{
			AndroidLog.error(exc);
		}
	}

	@Override
	public void ReplaySetValueEvent(String name, Object value) {
	}
	
	@Override
	public void ReplayClick() {
	}
	
	@Override
	public void Hilight(int duration) {
	}
		
	@Override
	public void ReplayAction(String name, Object param0, Object param1) {
	}

	@Override
	public byte[] GetImage(String format, int compression, boolean invisiblePreview) 
	{
		byte[] bs = null;
		try
		{
			List<IUserInterfaceElement> childs = GetChildren();
			// Captures only the first window; any exception is swallowed and null is returned.
			bs = childs.size() > 0 ? childs.get(0).GetImage(format, compression, invisiblePreview) : null;
		}
		catch(Exception exc)
		{
		}
		return bs;
	}
	
	/**
	 * Builds a down/up pair at one point and passes both to Activity.onTouchEvent rather than
	 * dispatching them, so views in the window do not receive the click.
	 */
	private class ClickTask implements Runnable
	{
		float x, y;
		Activity ac;
		public ClickTask(float x, float y, Activity a){
			this.x = x;
			this.y = y;
			this.ac = a;
		}
		public void run() 
		{	
			// Send down click
			long downTime = SystemClock.uptimeMillis() - 100;
			// The timestamps are set in the past: at uptime 10,000 ms the down is stamped 9,900
			// and the up about 9,950, so the up follows the down by about 50 ms.
			long eventTime = downTime;
			MotionEvent down = MotionEvent.obtain(eventTime, downTime, MotionEvent.ACTION_DOWN, x, y,0);
			activity.onTouchEvent(down);
			// Send up click
			eventTime = SystemClock.uptimeMillis() - 50;
			MotionEvent up = MotionEvent.obtain(eventTime, downTime, MotionEvent.ACTION_UP, x, y,0);
			activity.onTouchEvent(up);
		}
	}
	
	/**
	 * Shows the text as a long toast through the application context; any failure is silently
	 * ignored.
	 */
	private class MessageBoxTask implements Runnable
	{
		String event;
		public MessageBoxTask(String s){
			event = s;
		}
		public void run() 
		{	
			try
			{
				Context context = activity.getApplicationContext();
				int duration = Toast.LENGTH_LONG;
				Toast toast = Toast.makeText(context, event, duration);
				toast.show();
			}
			catch(Exception exc)
			{
			}
		}
	}
	
	public void MessageBox(String s)
	{
		try
		{
			// Posting through a view makes the toast run on that view's UI thread; an empty child
			// list is only logged.
			GetChildren().get(0).GetView().post(new MessageBoxTask(s));
		}
		catch(Exception exc)
		{
			AndroidLog.error(exc);
		}
	}
	
	/**
	 * Unlike ClickTask, this uses dispatchTouchEvent, which routes the event through the window to
	 * its views.
	 */
	private class MotionTask implements Runnable
	{
		MotionEvent event;
		public MotionTask(MotionEvent m){
			this.event = m;
		}
		public void run() 
		{	
			activity.dispatchTouchEvent(event);
		}
	}
	
	/**
	 * try to detect the R.id.content container view
	 * we do this by checking the id
	 */
	private View FindContentView(View v, int depth)
	{
		// Depth-first search: the root is checked at depth 4, so views up to four levels below it
		// are compared with R.id.content but their children are not. The first match in child
		// order wins.
		View content = null;
		try
		{
			if (v.getId() == android.R.id.content)
				return v;
			if (depth <= 0)
				return null;
			
			if (v instanceof ViewGroup)
			{
				ViewGroup g = (ViewGroup)v;
				for (int i = 0; i < g.getChildCount(); i++)
				{
					View childAt = g.getChildAt(i);
					
					if ( (content = FindContentView(childAt, depth - 1)) != null)
						break;
				}
			}
		}
		catch (Exception e)
		{
			// A match breaks the loop at once, so any failure caught here is logged and null is
			// returned.
			GarsavioLog.error(e);
		}
		
		return content;
	}
	
	/**
	 * try to detect the actionbar for an activity.
	 * we do this by checking the class type
	 */
	private View FindActionBarView(View v, int depth)
	{
		// The same depth-limited search as FindContentView, but it matches the action bar
		// container class instead of an id.
		View container = null;
		try
		{
			if (AndroidClassChecks.IsActionBarContainer(v))
				return v;
			if (depth <= 0)
				return null;
			
			if (v instanceof ViewGroup)
			{
				ViewGroup g = (ViewGroup)v;
				for (int i = 0; i < g.getChildCount(); i++)
				{
					View childAt = g.getChildAt(i);
					
					if ( (container = FindActionBarView(childAt, depth - 1)) != null)
						break;
				}
			}
		}
		catch (Exception e)
		{
			GarsavioLog.error(e);
		}
		
		return container;
	}

}
