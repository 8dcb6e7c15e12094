/*
 * Receives each touch MotionEvent for click, focus or raw-gesture recording.
 */
package com.garsavio.android.watcher;

import android.view.MotionEvent;

public interface IMotionWatcher
{
	public void AddEvent(MotionEvent ev);
}
