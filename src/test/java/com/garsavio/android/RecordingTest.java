package com.garsavio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.garsavio.android.watcher.AutomationEvents;
import com.garsavio.example.ExampleActivity;
import com.garsavio.host.MainLooperPump;
import com.garsavio.testing.AgentSession;
import com.garsavio.testing.ProtocolClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowUiAutomation;

import java.util.ArrayList;
import java.util.List;

/**
 * What a user does in the example app reaches the connected client as events. The input is
 * injected into the app's windows, as the device's input system delivers it.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    private AgentSession<ExampleActivity> app;

    @Before
    public void StartApp() throws Exception {
        app = new AgentSession<>(ExampleActivity.class);
        app.Result("StartupHandshake");
        app.Pump(700);
    }

    @After
    public void StopApp() throws Exception {
        app.close();
    }

    private void Touch(int action, View view, int dx) {
        Touch(action, view, dx, 0);
    }

    private void Touch(int action, View view, int dx, int dy) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        long now = SystemClock.uptimeMillis();
        ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(now, now, action,
                location[0] + view.getWidth() / 2f + dx, location[1] + view.getHeight() / 2f + dy, 0));
    }

    private void Tap(View view, long holdMillis) {
        Touch(MotionEvent.ACTION_DOWN, view, 0);
        app.Pump(holdMillis);
        Touch(MotionEvent.ACTION_UP, view, 0);
    }

    private void Key(int keyCode) {
        ShadowUiAutomation.injectInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        ShadowUiAutomation.injectInputEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /**
     * The next event of that kind, skipping others; null when none comes.
     */
    private JSONObject Next(String event) throws Exception {
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            JSONObject e = app.NextEvent(500);
            if (e != null && event.equals(e.optString("Event")))
                return e;
        }
        return null;
    }

    @Test
    public void TapsAndLongPressesAreClicks() throws Exception {
        int button = app.Find("android.widget.Button", "Press").getInt("Id");
        Tap(app.activity.button, 50);
        JSONObject click = Next("EventClick");
        assertNotNull(click);
        assertEquals(button, click.getInt("Element"));
        assertEquals("Center", click.getString("Location"));
        assertFalse(click.getBoolean("IsLongClick"));
        assertTrue(click.has("Screenshot"));
        assertTrue(click.getJSONArray("Tree").length() > 5);
        assertEquals(1, app.activity.clicks);

        Tap(app.activity.button, 1200);
        JSONObject longClick = Next("EventClick");
        assertTrue(longClick.getBoolean("IsLongClick"));
        assertEquals(1, app.activity.longClicks);

        int pad = app.Find("android.view.View", null).getInt("Id");
        Touch(MotionEvent.ACTION_DOWN, app.activity.pad, 20);
        Touch(MotionEvent.ACTION_UP, app.activity.pad, 20);
        JSONObject padClick = Next("EventClick");
        assertEquals(pad, padClick.getInt("Element"));
        assertTrue(padClick.getString("Location").contains(";"));
    }

    @Test
    public void TypingGivesOneValueBeforeTheNextClick() throws Exception {
        Tap(app.activity.input, 50);
        assertEquals("EventClick", Next("EventClick").getString("Event"));
        // The first key is a value of its own once the typing pauses.
        Key(KeyEvent.KEYCODE_H);
        assertEquals("h", Next("EventSetValue").getString("Value"));
        for (int key : new int[]{KeyEvent.KEYCODE_I, KeyEvent.KEYCODE_E}) {
            Key(key);
            app.Pump(300);
        }
        Tap(app.activity.button, 50);
        JSONObject value = app.NextEvent(5000);
        while (value != null && !value.getString("Event").equals("EventSetValue"))
            value = app.NextEvent(5000);
        assertNotNull(value);
        assertEquals("Text", value.getString("Attribute"));
        assertEquals("hie", value.getString("Value"));
        assertEquals("EventClick", Next("EventClick").getString("Event"));
        assertNull(Next("EventSetValue"));
    }

    @Test
    public void ATouchThatOpensAWindowBeforeItsUpIsAClickAfterADrag() throws Exception {
        int button = app.Find("android.widget.Button", "Press").getInt("Id");
        Touch(MotionEvent.ACTION_DOWN, app.activity.button, 0);
        Touch(MotionEvent.ACTION_UP, app.activity.button, 0, 100);
        app.Pump(300);
        Touch(MotionEvent.ACTION_DOWN, app.activity.button, 0);
        new AlertDialog.Builder(app.activity).setMessage("Opened").show();
        JSONObject click = Next("EventClick");
        assertNotNull(click);
        assertEquals(button, click.getInt("Element"));
    }

    @Test
    public void AnUnchangedScreenSendsNoChangeEvents() throws Exception {
        int[] changes = {0};
        AutomationEvents.Register((id, data) -> changes[0] += id == AutomationEvents.UI_CHANGED_EVENT ? 1 : 0);
        app.Pump(1500);
        assertEquals(0, changes[0]);
    }

    @Test
    public void RawModeRecordsTouches() throws Exception {
        app.Result("SetRawRecording", true);
        // Down, a point on the straight way down (simplified away), the turn, then up again.
        Touch(MotionEvent.ACTION_DOWN, app.activity.pad, -30, -40);
        Touch(MotionEvent.ACTION_MOVE, app.activity.pad, -15, -1);
        Touch(MotionEvent.ACTION_MOVE, app.activity.pad, 0, 38);
        Touch(MotionEvent.ACTION_UP, app.activity.pad, 30, -40);
        List<String> types = new ArrayList<>();
        JSONObject e;
        while ((e = app.NextEvent(1500)) != null)
            if (e.getString("Event").equals("EventTouch"))
                types.add(e.getString("TouchType"));
        assertEquals(List.of("TouchStart", "TouchMove", "TouchEnd"), types);
    }

    @Test
    public void HardwareKeysAreKeySequences() throws Exception {
        Tap(app.activity.input, 50);
        Key(KeyEvent.KEYCODE_VOLUME_UP);
        JSONObject key = Next("EventKeySequence");
        assertNotNull(key);
        assertEquals("VolumeUp", key.getString("Key"));
    }

    @Test
    public void NewWindowsAndActivitiesRebuildTheTree() throws Exception {
        new AlertDialog.Builder(app.activity).setMessage("Recorded dialog").setPositiveButton("Fine", null).show();
        assertTrue(MainLooperPump.Until(() -> {
            try {
                return app.client.Result("GetFullHierachy").toString().contains("Recorded dialog");
            } catch (Exception e) {
                return false;
            }
        }, 5000));

        ExampleActivity second = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        assertNotNull(Next("EventUITreeRebuild"));
        assertNotNull(second);
    }

    private static boolean WatcherRunning() {
        return Thread.getAllStackTraces().values().stream().anyMatch(stack ->
                java.util.Arrays.stream(stack).anyMatch(frame -> frame.getClassName().endsWith("WatcherThread")));
    }

    @Test
    public void DisconnectStopsRecordingAndQueuedEventsReachTheNextClient() throws Exception {
        assertTrue(WatcherRunning());
        app.client.close();
        assertTrue(MainLooperPump.Until(() -> !WatcherRunning(), 3000));
        Tap(app.activity.button, 50);
        app.Pump(500);
        assertTrue(GarsavioAndroidAutomation.GetRecorder().GetEvents().isEmpty());

        // An event still queued when the client left waits for the next client.
        GarsavioAndroidAutomation.GetRecorder().GetEvents().add(new com.garsavio.android.events.ClickEvent(4711));
        app.Pump(300);
        assertEquals(1, GarsavioAndroidAutomation.GetRecorder().GetEvents().size());
        try (ProtocolClient next = new ProtocolClient(app.client.Port())) {
            JSONObject event = MainLooperPump.Run(() -> next.NextEvent(5000));
            assertEquals(4711, event.getInt("Element"));
        }
    }
}
