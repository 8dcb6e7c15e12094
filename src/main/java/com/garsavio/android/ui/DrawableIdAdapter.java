package com.garsavio.android.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import java.util.Properties;

/**
 * Reads "DrawableId": an id of the image an ImageView shows, or of another view's background. Views
 * showing the same drawable resource share the id.
 */
public class DrawableIdAdapter implements IPropertiesAdapter {

	@Override
	public Properties Read(View view) {
		Properties properties = new Properties();
		Drawable drawable = (view instanceof ImageView) ? ((ImageView) view).getDrawable() : view.getBackground();
		if (drawable != null)
			properties.put("DrawableId", DrawableId(drawable));
		return properties;
	}

	/**
	 * Drawables of one resource share their constant state.
	 */
	protected int DrawableId(Drawable drawable) {
		Drawable.ConstantState state = drawable.getConstantState();
		return System.identityHashCode(state != null ? state : drawable);
	}
}
