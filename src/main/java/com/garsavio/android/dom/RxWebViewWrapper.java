/*
 * Wraps one WebView for automation. Scripts run by posting their text to view.loadUrl on the
 * view's thread, and view reads and scrolls run there through SyncTask subclasses that the caller
 * polls until Done. A daemon FetchDomTask loop asks the page for its full DOM about every two
 * seconds once loading reaches 100 and no keyboard shows; the page posts it back through RxPostDom
 * into the DomModel. ClickOn, SetValue and HighlightElement pause that loop first and schedule a
 * delayed resume in finally.
 */
package com.garsavio.android.dom;

import android.hooks.AndroidHook;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garsavio.android.IUserInterfaceElement;
import com.garsavio.android.GarsavioAndroidAutomation;
import com.garsavio.android.util.Keyboard;
import com.garsavio.android.util.UIRect;
import com.garsavio.util.GarsavioLog;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Proxy class on WebView. It is able to execute functions on the WebView thread
 * synchronously (SyncTask handles this).
 * 
 * 
 */
public class RxWebViewWrapper {

	private WebView view = null;
	private RxJavaScriptCallback interfaceObject = new RxJavaScriptCallback();
	private DomModel dom = new DomModel();
	private FetchDomTask domFetchTask = new FetchDomTask();
	/**
	 * Serializes CallSync callers, since all of them read the same result slot in the callback
	 * object.
	 */
	private final Object syncCallLock = new Object();
	private final int resumeDelay = 3000;
	/**
	 * Milliseconds CallSync waits for a script answer before returning whatever result holds,
	 * which is null if none arrived.
	 */
	private final int timeout = 5000;

	public RxWebViewWrapper(WebView view) {
		Init(view);
	}

	public DomModel GetDomModel() {
		return dom;
	}
	
	public void SetDom(String dom){
		this.dom.setDom(dom);
	}
	
	public boolean isFetchPaused(){
		return (domFetchTask.resumeDelayed || domFetchTask.onHold);
	}
	
