/*
 * Records automation events while recording is on, routing incoming touch and key input to
 * watchers. StartRecording shows a message and launches a daemon WatcherThread. Raw mode sends
 * touches to the raw watcher instead of the click watcher. StartRecording turns raw mode off, so
 * SetRawRecordMode must be called afterwards.
 */
package com.garsavio.android;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.garsavio.android.elementtree.AndroidDeviceElement;
import com.garsavio.android.util.AndroidLog;
import com.garsavio.android.watcher.ClickWatcher;
import com.garsavio.android.watcher.FocusWatcher;
import com.garsavio.android.watcher.KeyWatcher;
import com.garsavio.android.watcher.RawMotionWatcher;
import com.garsavio.android.watcher.WatcherThread;
import com.garsavio.interfaces.IRxEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AndroidRecorder implements IRecorder {

	private List<IRxEvent> events = Collections.synchronizedList(new ArrayList<IRxEvent>());
	private boolean isRecording = false;
	private boolean isRawRecording = false;
	private final Object lockObject = new Object();
	
	WatcherThread watcher = null;
	
	ClickWatcher clickWatcher = new ClickWatcher();
	RawMotionWatcher rawWatcher = new RawMotionWatcher();
	FocusWatcher focusWatcher = new FocusWatcher();
	KeyWatcher keyWatcher = new KeyWatcher();
	
	public AndroidRecorder(AndroidDeviceElement root) {
		clickWatcher = new ClickWatcher();
		rawWatcher = new RawMotionWatcher();
		focusWatcher = new FocusWatcher();
		keyWatcher = new KeyWatcher();
	}

	@Override
	public final void StartRecording() {
		AndroidLog.log("Event capturing started. (" + isRecording + ")", 4);
		if(!isRecording) {
			GarsavioAndroidAutomation.GetActivityElement().MessageBox("GARSAVIO connected.");
			
			watcher = new WatcherThread();
			
			Thread t = new Thread(watcher);
			// A daemon thread does not keep the process alive after other threads end.
			t.setDaemon(true);
			t.start();
			
		    isRecording = true;
		}
		// Raw mode is reset even when recording was already running.
		isRawRecording = false;
	}
	
	@Override
	public void StopRecording() {
		AndroidLog.log("Event capturing stopped. (" + isRecording + ")", 4);

		if(isRecording) {
			if(watcher != null)
				watcher.Stop();
			isRecording = false;
		}
	}
	
	@Override
	public void EnqueueEvent(IRxEvent event) {
		synchronized (lockObject) {
			if(isRecording) {
				// Events that arrive while recording is off are dropped.
				events.add(event);
			}
		}
	}

	@Override
	public List<IRxEvent> GetEvents() {
		synchronized (lockObject) {
			// Returns the shared list itself, so callers see later additions and must lock on the
			// list while iterating it.
			return events;
		}
	}
	
	public void ClearEvents() {
		synchronized (lockObject) {
			events.clear();
		}
	}
	
	public void AddTouchEvent(MotionEvent ev)  {
		if(isRecording) {
			if(isRawRecording) {
				rawWatcher.AddEvent(ev);
			}
			else {
				clickWatcher.AddEvent(ev);		
			}
			// The focus watcher sees every touch in both modes.
			focusWatcher.AddEvent(ev);
		}
	}
	
	public void AddKeyEvent(KeyEvent event) {
		if(isRecording) {
			keyWatcher.AddKeyEvent(event);
		}
	}


	@Override
	public void SetRawRecordMode(boolean recordRaw) {
		this.isRawRecording = recordRaw;
	}
}
