package com.garsavio.android.classextentions;

import android.view.KeyEvent;
import android.view.View;

import com.garsavio.android.AndroidRecorder;
import com.garsavio.android.GarsavioAndroidAutomation;

/**
 * Key listener that hands each key of its view to the recorder, then to the listener the view had
 * before.
 */
public class RxOnKeyListener implements View.OnKeyListener
{
	private final View.OnKeyListener original;

	private RxOnKeyListener(View.OnKeyListener original)
	{
		this.original = original;
	}

	public static void Apply(View view)
	{
		Object current = RxOnTouchListener.GetListener(view, "mOnKeyListener");
		if(!(current instanceof RxOnKeyListener))
			view.setOnKeyListener(new RxOnKeyListener((View.OnKeyListener)current));
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
	{
		AndroidRecorder recorder = GarsavioAndroidAutomation.GetRecorder();
		if(recorder != null)
			recorder.AddKeyEvent(event);
		return original != null && original.onKey(v, keyCode, event);
	}
}
