/*
 * Reports a ProgressBar's current progress and maximum as Value and MaxValue, with MinValue fixed
 * at 0; other views yield an empty set.
 */
package com.garsavio.android.ui;

import android.view.View;
import android.widget.ProgressBar;

import java.util.Properties;

public class ProgressBarPropertiesAdapter implements IPropertiesAdapter {

	@Override
	public Properties Read(View view) {
		
		Properties properties = new Properties();
		
		if(ProgressBar.class.isInstance(view))
		{
			ProgressBar bar = (ProgressBar)view;
			properties.put("Value", bar.getProgress());
			properties.put("MaxValue", bar.getMax());
			properties.put("MinValue", 0);
		}
		
		return properties;

	}
}
