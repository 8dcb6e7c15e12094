/*
 * Wraps an Android View as a node of a UI element tree and provides hit-testing, focus lookup,
 * screen bounds, child enumeration, event and value replay, highlighting and image capture. The
 * constructor reads the view's properties, attaches touch and key listeners, and registers with
 * the base class. Child wrappers are built fresh on every GetChildren call while
 * treeManipulationMutex is held. Changes to a view are wrapped as Runnables posted to the view and
 * polled for a done flag with a timeout. Highlighting runs on a daemon thread, and a new highlight
 * cancels the running one first.
 */
package com.garsavio.android.elementtree;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.hooks.AndroidHook;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TabWidget;
import android.widget.TextView;

import com.garsavio.android.IUserInterfaceElement;
import com.garsavio.android.classextentions.RxOnKeyListener;
import com.garsavio.android.classextentions.RxOnTouchListener;
import com.garsavio.android.ui.DynamicCapabilitiesAdapter;
import com.garsavio.android.ui.IPropertiesAdapter;
import com.garsavio.android.ui.UIProperties;
import com.garsavio.android.util.AndroidLog;
import com.garsavio.android.util.UIRect;
import com.garsavio.util.GarsavioLog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/***
 * Abstract representation of GUI elements
 * 
 */
public class AndroidUIElement extends AbstractUIElement
{
	/**
	 * Static, so it is shared by every element; it serialises Hilight calls that cancel and
	 * replace the single shared controller task.
	 */
	static final Object hilightControllerLock = new Object();
	
	/**
	 * Gets a task that controls the highlighting
	 */
	static HilightControlerTask hilightControllerTask;
	
    /***
     * The view associated with the element.
     */
	View view;
	
	/***
	 * Parent of the associated view.
	 */
	IUserInterfaceElement parent;
	
    /***
     * Constructor for AndroidUIElement class
     * 
     * @param view An instance of android.view.View
     * @param parent The parent element of the specified view
     */
	public AndroidUIElement(View view, IUserInterfaceElement parent)
	{
		super();
		
		this.parent = parent;
		this.view = view;
		
		// Must run after view is assigned because the extraction reads it, and getViewRect later
		// depends on the Left and Top entries it stores.
		UpdateProperties();

        // GetChildren builds a new element for each child on every call, so these Apply calls run
        // again on the same views each time the tree is walked.
        RxOnTouchListener.Apply(view);
        RxOnKeyListener.Apply(view);
		super.Register();
	}

	@Override
	public IUserInterfaceElement GetParent()
	{
		return parent;
	}
	
	/***
	 * Updates all properties for the current element.
	 */
	@Override
	public void UpdateProperties()
	{
        setProperties(UIProperties.Extract(view));		
	}
	
	/**
	 * Coordinates are relative to the parent, so each child is tested at the point minus this
	 * view's left and top. For example, (50,40) in a view at left 10, top 20 is tested in children
	 * as (40,20). Returns null if the point is outside or the view is not shown, and this element
	 * if no child claims the point.
	 */
	@Override
    public IUserInterfaceElement GetViewAtPoint(float x, float y)
    {
        IUserInterfaceElement element = this;
        UIRect viewRect = getViewRect();
        
        if (viewRect.isInside(x, y) && view.isShown())
        {
        	ArrayList<IUserInterfaceElement> children = GetChildren();
        	
        	// For a TabWidget the first child whose rectangle holds the point is returned
        	// directly, without descending into it; if none matches, the widget itself is
        	// returned.
        	if(TabWidget.class.isInstance(view))
        	{
        		for(IUserInterfaceElement e : children)
        		{
        			if(((AndroidUIElement)e).getViewRect().isInside(x - viewRect.left, y - viewRect.top))
        				return e;
        		}
        	}
        	else if (!children.isEmpty() && !Spinner.class.isInstance(view))
	        {
	            // We use the assumption that a view has always the less or equal surface of its parent
	            // this has to be kept in mind when handling Action on a wrong parent
	        	List<IUserInterfaceElement> foundElements = new ArrayList<IUserInterfaceElement>();
	            for (IUserInterfaceElement child : GetChildren())
	            {
	                IUserInterfaceElement v = child.GetViewAtPoint(x - viewRect.left, y - viewRect.top);
	
	                if (v != null)
	                {
	                	foundElements.add(v);
	                }
	            }
	            
	            if(foundElements.size() > 0)
	            	element = findSmallest(foundElements);
	        }           
        }
        else
            element = null;

        return element;
    }

