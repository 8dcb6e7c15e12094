/*
 * Reports the checked state, under Checked, of any view implementing Checkable, such as a
 * CheckBox; other views yield an empty set.
 */
package com.garsavio.android.ui;

import android.view.View;
import android.widget.Checkable;

import java.util.Properties;

public class CheckablePropertiesAdapter implements IPropertiesAdapter {

	@Override
	public Properties Read(View view) {
		
		Properties properties = new Properties();
		
		if(Checkable.class.isInstance(view))
		{
			properties.put("Checked", ((Checkable)view).isChecked());
		}
		
		return properties;

	}
}
