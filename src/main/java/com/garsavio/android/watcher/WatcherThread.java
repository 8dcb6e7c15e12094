package com.garsavio.android.watcher;

import android.view.View;

import com.garsavio.util.GarsavioLog;
import com.garsavio.util.Threading;

import java.util.Arrays;
import java.util.List;

/**
 * Runs while recording: polls the focus watchers (text fields, windows) with the focus of the last
 * touch, until Stop.
 */
public class WatcherThread implements Runnable
{
	private static final long POLL_INTERVAL = 100;

	private final List<IFocusChangedWatcher> watchers = Arrays.<IFocusChangedWatcher>asList(
			new GlobalEditTextWatcher(), new WindowsChangedWatcher());
	private volatile boolean running = true;

	@Override
	public void run()
	{
		View lastFocus = null;
		while(running)
		{
			View focus = FocusWatcher.GetCurrentFocus();
			for(IFocusChangedWatcher watcher : watchers)
			{
				try
				{
					if(focus != lastFocus)
						watcher.OnFocusChanged(focus);
					watcher.OnUpdate(focus);
				}
				catch(Exception exc)
				{
					GarsavioLog.error(exc);
				}
			}
			lastFocus = focus;
			Threading.TrySleep(POLL_INTERVAL);
		}
	}

	public void Stop()
	{
		running = false;
	}
}
