package com.garsavio.communication;

import com.garsavio.interfaces.IRxEvent;
import com.garsavio.interfaces.IRxEventQueue;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds back an event until no newer one came for the given delay: each Enqueue replaces the
 * pending event, so a run of value changes reaches the queue as its last value.
 */
public class EventAggregator {

	private static final List<EventAggregator> all = new ArrayList<EventAggregator>();
	private static final Timer timer = new Timer("EventAggregator", true);

	private IRxEvent pending = null;
	private IRxEventQueue target = null;
	private TimerTask task = null;

	public EventAggregator() {
		synchronized (all) {
			all.add(this);
		}
	}

	public synchronized void Enqueue(IRxEvent event, int delayMs, IRxEventQueue queue) {
		if (task != null)
			task.cancel();
		pending = event;
		target = queue;
		task = new TimerTask() {
			@Override
			public void run() {
				SendNow();
			}
		};
		timer.schedule(task, delayMs);
	}

	/**
	 * Sends the pending event at once, if there is one.
	 */
	public synchronized void SendNow() {
		if (task != null)
			task.cancel();
		task = null;
		if (pending != null && target != null)
			target.EnqueueEvent(pending);
		pending = null;
	}

	/**
	 * Sends the pending events of every aggregator, e.g. before a click that follows typing.
	 */
	public static void FireAllOpenEvents() {
		List<EventAggregator> aggregators;
		synchronized (all) {
			aggregators = new ArrayList<EventAggregator>(all);
		}
		for (EventAggregator aggregator : aggregators)
			aggregator.SendNow();
	}
}
