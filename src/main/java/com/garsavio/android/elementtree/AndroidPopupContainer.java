package com.garsavio.android.elementtree;

import android.view.View;

import com.garsavio.android.IUserInterfaceElement;

/**
 * A popup window (menu, drop-down, popup): shown like a dialog, with form type "Popup".
 */
public class AndroidPopupContainer extends AndroidDialogContainer
{
	public AndroidPopupContainer(View view, View content, IUserInterfaceElement parent, boolean isActiveWindow) {
		super(view, content, parent, isActiveWindow);
	}

	@Override
	protected void SetCustomProperties(View stubView, View content, boolean isActiveWindow) {
		super.SetCustomProperties(stubView, content, isActiveWindow);
		setProperty("FormType", "Popup");
	}
}
