/*
 * Adds ResourceId as R.string.name for a TextView whose text is the very String object the
 * activity returned for a string resource. On first use, a static map is built from the identity
 * hash of each resolved platform and app string to its field name. Lookups hash the view's current
 * text the same way, so an equal but separate string object finds nothing. A failed load is never
 * retried.
 */
package com.garsavio.android.ui;

import android.R;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.garsavio.android.GarsavioAndroidAutomation;
import com.garsavio.util.GarsavioLog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class ResourceIdAdapter implements IPropertiesAdapter {

	static Map<Integer, String> rMap = null;
	
	@Override
	public Properties Read(View view) {
		Properties properties = new Properties();
		if(rMap == null){
			LoadResourceIds();
		}
		if(view instanceof TextView){
			TextView typedView = (TextView)view;

			// the shown text is matched by identity against the loaded resource strings
			int hash = System.identityHashCode(typedView.getText());
			if(rMap.containsKey(hash)){
				properties.put("ResourceId", "R.string." + rMap.get(hash));
			}
		}
		return properties;
	}
	
	
	private void LoadResourceIds() {
		rMap = new HashMap<Integer, String>();
		try {
			Activity currentActivity = GarsavioAndroidAutomation.GetActivityElement().GetActivity();
			String packageName = currentActivity.getPackageName();
			LoadIdsFromClass(R.string.class, currentActivity);
			// Found as RIdAdapter finds the app's id class.
			LoadIdsFromClass(RIdAdapter.FindRClass(packageName, currentActivity.getClass().getName(), "string"), currentActivity);
		} catch (Exception exc) {
			GarsavioLog.error(exc);
		}
	}
	
	private void LoadIdsFromClass(Class r, Activity a){
		for(Field f : r.getFields()){
			try {
				Object value = f.get(null);
				String name = f.getName();
				int resourceId = (Integer)value;
				// A field whose resource cannot be resolved throws here and is skipped without
				// logging, unlike in RIdAdapter.
				String resourceString = a.getString(resourceId);
				int h1 = System.identityHashCode(resourceString);
				rMap.put(h1, name);
			} catch ( Exception exc ) {
			}
		}
	}

}
