/*
 * Receives calls from page JavaScript and hands them back to Java; the wrapper registers it on the
 * WebView under the name "garsavio". ReturnResult and ReturnVoid store a message in result, which
 * the wrapper's synchronous calls poll after Reset. RxPostDom stores a page snapshot in the
 * wrapper's DOM model and stamps lastFetchTime. The click and key callbacks pause the wrapper's
 * background DOM fetch, schedule its resume two seconds later, and pass the events to the
 * recorder, with key values going through the aggregator.
 */
package com.garsavio.android.dom;

import android.webkit.JavascriptInterface;

import com.garsavio.android.GarsavioAndroidAutomation;
import com.garsavio.android.events.ClickEvent;
import com.garsavio.android.events.SetValueEvent;
import com.garsavio.communication.EventAggregator;
import com.garsavio.util.GarsavioLog;

/**
 * Class containing WebView callback events. This class has to be attached to the WebView as
 * JavaScript interface. In the JavaScript code we can call the method of this class.
 * 
 * 
 * 
 */
public class RxJavaScriptCallback {

	RxWebViewWrapper wrapper;
	/**
	 * Volatile because the JavaScript callbacks write it on another thread while CallSync polls
	 * it; null means no answer has arrived since the last Reset.
	 */
	volatile String result = null;
	EventAggregator aggregator = new EventAggregator();
	int lastEventId = 0;
	long lastFetchTime = 0;
	public void setView(RxWebViewWrapper view) {
		this.wrapper = view;

	}

	@JavascriptInterface
	public void ReturnResult(String message) {
		
		result = message;
	}

	/**
	 * End of a script that returns nothing.
	 */
	@JavascriptInterface
	public void ReturnVoid(String message) {
		result = message;
	}

	@JavascriptInterface
	public void OnClickEvent(String eventInfo) {
		try {
			aggregator.SendNow();
			wrapper.Pause();
			wrapper.ResumeDelayed(2000);
			System.out.println("DOM EVENT: "+eventInfo);
			
			GarsavioAndroidAutomation.GetRecorder().EnqueueEvent(new ClickEvent(
					Integer.parseInt(eventInfo)));
			
		} catch (Exception exc) {
			GarsavioLog.error(exc);
		}

	}

	private void Enqueue(SetValueEvent setValueEvent) {
		aggregator.Enqueue(setValueEvent, 1000, GarsavioAndroidAutomation.GetRecorder());
	}

	@JavascriptInterface
	public void OnKeyEvent(String eventInfo) {
		try {
			wrapper.Pause();
			wrapper.ResumeDelayed(2000);
			System.out.println("DOM EVENT: "+eventInfo);
			// Expects "id;value"; the split limit of 2 keeps any further semicolons in the value,
			// e.g. "7;a;b" gives id 7 and value "a;b".
			String[] parts = eventInfo.split(";", 2);
			int rxId = Integer.parseInt(parts[0]);
			// SendNow runs only when the key event names a different id than the previous one,
			// before the new element's value is queued.
			if(rxId!=lastEventId) {
				aggregator.SendNow();
				lastEventId  = rxId;
			}
			
			String value = parts[1];
			SetValueEvent e = new SetValueEvent(rxId, "value", value);
			Enqueue(e);
			
		} catch (Exception exc) {
			GarsavioLog.error(exc);
		}
	}
	
	@JavascriptInterface
	public void RxPostDom(String dom)
    {
		wrapper.SetDom(dom);
		long time= System.currentTimeMillis();
        lastFetchTime=time ;
    }
	
	@JavascriptInterface
	public void OnDomSubtreeModified() {
	}

	void Reset() {
		result = null;
		
	}

	boolean HasResult() {
		return result!=null;
	}

	String GetResult() {
		
		return result;
	}

	long GetLastFetchTime() {
		return lastFetchTime;
	}
	
}