    /**
     * Expects a non-empty list because it starts from get(0). The strict less-than keeps the
     * earliest of equal areas; for areas 400, 100, 100 the second element is returned.
     */
    private IUserInterfaceElement findSmallest(List<IUserInterfaceElement> foundElements) {
		IUserInterfaceElement smallest = foundElements.get(0);
		
		for(IUserInterfaceElement e : foundElements)
		{
			if(e.GetScreenRect().GetArea() < smallest.GetScreenRect().GetArea())
				smallest = e;
		}
		
		return smallest;
	}


	/**
	 * Left and Top come from the properties captured at the last UpdateProperties, while width and
	 * height are read live. Both keys must hold Integers and parent must be non-null. A parent
	 * ScrollView's scroll offset is subtracted; for example, Top 500 with scrollY 300 gives top
	 * 200.
	 */
	protected UIRect getViewRect() {
		int xoffset = 0,yoffset = 0;
        
        if(parent.GetView() instanceof ScrollView)
        {
        	xoffset = ((ScrollView)parent.GetView()).getScrollX();
        	yoffset = ((ScrollView)parent.GetView()).getScrollY();
        }
        
		return new UIRect(((Integer) properties.get("Left")).intValue() - xoffset, ((Integer) properties.get("Top")).intValue() - yoffset, view.getWidth(), view.getHeight());
	}


    /***
     * Gets the focused view at the specified point.
     * 
     * @param x   x-coordinate
     * @param y   y-coordinate
     * @return    On success returns the focused view, otherwise null
     */
	@Override
	public IUserInterfaceElement GetFocusAtPoint(float x, float y)
	{
		// Only an AbsSpinner, EditText, ListView or SeekBar can be returned. Such a view returns
		// itself without searching its children. Otherwise the first child in order that yields a
		// result wins, not the smallest. A point inside a view that is neither of these kinds and
		// has no matching descendant gives null.
		IUserInterfaceElement v = this;
        UIRect viewRect = getViewRect();
        
        if (viewRect.isInside(x, y) && view.isShown())
        {
        	ArrayList<IUserInterfaceElement> children = GetChildren();
        	
        	if(AbsSpinner.class.isInstance(view) || EditText.class.isInstance(view) || ListView.class.isInstance(view) || SeekBar.class.isInstance(view))
        	{
        		return v;
        	}
        	else if (!children.isEmpty())
	        {
	            for (IUserInterfaceElement child : GetChildren())
	            {
	            	IUserInterfaceElement element = child.GetFocusAtPoint(x - viewRect.left, y - viewRect.top);
	
	                if (element != null)
	                {
	                	return element;
	                }
	            }
	        }           
        }
        else
            v = null;

        return null;		
	}
	
    /***
     * Gets the view boundings in real screen coordinates.
     * Handling Scrollbar, Android coordinates start at Top left of scrollview, therefore the offset needs to be subtracted
     * @return    The View Boundings as a rectangle
     */
    @Override
	public UIRect GetScreenRect()
	{
		// getLocationOnScreen fills loc with the absolute x and y of the view's top-left corner.
		int[] loc = new int[2];
		view.getLocationOnScreen(loc);
		
		int xoffset = 0,yoffset = 0;
        
        // The same parent ScrollView scroll offset as in getViewRect is subtracted from the
        // absolute location.
        if(parent.GetView() instanceof ScrollView)
        {
        	xoffset = ((ScrollView)parent.GetView()).getScrollX();
        	yoffset = ((ScrollView)parent.GetView()).getScrollY();
        }
        
		return new UIRect(loc[0] - xoffset, loc[1] - yoffset, view.getWidth(), view.getHeight());

	}
	
    @Override
    public View GetView()
    {
        return view;
    }
    
	/***
	 * Gets the children of the current element.
	 * 
	 * @return On success returns a list which contains the child elements, otherwise an empty list.
	 */
	@Override
	public ArrayList<IUserInterfaceElement> GetChildren()
	{
        // A new list and new child wrappers are built on each call, so callers receive no shared
        // identity between calls. Views that are not ViewGroups yield an empty list.
        ArrayList<IUserInterfaceElement> children = new ArrayList<IUserInterfaceElement>();

        try
        {
        	treeManipulationMutex.lock();
        	if (ViewGroup.class.isInstance(view))
            {
                ViewGroup group = (ViewGroup)view;
                
                for (int i = 0; i < group.getChildCount(); i++)
                {
                	View childView = group.getChildAt(i);
                	
                	// ViewStub placeholders are skipped and get no element.
                	if(childView instanceof ViewStub)
                		continue;
                	else{
                		AndroidUIElement child = new AndroidUIElement(childView, this);
                		children.add(child);
                	}                	
                }
            }
        }
        catch(Exception exc)
        {
            GarsavioLog.error(exc);
        }
        finally
		{
			treeManipulationMutex.unlock();
		}

        return children;
    }
	
