package com.garsavio.android.classextentions;

import android.view.MotionEvent;
import android.view.View;

import com.garsavio.android.AndroidRecorder;
import com.garsavio.android.GarsavioAndroidAutomation;

import java.lang.reflect.Field;

/**
 * Touch listener that hands each touch of its view to the recorder, then to the listener the view
 * had before.
 */
public class RxOnTouchListener implements View.OnTouchListener
{
	private final View.OnTouchListener original;

	private RxOnTouchListener(View.OnTouchListener original)
	{
		this.original = original;
	}

	public static void Apply(View view)
	{
		Object current = GetListener(view, "mOnTouchListener");
		if(!(current instanceof RxOnTouchListener))
			view.setOnTouchListener(new RxOnTouchListener((View.OnTouchListener)current));
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		AndroidRecorder recorder = GarsavioAndroidAutomation.GetRecorder();
		if(recorder != null)
			recorder.AddTouchEvent(event);
		return original != null && original.onTouch(v, event);
	}

	/**
	 * The view's listener of the given ListenerInfo field, or null when it has none.
	 */
	static Object GetListener(View view, String name)
	{
		try
		{
			Field infoField = View.class.getDeclaredField("mListenerInfo");
			infoField.setAccessible(true);
			Object info = infoField.get(view);
			if(info == null)
				return null;
			Field listenerField = info.getClass().getDeclaredField(name);
			listenerField.setAccessible(true);
			return listenerField.get(info);
		}
		catch(Exception exc)
		{
			return null;
		}
	}
}
