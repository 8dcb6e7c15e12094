/*
 * Adds a Title of ActionBar for views that AndroidClassChecks identifies as an action bar
 * container; any other view yields an empty set.
 */
package com.garsavio.android.ui;

import android.view.View;

import com.garsavio.android.util.AndroidClassChecks;

import java.util.Properties;

public class ActionBarAdapter implements IPropertiesAdapter {

	@Override
	public Properties Read(View view) {
		final Properties properties = new Properties();
		if(AndroidClassChecks.IsActionBarContainer(view)){
			properties.put("Title", "ActionBar");
		}
		return properties;
	}
}
