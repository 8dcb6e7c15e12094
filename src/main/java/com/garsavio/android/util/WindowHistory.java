/*
 * Records the active window element and keeps the last three as a bounded history, each entry
 * stamped with the time it was replaced. GetActiveWindowOfPreviousOperation returns the window
 * active just before the current one when it was replaced less than 500 ms ago, and otherwise the
 * current window; with fewer than two entries it also returns the current window.
 */
package com.garsavio.android.util;

import com.garsavio.android.IUserInterfaceElement;

import java.util.LinkedList;

public class WindowHistory {

	protected static long AGE_LIMIT = 500L;  
	protected static class WindowTuple
	{
		public WindowTuple(IUserInterfaceElement e) {
			this.Window = e;
		}
		/**
		 * Stays zero until a later SetActiveWindow replaces this entry.
		 */
		public long TimeOfReplacement;
		public IUserInterfaceElement Window;
	}
	
	static LimitedQueue<WindowTuple> windows = new LimitedQueue<WindowTuple>(3);
	
	static IUserInterfaceElement test = null;
	
	public static IUserInterfaceElement GetActiveWindow()
	{
		return test;
	}
	
	public static IUserInterfaceElement GetActiveWindowOfPreviousOperation()
	{
		WindowTuple t = GetPrevious();
		if (t!=null)
		{
			long ageMillis = System.currentTimeMillis()-t.TimeOfReplacement;
			if (ageMillis <  AGE_LIMIT)
				return t.Window;
			else return GetActiveWindow();
		}
		else return GetActiveWindow();
	}
	
	/**
	 * Synchronized, as the tree is built on the watcher, the dispatch and the main thread.
	 */
	public static synchronized void SetActiveWindow(IUserInterfaceElement activeWindow) 
	{
		test = activeWindow;
		if (!windows.isEmpty())
		{
			WindowTuple t = windows.getLast();
			// Stamping before adding makes the entry just replaced carry the time the new window
			// took over.
			t.TimeOfReplacement = System.currentTimeMillis(); 
		}
		windows.add(new WindowTuple(activeWindow));		
	}

	protected static synchronized WindowTuple GetPrevious() 
	{
		if (windows.size() < 2)
			return null;
		// The second-to-last entry, i.e. the window replaced by the current one.
		return windows.get(windows.size()-2);				
	}
	
	protected static class LimitedQueue<E> extends LinkedList<E> {
		  private int limit;

		  public LimitedQueue(int limit) {       
		    this.limit = limit;
		  }

		  @Override
		  public boolean add(E o) {
		    super.add(o);
		    // Drops entries from the head, the oldest first, until at most limit remain.
		    while (size() > limit) { super.remove(); }
		    return true;
		  }
		}	
}
