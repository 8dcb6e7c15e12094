/*
 * Keeps one RxWebViewWrapper per WebView in a static synchronized map and creates wrappers only
 * after Enable has been called. Register builds a missing wrapper on the view's thread, or
 * directly when already on the main looper, then polls until it exists. It holds lockobject
 * meanwhile, so two callers cannot build wrappers for the same view. Clear stops every wrapper's
 * fetch loop and empties the map.
 */
package com.garsavio.android.dom;

import android.os.Looper;
import android.webkit.WebView;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Maps WebView instances to their WebViewWrapper instances.
 * 
 * 
 * 
 */
public class WebViewMap {

	static Map<WebView, RxWebViewWrapper> map = Collections.synchronizedMap(new HashMap<WebView, RxWebViewWrapper>());
	final static Object lockobject = new Object();
	static boolean enableWebTesting = false;

	public static boolean IsWebTestingEnabled() {
		return enableWebTesting;
	}

	public static RxWebViewWrapper Register(WebView view) {
		RxWebViewWrapper w = null;

		if (!enableWebTesting) {
			return null;
		}

		synchronized (lockobject) {
			if (map.containsKey(view)) {
				w = map.get(view);

			} else {
				CreateOnUIThread t = new CreateOnUIThread(view);
				// On the UI thread a posted task would wait behind this call, so it runs here.
				if (Looper.myLooper() == Looper.getMainLooper()) t.run(); else view.post(t);
				// The poll sleeps 10 ms at a time with no limit, so the posted task has to get to
				// run on the view's thread.
				w = t.WaitUntilFinished();
				map.put(view, w);
			}

		}

		return w;
	}

	public static RxWebViewWrapper Get(WebView v) {
		return map.containsKey(v) ? map.get(v) : null;
	}

	public static void Clear() {
		// Locking the synchronized map itself lets the loop walk its values without another thread
		// changing them meanwhile.
		synchronized (map) {
			for(RxWebViewWrapper ww:map.values()){
				ww.TearDown();
			}
			map.clear();
		}
	}

	public static void Enable() {
		enableWebTesting = true;
	}

	private static class CreateOnUIThread implements Runnable {

		volatile RxWebViewWrapper wrapper = null;
		WebView view;

		public CreateOnUIThread(WebView view) {
			this.view = view;
		}

		@Override
		public void run() {

			wrapper = new RxWebViewWrapper(view);

		}

		public RxWebViewWrapper WaitUntilFinished() {
			while (wrapper == null) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException ex) {
					Logger.getLogger(WebViewMap.class.getName()).log(
							Level.SEVERE, null, ex);
				}
			}
			return wrapper;
		}

	}

}
