package com.garsavio.android.util;

import android.app.Activity;
import android.graphics.Rect;
import android.hooks.AndroidHook;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.garsavio.android.GarsavioAndroidAutomation;
import com.garsavio.util.GarsavioLog;

public class KeyboardWatcher {

	static ViewTreeObserver.OnGlobalLayoutListener currentListener = null;
	static volatile boolean keyboardShown = false;
	static View hookedView = null;

	public static boolean IsKeyboardShown() {
		return keyboardShown;
	}

	public static void CloseKeyboardIfShown() {
		try {
			if (KeyboardWatcher.IsKeyboardShown()) {
				android.hooks.AndroidHook.generateKey(KeyEvent.KEYCODE_BACK);
				Thread.sleep(200);
			}
		} catch (Exception e) {
			GarsavioLog.error(e);
		}
	}

	public static void Init() {
		try {
			Activity activity = GarsavioAndroidAutomation.GetActivityElement().GetActivity();
			View activityRootView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
			if (activityRootView != null) {
				// Re-hook only when the root view changed, removing the old listener first so a
				// single listener writes the shared flag. The flag stays false until the next layout
				// pass on the new view reports otherwise.
				if (hookedView != activityRootView) {
					keyboardShown = false;
					if (hookedView != null) {
						hookedView.getViewTreeObserver().removeGlobalOnLayoutListener(currentListener);
					}
					currentListener = new RxOnGlobalLayoutListener(activityRootView);
					hookedView = activityRootView;
					activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(currentListener);
				}
			}
		} catch (Exception e) {
			GarsavioLog.error(e);
		}
	}

	public static class RxOnGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
		View view;

		public RxOnGlobalLayoutListener(View view) {
			this.view = view;			
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onGlobalLayout() {
			int heightDiff;
			try {
				// a large gap between the root view and the visible frame means the soft keyboard takes up space
				Rect visible = new Rect();
				this.view.getWindowVisibleDisplayFrame(visible);
				heightDiff = (this.view.getRootView().getHeight() - visible.bottom);
				// Example: a root height of 1920 and a visible frame ending at 1200 give 720, above
				// 120 dp, so the keyboard counts as shown.
				if (heightDiff > 120 * this.view.getResources().getDisplayMetrics().density) {
					keyboardShown = true;
				} else {
					keyboardShown = false;
				}
			} catch (Exception ex) {
				GarsavioLog.error(ex);				
			}
		}
	}
}
