/*
 * Runs one named action on an element inside a web view for the agent. Argument 0 is the view's id
 * in the spy tree, 1 is the DOM element id, 2 is the action name, and 3 and 4 are action-specific
 * strings. Call reloads the tree, resolves the view's wrapper through WebViewMap, maps the
 * lower-cased name to a WebAction and hands off to ExecuteAction. An unknown name or a missing
 * wrapper returns null. Exceptions are logged and also end in null, so none reach the caller.
 */
package com.garsavio.communication.methods;

import android.util.Base64;
import android.webkit.WebView;

import com.garsavio.android.ISpy;
import com.garsavio.android.IUserInterfaceElement;
import com.garsavio.android.dom.RxWebViewWrapper;
import com.garsavio.android.dom.WebViewMap;
import com.garsavio.android.util.AndroidLog;
import com.garsavio.communication.ValidateableMethod;
import com.garsavio.interfaces.IUntypedMethod;

import java.util.ArrayList;
import java.util.HashMap;

public class ReplayInvokeActionChildMethod extends ValidateableMethod implements IUntypedMethod {

	private static final int ACTION_NAME_INDEX = 2;
	private static final int STYLE_NAME_INDEX = 3;
	/**
	 * Shares index 3 with STYLE_NAME_INDEX, because no single action reads both.
	 */
	private static final int SCRIPT_PARAM_INDEX = 3;
	private static final int STYLE_VALUE_INDEX = 4;
	private static final int DOM_ELEMENT_ID_INDEX = 1;
	private static final int WEB_VIEW_ID_INDEX = 0;

	private ISpy spy;

	private enum WebAction {
		GET_HTML,
		GET_INNER_HTML,
		EXECUTE_SCRIPT,
		GET_STYLE,
		SET_STYLE,
		PERFORM_CLICK
	}

	/**
	 * Keys are lower case because Call lower-cases the incoming name, so "GetHtml" and "GETHTML"
	 * both match.
	 */
	private HashMap<String, WebAction> webActions = new HashMap<String, WebAction>() {
		{
			put("gethtml", WebAction.GET_HTML);
			put("getinnerhtml", WebAction.GET_INNER_HTML);
			put("executescript", WebAction.EXECUTE_SCRIPT);
			put("getstyle", WebAction.GET_STYLE);
			put("setstyle", WebAction.SET_STYLE);
			put("performclick", WebAction.PERFORM_CLICK);
		}
	};

	public ReplayInvokeActionChildMethod(ISpy spy) {
		this.spy = spy;
	}

	/**
	 * Argument types are checked only by the casts below. A ClassCastException or an out-of-range
	 * index is caught and logged, and null is returned.
	 */
	public Object Call(ArrayList<Object> valuesFromAgent) throws Exception {
      // value extraction code
      
      Object result = null;
      try {
		int domElementId = (Integer) valuesFromAgent.get(DOM_ELEMENT_ID_INDEX);
		int webViewId = (Integer) valuesFromAgent.get(WEB_VIEW_ID_INDEX);
		String actionName = ((String) valuesFromAgent.get(ACTION_NAME_INDEX)).toLowerCase();
		
		spy.LoadTree();  
		
		IUserInterfaceElement webViewElement = spy.GetElementById(webViewId);

		if (domElementId >= 0 || webViewElement == null) {
			AndroidLog.error(GetName() + ": Could not find element!");
			// don't do anything if domElementId is invalid
			return null;
		}

		// get RxWebView corresponding to Web View
		RxWebViewWrapper wrapper = WebViewMap.Get((WebView)webViewElement.GetView());
		if (wrapper == null) {
			return null;
		}

		if (!webActions.containsKey(actionName)) {
			return null;
		}

		WebAction action = webActions.get(actionName);
		result = ExecuteAction(wrapper, domElementId, action, valuesFromAgent);
      } catch (Exception exc) {
    	  AndroidLog.error(exc);
      }
	return result;
}

private Object ExecuteAction(RxWebViewWrapper wrapper, int domElementId, WebAction action, ArrayList<Object> valuesFromAgent) {
	Object result;
	switch (action) {
	case GET_HTML:
		String html = wrapper.GetDocumentHtml();
		// The HTML is sent back Base64 encoded; getBytes uses the platform's default charset.
		result = Base64.encodeToString(html.getBytes(), Base64.DEFAULT);
		break;
	case GET_INNER_HTML:				
		html = wrapper.GetInnerHtml(domElementId);
		result = Base64.encodeToString(html.getBytes(), Base64.DEFAULT);
		break;
	case EXECUTE_SCRIPT:
		String script = (String) valuesFromAgent.get(SCRIPT_PARAM_INDEX);
		result = wrapper.ExecuteScript(script);
		break;
	case GET_STYLE:
		String styleName = (String) valuesFromAgent.get(STYLE_NAME_INDEX);
		result = wrapper.GetStyle(domElementId, styleName);
		break;
	case SET_STYLE:
		styleName = (String) valuesFromAgent.get(STYLE_NAME_INDEX);
		String styleValue = (String) valuesFromAgent.get(STYLE_VALUE_INDEX);
		result = wrapper.SetStyle(domElementId, styleName, styleValue);
		break;
	// After the click is injected, this case falls through into default, so the result is null.
	case PERFORM_CLICK:
		wrapper.InjectClickJS(domElementId);
	default:
		result = null;
		break;
	}
	return result;
}
}
