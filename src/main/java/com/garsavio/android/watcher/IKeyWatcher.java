/*
 * Receives each key event handed to a key watcher.
 */
package com.garsavio.android.watcher;

import android.view.KeyEvent;

public interface IKeyWatcher
{
	public void AddKeyEvent(KeyEvent ev);
}