    /***
     * Replays the specified motion event
     * 
     * @param m   A android.view.MotionEvent which should be executed
     */
	@Override
	public void ReplayMotionEvent(MotionEvent m) {
		// The event is handed unchanged to AndroidHook.injectEvent.
		AndroidHook.injectEvent(m);
	}
	
	@Override
	public void ReplayAction(String name, Object param0, Object param1) {
		TaskWithDoneSignal task = null;

		// Action names match case-insensitively. param0 is parsed through toString, so a
		// non-numeric value throws NumberFormatException to the caller. Names that match neither
		// branch do nothing.
		if(view instanceof AdapterView && name.equalsIgnoreCase("SelectItemAt")) {
			task = new SetSelectedItemTask(Integer.parseInt(param0.toString()));
		}
		if(view instanceof ListView && name.equalsIgnoreCase("ScrollToIndex"))
		{
			int index = Integer.parseInt(param0.toString());
			task = new ScrollTask(index);
		}
		
		if (task != null)
		{
            view.post(task);
            // Blocks the caller for at most DefaultWaitTime (2000 ms), then returns whether or not
            // the posted task has run.
            task.WaitUntilDone(TaskWithDoneSignal.DefaultWaitTime);
		}
	}
	
	@Override
	public void ReplaySetValueEvent(String attribute, Object value) {
		TaskWithDoneSignal task = null;
		
		if(view instanceof TextView && attribute.equalsIgnoreCase("Text"))
		{
            // Applies to every TextView, including EditText. The value must be a String or the
            // cast throws.
            task = new SetTextTask((String)value);
		}
		
		if(view instanceof SeekBar && attribute.equalsIgnoreCase("Value"))
		{
            // The value must be a Double; SetSeekBarProgressTask floors it to an int progress.
            task = new SetSeekBarProgressTask((Double)value);
		}
		
		if (task != null)
		{
            view.post(task);
            task.WaitUntilDone(TaskWithDoneSignal.DefaultWaitTime);
		}
	}

	@Override
	public void ReplayClick() {
		// Unlike the replay methods above, the click is posted without waiting for it to run.
		view.post(new PerformClickTask());
	}
	
    @Override
    public void Hilight(int milliseconds)
	{
    	//if a hilight is already in progress, we stop it an wait for max 2 seconds until its finished and then proceed.
    	synchronized(hilightControllerLock)
    	{
    		// A running highlight is cancelled, and its completion is polled every 100 ms for up
    		// to 2000 ms. The new task replaces it even if the old one has not finished;
    		// interrupts during the wait are ignored.
    		if(hilightControllerTask != null && !hilightControllerTask.IsDone())
	    	{
	    		hilightControllerTask.Cancel();
	        	
	        	long time = System.currentTimeMillis();
	        	while(!hilightControllerTask.IsDone() && System.currentTimeMillis()-time < 2000)
	        	{
	        		try{
	        			Thread.sleep(100);
	        		}
	        		catch(InterruptedException exc)
	        		{
	        		}
	        	}
	    	}
	    	
	    	hilightControllerTask = new HilightControlerTask(milliseconds);
	
			Thread t = new Thread(hilightControllerTask);
			// Daemon, so an active highlight does not keep the process alive.
			t.setDaemon(true);
			t.start();
    	}
	}

    
    @Override
    public byte[] GetImage(String format, int compression, boolean invokeInUIThread)
	{
		try
		{
			// With invokeInUIThread false the task runs here synchronously, so WaitUntilReceived
			// returns at once. Otherwise the caller polls for up to 5000 ms. A timeout returns
			// whatever result holds, null if the task has not finished.
			GetDrawingCacheTask t = new GetDrawingCacheTask(format, compression, 5000);

			if(invokeInUIThread)
				view.post(t);
			else
				t.run();
			
			t.WaitUntilReceived();

			return t.GetResult();
		}
		catch(Exception exc)
		{
            AndroidLog.error(exc);
		}

		return null;
	}

    
    @Override
    public void LoadDynamicProperties()
    {
        try
        {
            IPropertiesAdapter adapter = new DynamicCapabilitiesAdapter();
            // Dynamic entries are merged into the existing properties, and any key already present
            // is overwritten.
            properties.putAll(adapter.Read(view));
        }
        catch(Exception exc)
        {
            GarsavioLog.error("Failed to load dynamic capabilities.", exc);
        }
    }

