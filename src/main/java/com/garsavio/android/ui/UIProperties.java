/*
 * Keeps a registry of property adapters keyed by class name and merges their output for a view.
 * The static block registers the default adapters at class load. AddAdapter replaces any adapter
 * of the same class, and RemoveAdapter drops one by class. Extract runs every adapter under the
 * lock, copying in each adapter's properties and logging and skipping any that throws. Adapters
 * run in HashMap order, so when two return the same key, which value survives is not fixed.
 */
package com.garsavio.android.ui;

import android.view.View;

import com.garsavio.util.GarsavioLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class UIProperties {
	
	private static Map<String, IPropertiesAdapter> adapters = new HashMap<String, IPropertiesAdapter>();
	final static private Object listLock = new Object();
	
	static {
		AddAdapter(new ViewPropertiesAdapter());
		AddAdapter(new ButtonPropertiesAdapter());
		AddAdapter(new CheckablePropertiesAdapter());
		AddAdapter(new EditTextPropertiesAdapter());
		AddAdapter(new ProgressBarPropertiesAdapter());
		AddAdapter(new SpinnerPropertiesAdapter());
		AddAdapter(new TextViewPropertiesAdapter());
		AddAdapter(new RIdAdapter());
		AddAdapter(new ResourceIdAdapter());
		AddAdapter(new DrawableIdAdapter());
		AddAdapter(new WebViewAdapter());
		AddAdapter(new ActionBarAdapter());
		AddAdapter(new RxAutomationIdAdapter());
	}

	public static void AddAdapter( IPropertiesAdapter adapter )
	{
		synchronized (listLock)
		{
			adapters.put(adapter.getClass().getName(), adapter);
		}
	}

	public static void RemoveAdapter( Class<?> oldType )
	{
		synchronized (listLock)
		{
			if(adapters.containsKey(oldType.getName()))
				adapters.remove(oldType.getName());
		}
	}


	/**
	 * Extracts the specific property information for a UI element.
	 */
	public static Properties Extract( View view ) {
		Properties properties = new Properties();

		synchronized (listLock)
		{
			for(IPropertiesAdapter adapter : adapters.values())
			{
				try
				{
					// A null return from an adapter makes putAll throw, which is caught like any
					// other failure.
					properties.putAll( adapter.Read( view) );
				}
				catch(Exception exc)
				{
					GarsavioLog.error("Property adapter "+adapter.getClass().getName()+"failed.", exc);
				}
			}
		}
		return properties;
	}


	
}
