/*
 * Receives focus-change notifications and periodic update calls with the focused view.
 */
package com.garsavio.android.watcher;

import android.view.View;

public interface IFocusChangedWatcher
{
	public void OnFocusChanged(View focus);
	
	public void OnUpdate(View focus);
}
