package com.garsavio.android.ui;

import android.view.View;
import android.widget.EditText;

import java.util.Properties;

public class EditTextPropertiesAdapter implements IPropertiesAdapter {

	@Override
	public Properties Read(View view) {
		
		Properties properties = new Properties();
		
		if(EditText.class.isInstance(view))
		{
			int ss = ((EditText)view).getSelectionStart();
			int se = ((EditText)view).getSelectionEnd();
			properties.put("SelectionStart", ss);
			properties.put("SelectionEnd", se);
			// The length is the distance between start and end. For example, start 3 and end 7 give
			// 4, as do start 7 and end 3 for a backward selection, and a plain cursor gives 0.
			properties.put("SelectionLength", Math.abs(se - ss));
		}
		
		return properties;
	}
}
