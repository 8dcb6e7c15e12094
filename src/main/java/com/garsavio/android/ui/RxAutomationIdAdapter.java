/*
 * Reads a view's automation id into a Properties map for the UI tree. On first use it looks up an
 * integer field of that name in the app's R id class through RClassProvider, and caches it in
 * static state shared by every instance. A String tag stored under that key yields only the label
 * property. Otherwise a plain tag with the name and a colon in front yields both the label and the
 * id property.
 */
package com.garsavio.android.ui;

import android.view.View;

import com.garsavio.android.GarsavioAndroidAutomation;
import com.garsavio.android.util.RClassProvider;
import com.garsavio.util.GarsavioLog;

import java.lang.reflect.Field;
import java.util.Properties;

public class RxAutomationIdAdapter implements IPropertiesAdapter {
	private static final String RxAutomationIdProperty = "AccessibilityId";
	private static final String RxAutomationProperty = "AccessibilityLabel";
	
	private static final int KEYVALUE_UNDEFINED = 0;
	private static final String RxAutomationId = "RxAutomationId";
	
	/**
	 * Stays 0 until the field lookup succeeds. A failed lookup sets AttributeDefined to false,
	 * which stops any further lookup for the life of the class.
	 */
	private static int KeyValue = KEYVALUE_UNDEFINED;
	private static boolean AttributeDefined = true;
	
	@Override
	public Properties Read(View view) {
		Properties properties = new Properties();
		try	{
			if (AttributeDefined && KeyValue == KEYVALUE_UNDEFINED) {	//Load tag from r file if not yet initialized
				AttributeDefined = LoadRxAutomationIdFromR();
			}
			if (AttributeDefined) { //tag is defined in r file
				Object rxAutomationTag = view.getTag(KeyValue);
				if (rxAutomationTag != null && rxAutomationTag instanceof String) {
					String rxAutomationIdValue = (String) rxAutomationTag;
					properties.put(RxAutomationProperty, rxAutomationIdValue);
					return properties;
				}
			}
			
			Object rxAutomationTag = view.getTag();
			if (rxAutomationTag != null && rxAutomationTag instanceof String) {
				String rxAutomationTagString = (String) rxAutomationTag;
				if (rxAutomationTagString.startsWith(RxAutomationId+":")) {
					// Example: the tag "RxAutomationId:login" stores "login" under both property
					// names.
					String rxAutomationIdValue = rxAutomationTagString.replace(RxAutomationId+":", "");
					properties.put(RxAutomationProperty, rxAutomationIdValue);
					properties.put(RxAutomationIdProperty, rxAutomationIdValue);
				}
			}
		} catch (Exception exc) {
			GarsavioLog.error(exc);
		} catch (Throwable e) {}		
		return properties;
	}

	private boolean LoadRxAutomationIdFromR() {
    	boolean success=false;
    	Class<?> rClass;
		try {
			rClass = RClassProvider.GetClass(GarsavioAndroidAutomation.GetActivityElement().GetActivity(), "id");
			if ( rClass != null ) {
	    		success = LoadRxAutomationIdFromClass(rClass);
	        }
		} catch (Exception e) {}
    	return success;
	}
	
	private boolean LoadRxAutomationIdFromClass(Class rClass) {
		boolean success=false;
		for (Field f : rClass.getFields()) {
			try {
				if(f.getName().equals(RxAutomationId)) {
					Object value = f.get(null);		                
					// R id fields are static ints, so f.get(null) returns a boxed Integer, which
					// the cast unboxes.
					KeyValue = (Integer) value;
	                success = true;                
	                break;
				}
			} catch (Exception exc) {
				GarsavioLog.error(exc);
			}
		}
		
		return success;
	}
}
