package com.garsavio.android.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.Arrays;

/**
 * "DrawableId" computed from the drawn pixels, so equal images get equal ids even when they come
 * from different resources.
 */
public class DrawableIdStrictAdapter extends DrawableIdAdapter {

	@Override
	protected int DrawableId(Drawable drawable) {
		int width = Math.max(1, drawable.getIntrinsicWidth());
		int height = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Rect bounds = drawable.copyBounds();
		drawable.setBounds(0, 0, width, height);
		drawable.draw(new Canvas(bitmap));
		drawable.setBounds(bounds);
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		bitmap.recycle();
		return Arrays.hashCode(pixels);
	}
}