    // Toggles between a red highlight background and the original background
    private class HilightTask implements Runnable
    {
		/**
		 * Holds the background saved on the first run so a later run can restore it.
		 */
		Drawable old = null;
		boolean set = false;
		
		@Override
		public void run()
		{
			try
			{
				// Each run toggles the view. The first run saves the background and installs a red
				// rectangle sized to the view, and the next run restores the saved background.
				if (!set)
				{
					set = true;
					old = view.getBackground();
					ShapeDrawable mDrawable = new ShapeDrawable(new RectShape());
					
					mDrawable.getPaint().setColor(Color.RED);
					mDrawable.setBounds(0, 0, view.getWidth(), view.getHeight());
					view.setBackgroundDrawable(mDrawable);
				}
				else
				{
					setBack();
				}
			}
			catch(Exception e)
			{
                GarsavioLog.error(e);
			}
		}
		
		public void setBack()
		{
			view.setBackgroundDrawable(old);
			set = false;
		}
		
		/**
		 * Forces the next run to take the restore branch, whatever state the toggle is in.
		 */
		public void setToSetback()
		{
			set = true;
		}
    }
    
    /**
     * Wraps the actual picture hilighting logic, starts a subtask periodically to set and reset the highlights.
     */
    private class HilightControlerTask implements Runnable
    {
    	boolean isDone = false;
    	boolean isCancled = false;

    	int milliseconds;
    	
    	
    	/**
    	 * With a count of 1 the outer loop runs twice, one red phase and one restore phase.
    	 */
    	int flashCount = 1;
    	
    	/**
    	 * Instanciates the hilighting itself, starts the hilight for a certain amount of time
    	 * with flashing x times within the given timespan
    	 * @param milliseconds Hilighttime in ms
    	 */
    	public HilightControlerTask(int milliseconds)
    	{
    		//set a minimum of 1 sec
    		this.milliseconds = Math.max(milliseconds, 1000);
    	}
    	
    	public boolean IsDone()
    	{
    		return isDone;
    	}
    	
    	public void Cancel()
    	{
    		isCancled = true;
    	}
    	
    	@Override
    	public void run()
    	{
    		try
    		{
    			isDone = false;
    			HilightTask task = new HilightTask();

    			// Each phase lasts milliseconds / (flashCount*2) and is split into ten sleeps so
    			// cancellation is noticed quickly. For 1000 ms that is two phases of 500 ms, each
    			// made of ten 50 ms sleeps. Cancel only breaks the inner loop, so each remaining
    			// phase still posts its toggle after one short sleep.
    			for(int i = 0; i < (flashCount*2); i++)
    			{
    				view.post(task);

    				int time = milliseconds / (flashCount*2);

    				int checkInterval = time / 10;

    				//sleeptime split in 10 parts, on cancel waiting only small time and leave out for sequence stopping and setting back.
    				for(int checkStep = 0; checkStep < 10; checkStep++)
    				{
    					Thread.sleep(checkInterval);

    					if(isCancled)
    					{
    						break;
    					}
    				}
    			}

    			// The final post always restores the saved background, even when cancellation left
    			// the toggle in the red state.
    			task.setToSetback();
    			view.post(task);    			
    		}
    		catch(Exception exc)
    		{
    			GarsavioLog.error(exc);
    		}
    		finally
    		{
    			// Set in finally so Hilight's wait loop ends even when the run throws.
    			isDone = true;
    		}
    	}

    }

    /**
     * Base for tasks posted to the view whose callers poll isDone. A subclass must call SignalDone
     * at the end of run, or the caller waits the full timeout.
     */
    private abstract class TaskWithDoneSignal implements Runnable
    {
    	boolean isDone = false;
    	
    	public static final int DefaultWaitTime = 2000;
    	
    	static final int sleepTimeInMs = 20;
    	    
	    protected void SignalDone()
	    {
	    	isDone = true;
	    }
	    
	    public void WaitUntilDone(long timeoutInMilliseconds)
	    {
	    	long start = GetTime();
	    	
	    	// Polls every 20 ms and returns silently once the timeout passes, so a timeout looks
	    	// the same as completion to the caller.
	    	while(!isDone && GetTime() - start < timeoutInMilliseconds)
	    	{
	    		TrySleep(sleepTimeInMs);
	    	}
	    }
	    
