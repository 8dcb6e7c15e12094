/*
 * For a WebView with a wrapper registered in WebViewMap, adds its DOM model under RxDom; other
 * views, and WebViews without a wrapper, yield an empty set.
 */
package com.garsavio.android.ui;

import android.view.View;
import android.webkit.WebView;

import com.garsavio.android.dom.RxWebViewWrapper;
import com.garsavio.android.dom.WebViewMap;

import java.util.Properties;

public class WebViewAdapter implements IPropertiesAdapter {

	@Override
	public Properties Read(View view) {
		Properties properties = new Properties();
		if(view instanceof WebView){
			WebView web = (WebView) view;
			RxWebViewWrapper wrapper = WebViewMap.Get(web);
			if(wrapper != null){
				properties.put("RxDom", wrapper.GetDomModel().getDom());
			}
		}
		return properties;
	}

}
