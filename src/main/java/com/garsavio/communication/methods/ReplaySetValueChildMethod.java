/*
 * Sets a property on an element inside a web view: the web view is found by id through the spy,
 * its wrapper comes from WebViewMap, and the wrapper applies the value to the DOM element given by
 * the second id.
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

/**
 * Replay sets the value of a child element inside a rxwebview.
 */
public class ReplaySetValueChildMethod extends ValidateableMethod implements IUntypedMethod {

    private ISpy spy;

    public ReplaySetValueChildMethod(ISpy spy) {
        this.spy = spy;
        // The order is web view id, DOM element id, a value of any type, then the property name.
        Contract(Integer.class, Integer.class, Object.class, String.class);
    }

    @Override
    public Object Call(ArrayList<Object> params) throws Exception {
        super.Validate(params);
        int webViewId = (Integer) params.get(0);
        int domElementId = (Integer) params.get(1);        
        Object value = params.get(2);
        String propertyname = (String) params.get(3);
        IUserInterfaceElement webView = spy.GetElementById(webViewId);
        // Outside this branch only the error is logged and nothing is set.
        if (domElementId < 0 && webView != null) {
            // The element's view must be a WebView, or the cast throws ClassCastException.
            RxWebViewWrapper webViewWrapper = WebViewMap.Get((WebView)webView.GetView());
            // A web view with no registered wrapper is skipped without any log entry.
            if (webViewWrapper != null) {
                webViewWrapper.SetValue(domElementId, propertyname, value);
            }

        } else {
            AndroidLog.error(this.GetName() + ": Could not find element!");
        }

        return null;
    }
}
