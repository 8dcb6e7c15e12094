/*
 * Reports the text of any TextView, including subclasses such as EditText and Button, as a String
 * under Text; other views yield an empty set.
 */
package com.garsavio.android.ui;

import android.view.View;
import android.widget.TextView;

import java.util.Properties;

public class TextViewPropertiesAdapter implements IPropertiesAdapter {
	@Override
	public Properties Read(View view) {
		
		Properties properties = new Properties();
		
		if(TextView.class.isInstance(view))
		{
			properties.put("Text", ((TextView)view).getText().toString());
		}
		
		return properties;

	}
}
