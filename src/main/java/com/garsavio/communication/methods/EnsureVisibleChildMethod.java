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

public class EnsureVisibleChildMethod extends ValidateableMethod implements IUntypedMethod{
         private ISpy spy;
         
         public EnsureVisibleChildMethod(ISpy spy) {
                  this.spy = spy;
                  this.Contract(Integer.class, Integer.class);
         }
         
         public Object Call(ArrayList<Object> valuesFromAgent) throws Exception {
                  super.Validate(valuesFromAgent); //do not edit this line!
                  
                  // value extraction code
                  int webViewId = (Integer)valuesFromAgent.get(0);
                  int domElementId = (Integer)valuesFromAgent.get(1);
                  
                  IUserInterfaceElement webViewElement = spy.GetElementById(webViewId);
                  if (domElementId >= 0 || webViewElement == null) {
                           AndroidLog.error(GetName() + ": Could not find element!");
                           return  null;
                  }
                  
                  RxWebViewWrapper wrapper = WebViewMap.Get((WebView)webViewElement.GetView());
                  if (wrapper == null) {
                           return  null;
                  }
                  
                  wrapper.EnsureVisible(domElementId);
                  
                  return  null;
         }
}
