package com.garsavio.android.dom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.garsavio.android.GarsavioAndroidAutomation;
import com.garsavio.host.MainLooperPump;
import com.garsavio.testing.AgentSession;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * The web child calls from the socket to the script loaded into the web view and back. Robolectric
 * runs no JavaScript: the test answers each script through the page's interface object, as the
 * script library would.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    private AgentSession<WebTestActivity> app;
    private WebTestActivity.LoadedWebView web;
    private RxJavaScriptCallback page;
    private int webId;
    private final Map<String, String> answers = new LinkedHashMap<>();
    private int answered;

    @Before
    public void StartApp() throws Exception {
        app = new AgentSession<>(WebTestActivity.class);
        web = app.activity.web;
        webId = app.Find(WebTestActivity.LoadedWebView.class.getName(), null).getInt("Id");
        page = (RxJavaScriptCallback) shadowOf(web).getJavascriptInterface("garsavio");
        answers.put("typeof rxcaReturnToAndroidCallback", "true");
    }

    @After
    public void StopApp() throws Exception {
        app.close();
    }

    /**
     * Runs the call while the page answers each script that it knows.
     */
    private Object Run(Callable<Object> call) throws Exception {
        FutureTask<Object> task = new FutureTask<>(call);
        new Thread(task).start();
        answered = web.loaded.size();
        assertTrue(MainLooperPump.Until(() -> {
            while (answered < web.loaded.size()) {
                String script = web.loaded.get(answered);
                for (Map.Entry<String, String> answer : answers.entrySet())
                    if (script.contains(answer.getKey()))
                        page.ReturnResult(answer.getValue());
                answered++;
            }
            return task.isDone();
        }, 30000));
        return task.get();
    }

    /**
     * Waits until the agent has loaded its DOM fetch into the page, which also injects the page's
     * event handlers.
     */
    private void PageReady() throws Exception {
        Run(() -> {
            while (web.loaded.stream().noneMatch(script -> script.contains("window.garsavio.RxPostDom(rxcGetFull())")))
                Thread.sleep(50);
            return null;
        });
    }

    private Object Result(String method, Object... params) throws Exception {
        return Run(() -> app.client.Result(method, params));
    }

    private boolean Loaded(String script) {
        return web.loaded.contains(script);
    }

    @Test
    @Config(qualifiers = "xxhdpi") // a 168 px action bar is no keyboard
    public void WebTestingIsJoinedAndTheDomShows() throws Exception {
        assertTrue(WebViewMap.IsWebTestingEnabled());
        web.requestLayout();
        app.Pump(100);
        assertFalse(GarsavioAndroidAutomation.IsKeyboardShown());
        PageReady();
        page.RxPostDom("{\"tag\":\"HTML\",\"RxId\":-101}");
        JSONObject props = (JSONObject) app.Result("GetProperties", webId, false);
        assertEquals("{\"tag\":\"HTML\",\"RxId\":-101}", props.getString("RxDom"));
    }

    @Test
    public void TheLibraryDefinesEveryFunctionItIsCalledWith() throws Exception {
        String library = AutomationScripts.getGetFullScript();
        for (java.lang.reflect.Field f : ScriptBuilder.RxFunction.class.getFields())
            assertTrue(f.get(null).toString(), library.contains("function " + f.get(null) + "("));
        assertFalse(library.contains("window.ranorex"));
    }

    @Test
    public void InvokeActionChildRunsEachActionsScript() throws Exception {
        answers.put("rxcGetHtml()", "<html><body>Hi</body></html>");
        answers.put("rxcGetInnerHtml(-102)", "<b>inner</b>");
        answers.put("rxcCall(", "2");
        answers.put("rxcGetStyle(-102, 'color')", "rgb(255, 0, 0)");
        answers.put("rxcSetStyle(-102, 'color', 'blue')", "blue");

        String html = (String) Result("ReplayInvokeActionChild", webId, -102, "gethtml");
        assertTrue(Loaded("javascript: window.garsavio.ReturnResult(rxcGetHtml()+'');"));
        assertEquals("<html><body>Hi</body></html>", new String(Base64.getMimeDecoder().decode(html), StandardCharsets.UTF_8));
        String inner = (String) Result("ReplayInvokeActionChild", webId, -102, "GetInnerHtml");
        assertEquals("<b>inner</b>", new String(Base64.getMimeDecoder().decode(inner), StandardCharsets.UTF_8));
        assertEquals("2", Result("ReplayInvokeActionChild", webId, -102, "executescript", "return 1+1;"));
        assertTrue(Loaded("javascript: window.garsavio.ReturnResult(rxcCall((function(){return 1+1;}))+'');"));
        assertEquals("rgb(255, 0, 0)", Result("ReplayInvokeActionChild", webId, -102, "getstyle", "color"));
        assertEquals("blue", Result("ReplayInvokeActionChild", webId, -102, "setstyle", "color", "blue"));
        answers.put("rxcSetStyle(-102, 'font-family', '\\'Open Sans\\'')", "'Open Sans'");
        assertEquals("'Open Sans'", Result("ReplayInvokeActionChild", webId, -102, "setstyle", "font-family", "'Open Sans'"));
        assertEquals(JSONObject.NULL, Result("ReplayInvokeActionChild", webId, -102, "performclick"));
        assertTrue(MainLooperPump.Until(() -> Loaded("javascript: window.garsavio.ReturnVoid(rxcClick(-102)+'');"), 3000));
        assertEquals(JSONObject.NULL, Result("ReplayInvokeActionChild", webId, 5, "gethtml"));
    }

    @Test
    public void ChildCallsReachThePageAfterTheWebViewMoved() throws Exception {
        // Focus and layout change a device's web view's text; Robolectric's takes neither, a move
        // changes its bounds.
        web.offsetTopAndBottom(50);
        answers.put("rxcGetHtml()", "<p>after</p>");
        String html = (String) Result("ReplayInvokeActionChild", webId, -102, "gethtml");
        assertEquals("<p>after</p>", new String(Base64.getMimeDecoder().decode(html), StandardCharsets.UTF_8));
    }

    @Test
    public void ClickChildTouchesTheElementsPoint() throws Exception {
        answers.put("rxcGetElementRect(-103)", "10;20;110;45");
        int[] location = new int[2];
        web.getLocationOnScreen(location);
        Result("ReplayClickChild", webId, -103, "Center", false);
        assertTrue(Loaded("javascript:rxcaReturnToAndroidCallback(rxcGetElementRect(-103));"));
        assertTrue(MainLooperPump.Until(() -> app.activity.touches.size() >= 2, 3000));
        assertEquals("ACTION_DOWN " + (location[0] + 60) + "," + (location[1] + 32), app.activity.touches.get(0));
    }

    @Test
    public void TheDomFetchResumesAfterAClickWhoseElementThePageDoesNotAnswer() throws Exception {
        RxWebViewWrapper wrapper = WebViewMap.Get(web);
        assertTrue(((JSONObject) Run(() -> app.client.Call("ReplayClickChild", webId, -111, "Center", false))).has("Error"));
        assertTrue(MainLooperPump.Until(() -> !wrapper.isFetchPaused(), 10000));
    }

    @Test
    public void APauseWhileTheDomFetchWaitsToResumeKeepsItPaused() throws Exception {
        RxWebViewWrapper wrapper = WebViewMap.Get(web);
        java.lang.reflect.Field field = RxWebViewWrapper.class.getDeclaredField("domFetchTask");
        field.setAccessible(true);
        RxWebViewWrapper.FetchDomTask fetch = (RxWebViewWrapper.FetchDomTask) field.get(wrapper);
        wrapper.ResumeDelayed(3000);
        assertTrue(MainLooperPump.Until(() -> fetch.delayTime < 3000, 10000));
        wrapper.Pause();
        assertTrue(MainLooperPump.Until(() -> fetch.delayTime <= 0, 10000));
        app.Pump(500);
        assertTrue(wrapper.isFetchPaused());
    }

    @Test
    public void SetValueChildSetsTheAttribute() throws Exception {
        answers.put("rxcGetElementRect(-104)", "0;0;50;20");
        Result("ReplaySetValueChild", webId, -104, "it's", "value");
        assertTrue(MainLooperPump.Until(() -> Loaded("javascript:rxcSetElementAttribute(-104,'value','it\\'s');"), 3000));
    }

    @Test
    public void HighlightChildHighlightsThenRemovesIt() throws Exception {
        answers.put("rxcGetElementRect(-105)", "0;0;50;20");
        Result("HighlightChild", webId, -105, 300);
        assertTrue(MainLooperPump.Until(() -> Loaded("javascript:rxcUnHighlightAll();"), 5000));
        assertTrue(web.loaded.indexOf("javascript:rxcHighlightElement(-105);") < web.loaded.indexOf("javascript:rxcUnHighlightAll();"));
    }

    @Test
    public void EnsureVisibleChildScrollsToTheElement() throws Exception {
        answers.put("rxcGetElementRect(-106)", "0;2000;50;2020");
        Result("EnsureVisibleChild", webId, -106);
        assertTrue(web.getScrollY() > 0);
    }

    @Test
    public void WebClicksAndKeyUpsAreRecorded() throws Exception {
        PageReady();
        page.OnClickEvent("-107");
        JSONObject click = app.NextEvent(5000);
        assertEquals("EventClick", click.getString("Event"));
        assertEquals(-107, click.getInt("Element"));

        page.OnKeyEvent("-108;a");
        page.OnKeyEvent("-108;ab");
        JSONObject value = app.NextEvent(5000);
        assertEquals("EventSetValue", value.getString("Event"));
        assertEquals(-108, value.getInt("Element"));
        assertEquals("value", value.getString("Attribute"));
        assertEquals("ab", value.getString("Value"));

        page.OnKeyEvent("-109;a;b");
        assertEquals("a;b", app.NextEvent(5000).getString("Value"));
        page.OnKeyEvent("-110;");
        JSONObject cleared = app.NextEvent(5000);
        assertEquals(-110, cleared.getInt("Element"));
        assertEquals("", cleared.getString("Value"));
    }
}
