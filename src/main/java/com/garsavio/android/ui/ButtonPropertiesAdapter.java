/*
 * Reports whether a Button view is currently pressed, under the key Pressed; other views yield an
 * empty set.
 */
package com.garsavio.android.ui;

import android.view.View;
import android.widget.Button;

import java.util.Properties;

public class ButtonPropertiesAdapter implements IPropertiesAdapter {

	@Override
	public Properties Read(View view) {
		
		Properties properties = new Properties();
		
		if(Button.class.isInstance(view))
		{
			properties.put("Pressed", ((Button)view).isPressed());
		}
		
		return properties;

	}
}
