/*
 * Turns each touch-down/touch-up pair into a recorded click or long click on the element under the
 * finger. AddEvent fills the start and stop fields, and DetectAndSendClick classifies the pair by
 * distance and duration before enqueuing a ClickEvent on the recorder. The constructor registers
 * with AutomationEvents, so a top-level UI change that arrives within 800 ms of a touch-down, with
 * no touch-up yet, completes the pair itself. A tap that replaces the screen is therefore still
 * recorded.
 */
package com.garsavio.android.watcher;

import android.view.MotionEvent;
import android.webkit.WebView;

import com.garsavio.android.IUserInterfaceElement;
import com.garsavio.android.GarsavioAndroidAutomation;
import com.garsavio.android.dom.WebViewMap;
import com.garsavio.android.events.ClickEvent;
import com.garsavio.communication.EventAggregator;

public class ClickWatcher implements IMotionWatcher, IEventListener
{
	/**
	 * Largest distance in raw screen pixels between the down and up positions; the two time limits
	 * below are in milliseconds.
	 */
	final static double	CLICK_EPSILON			= 30;
	final static int	CLICK_TIME_EPSILON		= 800;
	final static int	LONGCLICK_TIME_EPSILON	= 5000;

	IUserInterfaceElement	start					= null;
	IUserInterfaceElement	stop					= null;
	
	MotionEvent				startEv					= null;
	MotionEvent				stopEv					= null;
	long					startTime				= 0;
	long					endTime					= 0;

	final Object			lockObject				= new Object();

	public ClickWatcher()
	{
		AutomationEvents.Register(this);
	}

	@Override
	public void AddEvent(MotionEvent ev)
	{
		if(ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			start = GetElement(ev);
			stop = null;
			startEv = MotionEvent.obtain(ev);
			startTime = System.currentTimeMillis();
		}

		if(ev.getAction() == MotionEvent.ACTION_UP)
		{
			stop = GetElement(ev);
			stopEv = MotionEvent.obtain(ev);
			endTime = System.currentTimeMillis();
			DetectAndSendClick();
		}
	}

	private void DetectAndSendClick()
	{
		// could be called concurrently.
		synchronized(lockObject)
		{
			// A matching down and up are both needed; after an enqueue both are reset to null, so
			// a second UP without a new DOWN sends nothing.
			if(start == null || stop == null)
				return;
			
			if (WebViewMap.IsWebTestingEnabled()) {
			    if ((start.GetView() instanceof WebView) || (stop.GetView() instanceof WebView))
			        return;
			}

			EventAggregator.FireAllOpenEvents();
			// isClick is tested first, so a long click covers durations from 800 to just under
			// 5000 ms; for example, a 2000 ms press within 30 px is a long click, and a 6000 ms
			// press sends nothing.
			if(isClick())
				EnqueueEvent(start, startEv, false);
			else if(isLongClick())
				EnqueueEvent(start, startEv, true);
		}
	}

	private void EnqueueEvent(IUserInterfaceElement uiElement, MotionEvent event, boolean isLongClick)
	{
		GarsavioAndroidAutomation.GetRecorder().EnqueueEvent(new ClickEvent(uiElement, event, isLongClick));
		start = null;
		stop = null;
	}

	private IUserInterfaceElement GetElement(MotionEvent ev)
	{
		return GarsavioAndroidAutomation.GetSpy().GetElementAtPoint(ev.getRawX(), ev.getRawY());
	}

	private boolean isClick()
	{
		float deltaX = Math.abs(startEv.getRawX() - stopEv.getRawX());
		float deltaY = Math.abs(startEv.getRawY() - stopEv.getRawY());
		double dist = Math.sqrt(deltaX * deltaX + deltaY * deltaY);

		return (dist < CLICK_EPSILON && (endTime - startTime) < CLICK_TIME_EPSILON);
	}

	private boolean isLongClick()
	{
		float deltaX = Math.abs(startEv.getRawX() - stopEv.getRawX());
		float deltaY = Math.abs(startEv.getRawY() - stopEv.getRawY());
		double dist = Math.sqrt(deltaX * deltaX + deltaY * deltaY);

		return (dist < CLICK_EPSILON && (endTime - startTime) < LONGCLICK_TIME_EPSILON);
	}
	
	@Override
	public void OnInternalEvent(int id, Object data)
	{
		// If the top level UI changes shortly after "MotionEvent.ACTION_DOWN" and no "ACTION_UP" has arrived,
		// the touch is treated as a click.
		if(id == AutomationEvents.UI_TOPLEVEL_CHANGED_EVENT)
		{
			long diff = System.currentTimeMillis() - startTime;
			if(start!= null && stop == null && diff < 800)
			{
				// SendClick
				stop = start;
				stopEv = startEv;
				endTime = System.currentTimeMillis();
				DetectAndSendClick();
			}
		}
	}
}
