/*
 * Clicks a DOM element inside a WebView, taking the WebView's element id, the DOM element id, a
 * click location string and a Boolean. The WebView is resolved through the spy and mapped to its
 * RxWebViewWrapper, which runs ClickOn with the DOM id and location; null is returned on every
 * path.
 */
package com.garsavio.communication.methods;

import android.webkit.WebView;

import com.garsavio.android.ISpy;
import com.garsavio.android.IUserInterfaceElement;
import com.garsavio.android.dom.RxWebViewWrapper;
import com.garsavio.android.dom.WebViewMap;
import com.garsavio.android.util.AndroidLog;
import com.garsavio.communication.ValidateableMethod;
import com.garsavio.interfaces.IUntypedMethod;

import java.util.ArrayList;

public class ReplayClickChildMethod extends ValidateableMethod implements IUntypedMethod {
	private ISpy spy;

	public ReplayClickChildMethod(ISpy spy) {
		this.spy = spy;

		Contract(Integer.class, // UIElement ID
				Integer.class, // DOMElement ID
				String.class, // Click location
				Boolean.class
		);
	}

	@Override
	public Object Call(ArrayList<Object> parameters) throws Exception {
		super.Validate(parameters);

		int id = (Integer) parameters.get(0);
		int domId = (Integer) parameters.get(1);
		String clickType = (String) parameters.get(2);
		boolean offset = (Boolean) parameters.get(3);

		IUserInterfaceElement el = spy.GetElementById(id);
		if (domId >= 0 || el == null) {
			AndroidLog.error(GetName() + ": Could not find element!");
			return null;
		}

		// The element's view must be a WebView or this cast throws ClassCastException; when
		// WebViewMap has no wrapper for it, the click is skipped.
		RxWebViewWrapper w = WebViewMap.Get((WebView) el.GetView());
		if (w != null) {
			w.ClickOn(domId, clickType);
		}

		return null;
	}

}