	private void Init(WebView view) {
		this.view = view;
		WebSettings webSettings = view.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setAppCacheEnabled(false);
		webSettings.setDomStorageEnabled(true);
		webSettings.setSaveFormData(false);

		
		// The same name is registered again in LoadUrlTask before every script load.
		view.addJavascriptInterface(interfaceObject, "garsavio");
		view.clearCache(true);
		view.setWebViewClient(new WebViewClient() {
			// Navigation inside the page pauses DOM fetching; onPageFinished schedules the resume
			// 500 ms later, so no snapshot is requested while the new page loads.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
					domFetchTask.Pause();
					view.loadUrl(url);
				return true;
			}
                        
                        public void onPageFinished(WebView view, String url){  
		            super.onPageFinished(view, url);  
                            System.out.println(url);
                            ResumeDelayed(500);
                        }    

                        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                            return false;
                        }  

                        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                            //do nothing
                        }  
		});

		// The reload comes after the interface and the client are installed, so the first page
		// load already sees the callback object and the finish hook.
		view.reload();
		StartDomFetchThread();
		Keyboard.Init();
	}
	
	public void TearDown(){
		domFetchTask.running = false;
	}

	public void Pause(){
		domFetchTask.Pause();
	}
	
	public void ResumeDelayed(int time){
		domFetchTask.ResumeDelayed(time);
	}
	
	public void GenerateIds()
	{
		CallOneWay(AutomationScripts.getGenerateIdsScript());
	}
	
	private String GetFull() {
		return CallSync(AutomationScripts.getGetFullScript());
		
	}
	
	private void GetFullAsync() {
		String result = CallSync(AutomationScripts.getTestScriptExistSript());
		boolean attachFullScript = true;
		// The page is asked first whether its helper script already exists; when it answers
		// "true", the async fetch script is built with attachFullScript false.
		if("true".equals(result)){
			attachFullScript = false;
		}
		
		CallOneWay(AutomationScripts.getGetFullAsyncScript(attachFullScript));
		
	}

	private void CallOneWay(String script) {
		interfaceObject.setView(this);
		interfaceObject.Reset();
		// Posted rather than run directly so loadUrl runs on the view's thread; this call returns
		// at once and does not wait for an answer.
		view.post(new LoadUrlTask(view, script));
		
	}

	/**
	 * Executes a JavaScript routine synchronously on the WebView and returns
	 * with the result.
	 * 
	 * @param script
	 * @return
	 */
	private String CallSync(String script) {
		synchronized (syncCallLock) {

			final long startTime = System.currentTimeMillis();
			long currentTime = startTime;
			interfaceObject.setView(this);
			interfaceObject.Reset();
			view.post(new LoadUrlTask(view, script));
			// Polls every 2 ms until the page calls ReturnResult or ReturnVoid or 5000 ms pass; a
			// null return means no answer arrived in time.
			while ((!interfaceObject.HasResult() ) && (currentTime-startTime <timeout)) {
				TrySleep(2);
				currentTime = System.currentTimeMillis();
			}
			System.out.println("SYNC CALL "+(currentTime-startTime)+"ms");
			return interfaceObject.GetResult();

		}

	}

	private void TrySleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}

	public UIRect GetElementRect(int rxId) {
		final String delimiter = ";";
		// The script answers "left;top;right;bottom" in unscaled units, and the edges become width
		// and height, e.g. "10;20;110;70" gives origin 10,20 and size 100x50.
		String[] parts = CallSync(AutomationScripts.getElementRectScript(rxId)).split(
				delimiter);

		float elementLeft = Float.parseFloat(parts[0]);
		float elementTop = Float.parseFloat(parts[1]);
		float elementRight = Float.parseFloat(parts[2]);
		float elementBottom = Float.parseFloat(parts[3]);

		return new UIRect(elementLeft, elementTop, elementRight - elementLeft,
				elementBottom - elementTop);

	}
	
	public UIRect GetWebViewRect(){
		// Uses the element map's screen rectangle when the view is known there, otherwise a
		// rectangle at 0,0 the size of the view.
		IUserInterfaceElement element = GarsavioAndroidAutomation.GetElementMap().FindElement(view);
		if(element!=null){
			return element.GetScreenRect();
		}
		return new UIRect(0, 0, view.getWidth(), view.getHeight());
	}
	
	public int GetProgress() {
		
		// The caller blocks in WaitUntilDone until the posted task runs, so this must not be
		// called on the view's own thread, or the task never runs.
		GetProgressTask t = new GetProgressTask();
		view.post(t);
		t.WaitUntilDone();
		return t.GetProgress();
		
	}
	
	public float GetScale() {
		GetScaleTask getScaleTask = new GetScaleTask();
		view.post(getScaleTask);
		getScaleTask.WaitUntilDone();
		return getScaleTask.GetScale();

	}
	
	public void SetFocus() {
		SetFocusTask setFocusTask = new SetFocusTask();
		view.post(setFocusTask);
		setFocusTask.WaitUntilDone();
	}
	
	public void Scroll(int x, int y, boolean useScrollBy){
		// The task is always built with scrollBy true, so x and y are deltas added to the current
		// scroll position.
		ScrollViewTask scrolltask = new ScrollViewTask(x, y, true);
		view.post(scrolltask);
		scrolltask.WaitUntilDone();
	}
	
	public void EnsureVisible(int id){
		float webViewScaleFactor = GetScale();
		UIRect elementRect = GetElementRect(id);
		// Element coordinates are multiplied by the view's zoom so they are in the same pixels as
		// the view's size.
		elementRect.scale(webViewScaleFactor);

		UIRect containerRect = GetWebViewRect();
		UIRect containerRectTranslated = new UIRect(0, 0, containerRect.width, containerRect.height);
		// Only a 10x10 box around the element's center has to become visible, so a large element
		// need not fit entirely.
		elementRect = Geometry.GetBoundingBox(elementRect, "Center");
		
		int scrollInfo[] = Geometry.CalculateEnsureVisibleScrollPixels(containerRectTranslated, elementRect, true);
		// ClipBorder trims each delta so the current scroll plus the delta does not go below 0,
		// e.g. scrollY 30 with delta -50 becomes -30.
		scrollInfo = Geometry.ClipBorder(scrollInfo, view.getScrollX(), view.getScrollY());
		Scroll(scrollInfo[0],scrollInfo[1],true);
		
	}
	
	public void ClickOn(int id, String location){
		// Waits for the load, clears the snapshot and pauses fetching before reading positions;
		// finally schedules the resume after resumeDelay, 3000 ms.
		WaitUntilPageLoaded();
		GetDomModel().invalitate();
		Pause();
		try {
			float webViewScaleFactor = GetScale();
			UIRect elementRect = GetElementRect(id);
			elementRect.scale(webViewScaleFactor);

			UIRect containerRect = GetWebViewRect();
			UIRect ct = new UIRect(0,0,containerRect.width,containerRect.height);
			elementRect = Geometry.GetBoundingBox(elementRect, location);
		
			int scrollInfo[] = Geometry.CalculateEnsureVisibleScrollPixels(ct, elementRect, true);
			scrollInfo = Geometry.ClipBorder(scrollInfo, view.getScrollX(), view.getScrollY());
			Scroll(scrollInfo[0],scrollInfo[1],true);
		
			elementRect = GetElementRect(id);
			elementRect.scale(webViewScaleFactor);
		
			int[] clickInfo = Geometry.GetPoint(elementRect, location);
		
			// Adds the view's screen origin to turn the view-relative point into the screen point
			// given to injectClick.
			int x = ((int) containerRect.left + clickInfo[0]);
			int y = ((int) containerRect.top + clickInfo[1]);
			System.out.println("CLICK ON "+x+"/"+y);
			AndroidHook.injectClick(x, y);
		
		} finally {
			ResumeDelayed(resumeDelay);
		}
	}
	
	/**
	 * The whole page's HTML.
	 */
	public String GetDocumentHtml() {
		return CallSync(ScriptBuilder.Return().Function(ScriptBuilder.RxFunction.getHtml).toString());
	}

	public String GetInnerHtml(int domElementId) {
		return CallSync(ScriptBuilder.Return().Function(ScriptBuilder.RxFunction.getInnerHtml, domElementId).toString());
	}

	/**
	 * Runs the statements in the page and returns what they return, as text.
	 */
	public String ExecuteScript(String script) {
		return CallSync(ScriptBuilder.Return().Value(ScriptBuilder.RxFunction.executeScript + "(" + ScriptBuilder.AnonymousFunction(script) + ")").toString());
	}

	public String GetStyle(int domElementId, String styleName) {
		return CallSync(ScriptBuilder.Return().Function(ScriptBuilder.RxFunction.getStyle, domElementId, styleName).toString());
	}

	/**
	 * Returns the style's value after setting it.
	 */
	public String SetStyle(int domElementId, String styleName, String styleValue) {
		return CallSync(ScriptBuilder.Return().Function(ScriptBuilder.RxFunction.setStyle, domElementId, styleName, styleValue).toString());
	}

	/**
	 * Clicks the element from inside the page, without a touch.
	 */
	public void InjectClickJS(int domElementId) {
		CallOneWay(ScriptBuilder.Void().Function(ScriptBuilder.RxFunction.click, domElementId).toString());
	}

	public void SetValue(int domElementId, String propertyname, Object value){
		try {
			WaitUntilPageLoaded();
			GetDomModel().invalitate();
			Pause();
			//Scroll such that the element can be clicked
			EnsureVisible(domElementId);
			// A null value throws here; the catch logs it and no script is sent.
			String objString = value.toString();
			CallOneWay(
					AutomationScripts.getSetValueScript(domElementId, propertyname, objString));
		}catch(Exception exc){
			GarsavioLog.error(exc);
		}
		finally{
			ResumeDelayed(resumeDelay);
		}
		
	}

	private void StartDomFetchThread() {
		Thread t = new Thread(domFetchTask);
		t.setDaemon(true);
		t.start();
	}

	public void HighlightElement(int domElementId,int timeout) {
		try {
			Pause();
			EnsureVisible(domElementId);
			// The highlight runs on its own daemon thread because it sleeps for timeout ms before
			// the unhighlight script, so this call returns at once.
			HighlightElementTask task = new HighlightElementTask(domElementId,timeout);
			Thread t = new Thread(task);
			t.setDaemon(true);
			t.start();
		}catch(Exception exc){
			GarsavioLog.error(exc);
		}
		finally{
			ResumeDelayed(resumeDelay);
		}

	}

	private void WaitUntilFetch() {
		if(!domFetchTask.running){
			return;
		}
		long t = interfaceObject.GetLastFetchTime();
		// Returns at once when no snapshot has been posted yet or the last one is under a second
		// old; otherwise waits up to 3000 ms for the next RxPostDom.
		if(t==0 || System.currentTimeMillis()-t<1000){
			return;
		}
		
		final int timeout = 3000;
		int timeCounter = 0;
		
		
		while(t==interfaceObject.GetLastFetchTime() && (timeCounter<timeout)){
			
			try {
				Thread.sleep(50);
				timeCounter+=50;
			} catch (InterruptedException ex) {
				Logger.getLogger(RxWebViewWrapper.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
		
	}
	
	private void WaitUntilPageLoaded() {
		int progress = GetProgress();
		
		while(progress!=100){
			TrySleep(200);
			progress = GetProgress();
		}
		
	}

	public class SyncTask {
		volatile boolean done = false;

		public void WaitUntilDone() {
			while (!done) {
				TrySleep(50);
			}
		}

		public void Done() {
			done = true;
		}
		protected void TrySleep(int time) {
			try{
				Thread.sleep(time);
			}catch(Exception exc){}
		}
	}

	public class GetProgressTask extends SyncTask implements Runnable {
		int progress = 0;

		public void run() {
			progress = view.getProgress();
			Done();
		}

		public int GetProgress() {
			return progress;
		}
	}
	
	public class HighlightElementTask implements Runnable{
		int elementId=0;
		int timeout=0;
		public HighlightElementTask(int elementId, int timeout){
			this.elementId=elementId;
			this.timeout=timeout;
		}

		@Override
		public void run() {
			
			CallOneWay(AutomationScripts.getHighlightElementScript(elementId));
			try {
			    Thread.sleep(timeout);
			} catch(InterruptedException ex) {}
			CallOneWay(AutomationScripts.getUnHighlightAllScript());
		}
	}

	public class LoadUrlTask implements Runnable {
		String content;
		WebView view;
		public boolean done = false;

		public LoadUrlTask(WebView view,String content) {
			this.content = content;
			this.view = view;
		}

		public void run() {
			
			view.addJavascriptInterface(interfaceObject, "garsavio");
			
			view.loadUrl(content);

			done = true;

		}
	}

	public class FetchDomTask implements Runnable {
		public volatile boolean running = true;
		volatile boolean onHold = false;
		volatile boolean resumeDelayed = false;
		volatile int delayTime = 0;
		@Override
		public void run() {
			while (running) {
				try{
					// A delayed resume counts down in 1000 ms steps, e.g. delayTime 2500 sleeps
					// three times and ends at -500, which is then reset to 0.
					if(resumeDelayed){
						while(delayTime>0){
							Thread.sleep(1000);
							delayTime-=1000;
						}
						delayTime = 0;
						// A pause while it slept cleared resumeDelayed and keeps the fetch on hold.
						if(resumeDelayed){
							resumeDelayed = false;
							Resume();
						}
					}
					int progress = GetProgress();
					boolean keyboardShown = GarsavioAndroidAutomation.IsKeyboardShown();
					if(!keyboardShown){
						TrySleep(500);
						keyboardShown = GarsavioAndroidAutomation.IsKeyboardShown();
					}
					// A fetch is requested only when loading is complete, no keyboard shows and no
					// pause is in force; exceptions are swallowed so the loop runs until TearDown
					// clears running.
					if(progress==100 && !keyboardShown){
						if(!onHold){
							GetFullAsync();
						}

					}
					TrySleep(2000);
				}catch(Exception exc){}
			}
		}
		
		private void Pause(){
			this.onHold = true;
			// Clearing resumeDelayed cancels a pending delayed resume, so the loop stays on hold
			// until another ResumeDelayed.
			resumeDelayed = false;
		}
		
		private void Resume(){
			onHold = false;
		}
		
		private void ResumeDelayed(int time){
			resumeDelayed=true;
			// Delays add up and are capped at 4000 ms, e.g. ResumeDelayed(3000) twice gives 4000,
			// not 6000.
			delayTime+=time;
			delayTime = Math.min(delayTime, 4000);
		}
	}

	public class GetScaleTask extends SyncTask implements Runnable {
		float scale = 1;

		public void run() {
			scale = view.getScale();
			Done();
		}

		public float GetScale() {
			return scale;
		}
	}
	
	public class SetFocusTask extends SyncTask implements Runnable {
		public SetFocusTask() {
		}

		public void run() {
			view.requestFocus();
			Done();
		}
	}
	
	public class ScrollViewTask extends SyncTask implements Runnable {
		int x, y;
		boolean scrollBy = false;

		public ScrollViewTask(int x, int y, boolean scrollBy) {
			this.x=x;
			this.y=y;
			this.scrollBy = scrollBy;
		}

		public void run() {
			// A zero delta finishes at once; otherwise the task sleeps 500 ms on the view's thread
			// before Done, so the caller returns only after that wait.
			if(x==0 && y==0){
				Done();
			}else{
				if(!scrollBy){
					view.scrollTo(x, y);
				}else{
					view.scrollBy(x, y);
				}
				view.requestFocus();
				TrySleep(500);
				Done();
			}
			
		}
	}
}
