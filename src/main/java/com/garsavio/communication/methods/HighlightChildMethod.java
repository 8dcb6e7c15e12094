/*
 * Highlights a DOM element inside a WebView for a given duration, taking the WebView's element id,
 * the DOM element id and the duration. The view is looked up in WebViewMap to get its
 * RxWebViewWrapper, which does the highlighting; the call returns null on every path.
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

public class HighlightChildMethod extends ValidateableMethod implements IUntypedMethod {
	private ISpy spy;

	public HighlightChildMethod(ISpy spy) {
		this.spy = spy;

		Contract(Integer.class, // WebView
				Integer.class, // DomElement
				Integer.class // Duration
		);
	}

	@Override
	public Object Call(ArrayList<Object> parameters) throws Exception {
		super.Validate(parameters);

		int elementId = (Integer) parameters.get(0);
		int domElement = (Integer) parameters.get(1);
		int duration = (Integer) parameters.get(2);

		IUserInterfaceElement element = spy.GetElementById(elementId);
		if (domElement >= 0 || element == null) {
			AndroidLog.error(GetName() + ": Could not find element!");
			return null;
		}

		// The element's view must be a WebView or this cast throws ClassCastException; a view with
		// no entry in WebViewMap yields no wrapper and nothing is highlighted.
		RxWebViewWrapper w = WebViewMap.Get((WebView) element.GetView());
		if (w != null) {
			w.HighlightElement(domElement, duration);
		}
		return null;
	}
}
