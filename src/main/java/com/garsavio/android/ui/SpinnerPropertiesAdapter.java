/*
 * Reports a spinner's selected position and the text of its selected item. The text stays empty
 * unless the item is a String or a TextView. With nothing selected, the item is null, the text is
 * empty and the index is -1 (INVALID_POSITION).
 */
package com.garsavio.android.ui;

import android.view.View;
import android.widget.AbsSpinner;
import android.widget.TextView;

import java.util.Properties;

public class SpinnerPropertiesAdapter implements IPropertiesAdapter {

	@Override
	public Properties Read(View view) {
		
		Properties properties = new Properties();
		
		if(AbsSpinner.class.isInstance(view))
		{
			int index = ((AbsSpinner)view).getSelectedItemPosition();
			Class<String> c = String.class;
			Object item = ((AbsSpinner)view).getSelectedItem();
			String text = "";
			if ( c.isInstance( item ) ) {
				text = (String)item;
			}
			if ( TextView.class.isInstance( item ) ) {
				text = ((TextView)item).getText().toString(); 
			}
			properties.put("SelectedItemIndex", index);
			properties.put("SelectedItemText", text);
		}
		
		return properties;

	}
}