	    private long GetTime()
	    {
	    	return System.currentTimeMillis();
	    }
	    
	    private void TrySleep(int sleepTimeInMs)
	    {
	    	try 
	    	{
		    	Thread.sleep(sleepTimeInMs);		    	
	    	}
	    	catch(InterruptedException exc)
	    	{
	    		
	    	}
	    }
    }
    
    private class GetDrawingCacheTask implements Runnable
	{
		/**
		 * Both fields are volatile because run may execute on the view's thread while
		 * WaitUntilReceived polls them from another thread.
		 */
		volatile byte[] result = null;
		
		volatile boolean isDone = false;
		int compression;
		String format;
		long timeout;
		
		public GetDrawingCacheTask(String f, int c, long timeout)
		{
			compression = c;
			format = f;
			this.timeout = timeout;
		}
		
		@Override
		public void run()
		{
			try
			{
				result = GetImageFromView(view, format, compression);
				isDone = true;
			}
			catch(Exception e)
			{
				result = null;
				isDone = true;
			}
		}
		
		public byte[] GetResult()
		{
			return result;
		}
		
		public boolean isDone()
		{
			return isDone;
		}
		
		public void WaitUntilReceived()
		{
	    	long startTime = System.currentTimeMillis();
	    	
	    	while(!isDone() && System.currentTimeMillis() - startTime < timeout)
	    	{
	    		try
	    		{
	    			Thread.sleep(100);
	    		}
	    		catch(InterruptedException exc)
	    		{
	    		}
	    	}
		}
		
        /**
         * Returns null when the drawing cache yields no bitmap or the format is neither jpeg nor
         * png (case-insensitive). compression is passed as the Bitmap.compress quality, which PNG
         * ignores since it is lossless.
         */
        private byte[] GetImageFromView(View view, String format, int compression) throws Exception {
        	byte[] bytes = null;
        	
            view.setDrawingCacheEnabled(true);
            Bitmap bitmap = view.getDrawingCache();
            
            if (bitmap != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();

                if(format.equalsIgnoreCase("jpeg"))
                {
                	bitmap.compress(Bitmap.CompressFormat.JPEG, compression, stream);
                }
                else if(format.equalsIgnoreCase("png"))
                {
                	bitmap.compress(Bitmap.CompressFormat.PNG, compression, stream);
                }
                else
                {
                	view.setDrawingCacheEnabled(false);
                	return bytes;
                }
                
                // The bytes are copied out before the bitmap is recycled, and the cache is
                // disabled again afterwards.
                bytes = stream.toByteArray();
                bitmap.recycle();

                //Stop DrawingCache to release memeory
                stream.close();
                view.setDrawingCacheEnabled(false);
            }


            return bytes;
        }
	}

    private class PerformClickTask implements Runnable
    {
		@Override
		public void run() {
			view.performClick();			
		}
    }
    
    private class SetTextTask extends TaskWithDoneSignal
    {
		String text;

		public SetTextTask(String text)
		{
			this.text = text;
		}
		
		@Override
		public void run()
		{
			((TextView)view).setText(text);
            SignalDone();
		}
	}
    
    private class SetSeekBarProgressTask extends TaskWithDoneSignal
    {
		Integer progress;

		public SetSeekBarProgressTask(Double progress)
		{
			// Flooring rounds down, so 42.7 gives 42 and -0.5 gives -1.
			Double floor = Math.floor(progress);
			this.progress = floor.intValue();
		}
		
		@Override
		public void run()
		{
			SeekBar adapter = (SeekBar)view;
			adapter.setProgress(progress);
            SignalDone();
		}
	}
    
    private class SetSelectedItemTask extends TaskWithDoneSignal
    {
		Integer index;

		public SetSelectedItemTask(Integer index)
		{
			this.index = index;
		}
		
		@Override
		public void run()
		{
			AdapterView adapter = (AdapterView)view;
			// An index at or beyond the adapter's count is ignored, but done is still signalled so
			// the caller returns promptly.
			if(adapter.getCount() > index)
			{
				adapter.setSelection(index);
			}
            SignalDone();
		}
    }
    
    private class ScrollTask extends TaskWithDoneSignal
    {
    	int index;
    	
    	public ScrollTask(int index)
    	{
    		this.index = index;
    	}
    	
		@Override
		public void run()
		{
			ListView list = (ListView)view;
			// Positions the item at index with zero offset from the list's top edge.
			list.setSelectionFromTop(index,0);
            SignalDone();
		}
    }
}
