package com.garsavio.android.ui;

import android.view.View;

import java.util.Properties;

/**
 * Represents an adapter which can read a specific View type into properties.
 */
public interface IPropertiesAdapter {
	
	/**
	 * Recorded properties can be expanded by adapters. Adapter can analyse
	 * a view and return additional properties.
	 * */
	public Properties Read( View view );


	
}
