/*
 * Runs a public no-argument method of the current activity, named by the caller, on the thread
 * owning the active window's view. TryCall resolves the method by reflection right away and posts
 * an InvokeTask to that view, which invokes it later; lookup failures are logged at once, failures
 * of the call itself when the task runs.
 */
package com.garsavio.android.util;

import android.app.Activity;
import android.view.View;

import com.garsavio.android.elementtree.AndroidActivityElement;
import com.garsavio.util.GarsavioLog;

import java.lang.reflect.Method;

public class ReflectionUtil {
	
	public static void TryCall(AndroidActivityElement activityElement,
			String methodName) {
		try
		{
			Activity invokeObject = activityElement.GetActivity();
			View postView = activityElement.GetActiveWindow().GetView();
			Method m = invokeObject.getClass().getMethod(methodName);
			
			Runnable task = new InvokeTask(m,invokeObject);			
			postView.post(task);
		}
		catch (Exception exc)
		{
			GarsavioLog.error(exc);
		}
	}
	
	private static class InvokeTask implements Runnable
	{
		Method method;
		Object invokeObject;
		
		public InvokeTask(Method method, Object invokeObject)
		{
			this.method = method;
			this.invokeObject = invokeObject;
		}
		
		public void run()
		{
			try {
				// setAccessible lets the call through when the declaring class itself is not
				// public.
				if (!method.isAccessible())
					method.setAccessible(true);
				method.invoke(invokeObject);
			}
			catch (Exception exc)
			{
				GarsavioLog.error(exc);
			}
		}
	}
}
