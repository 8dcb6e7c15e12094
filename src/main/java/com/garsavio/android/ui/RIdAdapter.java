package com.garsavio.android.ui;

import android.R;
import android.app.Activity;
import android.view.View;

import com.garsavio.android.GarsavioAndroidAutomation;
import com.garsavio.util.GarsavioLog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class RIdAdapter implements IPropertiesAdapter {

	/**
	 * This shared cache is filled on the first Read. If loading fails partway, it stays partly
	 * filled and is never loaded again.
	 */
	static Map<Integer, String> rMap = null;
	
	@Override
	public Properties Read(View view) {
		Properties properties = new Properties();
		if(rMap == null){
			LoadRIds();
		}
		if(rMap.containsKey(view.getId())){
			properties.put("RId", rMap.get(view.getId()));
		}
		return properties;
	}

	private void LoadRIds() {
		rMap = new HashMap<Integer, String>();
		try {
			Activity currentActivity = GarsavioAndroidAutomation.GetActivityElement().GetActivity();
			String packageName = currentActivity.getPackageName();
			// Framework ids go in first and the app's ids second, so an app id with the same value
			// replaces the framework name.
			LoadIdsFromClass(R.id.class);
			// The app's id class is found from the current activity's package name plus "R$id".
			LoadIdsFromClass(Class.forName(packageName + ".R$id"));
		} catch (Exception exc) {
			GarsavioLog.error(exc);
		}
	}
	
	private void LoadIdsFromClass(Class r){
		for(Field f : r.getFields()){
			try {
				Object value = f.get(null);
				rMap.put((Integer)value, f.getName());
			} catch ( Exception exc ) {
				GarsavioLog.error(exc);
			}
		}
	}

}
