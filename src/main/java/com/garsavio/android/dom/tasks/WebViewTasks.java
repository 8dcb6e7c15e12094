/*
 * Reads WebView state (load progress, scale, URL) and requests focus by wrapping each call in a
 * small TaskWithDoneSignal subclass that goes to TaskWithDoneSignal.CallSync together with the
 * view. Each run stores its value in a field and calls SignalDone, and the static method reads
 * that field after CallSync returns. Element highlighting instead goes through an IScriptExecutor
 * on its own daemon thread, so the caller never waits out the highlight duration.
 */
package com.garsavio.android.dom.tasks;

import android.webkit.WebView;

import com.garsavio.android.dom.AutomationScripts;
import com.garsavio.util.TaskWithDoneSignal;
import com.garsavio.util.Threading;

public class WebViewTasks {
	
	/**
	 * CallOneWay takes only a script and returns nothing, while CallSync also takes an element id
	 * and returns a string.
	 */
	public interface IScriptExecutor
	{
		void CallOneWay(String script);
		String CallSync(String elementId, String script);
	}
		
	public static int GetProgress(WebView v) {
		GetProgressTask t = new GetProgressTask(v);
		TaskWithDoneSignal.CallSync(v, t);
		// If run has not executed by the time CallSync returns, the getter gives the field's
		// initial value: 0 here, 1 for the scale and null for the URL.
		return t.getProgress();
	}
	
	public static float GetScale(WebView v) {
		GetScaleTask t = new GetScaleTask(v);
		TaskWithDoneSignal.CallSync(v, t);
		return t.GetScale();
	}
	
	public static String GetUrl(WebView v) {
		GetUrlTask t = new GetUrlTask(v);
		TaskWithDoneSignal.CallSync(v, t);
		return t.GetUrl();
	}
	
	public static void RequestFocus(WebView v) {
		SetFocusTask t = new WebViewTasks.SetFocusTask(v);
		TaskWithDoneSignal.CallSync(v, t);
	}
	
	public static void HilightElement(IScriptExecutor se, int tid, int msec) {
		HighlightElementTask t = new HighlightElementTask(se, tid, msec);
		Thread thread = new Thread(t);
		// A daemon thread does not keep the process alive, so a pending highlight never blocks
		// shutdown.
		thread.setDaemon(true);
		thread.start();
	}
	
	private static class GetProgressTask extends TaskWithDoneSignal implements Runnable {
		WebView view;
		protected GetProgressTask(WebView v) {
			this.view = v;
		}
		
		int p = 0;
		@Override
		public void run() {
			p = view.getProgress();
			SignalDone();			
		}	
		public int getProgress() {
			return p;
		}
	}
	
	private static class SetFocusTask extends TaskWithDoneSignal implements Runnable {
		WebView view;
		protected SetFocusTask(WebView v) {
			this.view = v;
		}
		
		public void run() {
			view.requestFocus();
			SignalDone();			
		}		
	}
	
	private static class GetUrlTask extends TaskWithDoneSignal implements Runnable {
		WebView view;
		public GetUrlTask(WebView v) {
			view = v;
		}
		
		String url = null;
		@Override
		public void run() {
			url = view.getUrl();
			SignalDone();			
		}	
		public String GetUrl() {
			return url;
		}
	}
	
	private static class GetScaleTask extends TaskWithDoneSignal implements Runnable {
		WebView view;
		public GetScaleTask(WebView v) {
			view = v;
		}
		
		float scale = 1;
		@Override
		public void run() {
			scale = view.getScale();
			SignalDone();			
		}	
		public float GetScale() {
			return scale;
		}
	}
	
	/**
	 * Unlike the other tasks this one is public and exposes its results as public fields, so
	 * outside callers schedule it themselves and read scrollX and scrollY once it has run.
	 */
	public static class GetScrollInfoTask extends TaskWithDoneSignal implements Runnable {
		WebView view;
		public GetScrollInfoTask(WebView v) {
			view = v;
		}
		
		public int scrollX;
		public int scrollY;
		
		@Override
		public void run() {
			scrollX = view.getScrollX();
			scrollY = view.getScrollY();		
			SignalDone();			
		}	
	}
	
	private static class HighlightElementTask implements Runnable {
		int elementId = 0;
		int timeout = 0;
		IScriptExecutor se;
		public HighlightElementTask(IScriptExecutor se, int tid, int msec) {
			this.se = se;
			elementId = tid;
			timeout = msec;
		}
		
		@Override
		public void run() {
			// Both scripts are sent one-way, with a pause of timeout milliseconds between them, so
			// nothing is reported back to the thread that started the highlight.
			se.CallOneWay(AutomationScripts.getHighlightElementScript(elementId));
			Threading.TrySleep(timeout);
			se.CallOneWay(AutomationScripts.getUnHighlightAllScript());			
		}		
	}
}
