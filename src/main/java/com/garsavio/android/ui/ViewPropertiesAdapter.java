/*
 * Reports the state common to every View: class name, position and size relative to its parent,
 * raw visibility code, scroll offsets, enabled flag and a Visible flag.
 */
package com.garsavio.android.ui;

import android.view.View;

import java.util.Properties;

public class ViewPropertiesAdapter implements IPropertiesAdapter {
	
	@Override
	public Properties Read( View view ) {
		Properties properties = new Properties();
		
		properties.put( "Classname", view.getClass().getName() );

		properties.put( "Top", view.getTop() );
		properties.put( "Left", view.getLeft() );
		properties.put( "Height", view.getHeight() );
		properties.put( "Width", view.getWidth() );
		properties.put( "Visibility", view.getVisibility() );
		properties.put( "ScrollX", view.getScrollX() );
		properties.put( "ScrollY", view.getScrollY() );
		properties.put( "Enabled", view.isEnabled() );
		
		// Only VISIBLE gives true; INVISIBLE and GONE both give false, while Visibility keeps the
		// raw code.
		if ( view.getVisibility() == View.VISIBLE )
			properties.put( "Visible", true );
		else
		 	properties.put( "Visible", false );
		
		return properties;
	}
	
	

}
