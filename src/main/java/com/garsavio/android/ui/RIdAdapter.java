/*
 * Adds, under RId, the field name of a view's numeric id. The name comes from a static map built
 * on first use from the fields of android.R.id and then of the app's R$id class, so an equal
 * number takes the app's name. The map is assigned before loading, so a failure partway keeps what
 * loaded and is never retried.
 */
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
			LoadIdsFromClass(R.id.class);
			// The app's id class is "R$id" in the package named by the app's id, else in the package
			// of the current activity's class or one of the packages above it.
			LoadIdsFromClass(FindRClass(packageName, currentActivity.getClass().getName(), "id"));
		} catch (Exception exc) {
			GarsavioLog.error(exc);
		}
	}
	
	/**
	 * Example: for package a.b and activity class a.b.ui.Main, it tries a.b.R$id first, then
	 * a.b.ui.R$id, a.b.R$id and a.R$id. If none loads, it rethrows the first exception.
	 */
	static Class<?> FindRClass(String packageName, String activityClass, String kind) throws ClassNotFoundException {
		try {
			return Class.forName(packageName + ".R$" + kind);
		} catch (ClassNotFoundException exc) {
			int dot = activityClass.lastIndexOf('.');
			while(dot > 0) {
				try {
					return Class.forName(activityClass.substring(0, dot) + ".R$" + kind);
				} catch (ClassNotFoundException notHere) {
					dot = activityClass.lastIndexOf('.', dot - 1);
				}
			}
			throw exc;
		}
	}
	
	private void LoadIdsFromClass(Class r){
		for(Field f : r.getFields()){
			try {
				Object value = f.get(null);
				// A field that is not an Integer makes the cast throw; that field is logged and
				// skipped.
				rMap.put((Integer)value, f.getName());
			} catch ( Exception exc ) {
				GarsavioLog.error(exc);
			}
		}
	}

}
