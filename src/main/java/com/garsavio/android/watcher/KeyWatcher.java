package com.garsavio.android.watcher;

import android.view.KeyEvent;

import com.garsavio.android.GarsavioAndroidAutomation;
import com.garsavio.android.events.HardwareKeyEvent;
import com.garsavio.util.GarsavioLog;

/**
 * Records a hardware key when it is released.
 */
public class KeyWatcher implements IKeyWatcher
{
	@Override
	public void AddKeyEvent(KeyEvent ev)
	{
		if(ev.getAction() != KeyEvent.ACTION_UP)
			return;
		try
		{
			GarsavioAndroidAutomation.GetRecorder().EnqueueEvent(new HardwareKeyEvent(ev.getKeyCode()));
		}
		catch(Exception exc)
		{
			GarsavioLog.error(exc);
		}
	}
}
