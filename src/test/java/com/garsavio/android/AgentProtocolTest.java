package com.garsavio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.os.Looper;
import android.view.View;

import com.garsavio.android.ui.DrawableIdStrictAdapter;
import com.garsavio.android.ui.UIProperties;
import com.garsavio.example.ExampleActivity;
import com.garsavio.host.MainLooperPump;
import com.garsavio.testing.AgentSession;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Base64;

/**
 * The agent's calls over a real socket, against the example app's real views.
 */
@RunWith(RobolectricTestRunner.class)
public class AgentProtocolTest {

    private AgentSession<ExampleActivity> app;

    @Before
    public void StartApp() throws Exception {
        app = new AgentSession<>(ExampleActivity.class);
    }

    @After
    public void StopApp() throws Exception {
        app.close();
    }

    private int Id(String classname, String text) throws Exception {
        return app.Find(classname, text).getInt("Id");
    }

    private int[] Center(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new int[]{location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2};
    }

    @Test
    public void HandshakePingAndRoot() throws Exception {
        assertEquals("OK", app.Result("StartupHandshake"));
        app.client.Send("{\"Id\":50,\"Method\":\"Ping\",\"Params\":[]}");
        JSONObject next = app.Call("GetRootId");
        assertNotEquals(50, next.getInt("Id"));
        assertEquals(0, next.getInt("Result"));
    }

    @Test
    public void TreeQueriesScreenshotAndHilight() throws Exception {
        JSONObject button = app.Find("android.widget.Button", "Press");
        assertEquals("Window", app.Find("com.android.internal.policy.DecorView", null).getString("FormType"));
        int id = button.getInt("Id");

        JSONObject props = (JSONObject) app.Result("GetProperties", id, false);
        assertEquals("Press", props.getString("Text"));
        assertTrue(((JSONObject) app.Result("GetProperties", id, true)).length() > props.length());
        JSONArray siblings = (JSONArray) app.Result("GetChildrenIds", button.getInt("Parent"));
        assertTrue(siblings.toString().contains(String.valueOf(id)));
        assertEquals(siblings.length(), ((JSONArray) app.Result("GetChilds", button.getInt("Parent"))).length());

        int[] center = Center(app.activity.button);
        assertEquals(id, ((JSONObject) app.Result("FindFromPoint", center[0], center[1])).getInt("Id"));

        byte[] png = Base64.getDecoder().decode((String) app.Result("GetScreenshot", id, "png", 90));
        assertEquals("PNG", new String(png, 1, 3));

        app.Result("Hilight", id, 600);
        assertTrue(MainLooperPump.Until(() -> app.activity.button.getBackground() instanceof ShapeDrawable
                && ((ShapeDrawable) app.activity.button.getBackground()).getPaint().getColor() == Color.RED, 3000));
        assertTrue(MainLooperPump.Until(() -> !(app.activity.button.getBackground() instanceof ShapeDrawable), 5000));

        new AlertDialog.Builder(app.activity).setTitle("Question").setMessage("Sure?").show();
        shadowOf(Looper.getMainLooper()).idle();
        JSONArray tree = (JSONArray) app.Result("GetFullHierachy");
        assertTrue(tree.toString().contains("\"FormType\":\"Dialog\""));
        assertTrue(tree.toString().contains("Sure?"));
    }

    @Test
    public void ReplayedClicksTouchesAndDragsReachTheViews() throws Exception {
        int id = Id("android.widget.Button", "Press");
        app.Result("ReplayClick", id, "Center", false);
        app.Pump(300);
        assertEquals(1, app.activity.clicks);
        app.Result("ReplayClick", id, "10;10", true);
        app.Pump(300);
        assertEquals(1, app.activity.longClicks);
        int[] button = Center(app.activity.button);
        app.Result("ReplayClickXY", button[0], button[1]);
        app.Pump(300);
        assertEquals(2, app.activity.clicks);

        int pad = Id("android.view.View", null);
        int[] padCenter = Center(app.activity.pad);
        app.Result("ReplayTouch", pad, "Center", "TouchStart");
        app.Pump(300);
        assertEquals("ACTION_DOWN " + padCenter[0] + "," + padCenter[1], app.activity.touches.get(0));
        app.Result("ReplayTouch", pad, "Center", "TouchEnd");
        app.Pump(300);

        app.activity.touches.clear();
        app.Result("ReplayDragXY", padCenter[0] - 50, padCenter[1], padCenter[0] + 50, padCenter[1]);
        app.Pump(300);
        assertEquals("ACTION_DOWN " + (padCenter[0] - 50) + "," + padCenter[1], app.activity.touches.get(0));
        assertEquals(12, app.activity.touches.size());
        assertEquals("ACTION_UP " + (padCenter[0] + 50) + "," + padCenter[1], app.activity.touches.get(11));

        app.activity.touches.clear();
        app.Result("ReplaySwipe", pad, "Center", 0.0, 40, 200, 4);
        assertTrue(MainLooperPump.Until(() -> app.activity.touches.stream().anyMatch(t -> t.startsWith("ACTION_UP")), 5000));
        assertTrue(app.activity.touches.get(0).startsWith("ACTION_DOWN"));
        assertTrue(app.activity.touches.size() > 2);

        app.activity.touches.clear();
        android.widget.ScrollView scroll = (android.widget.ScrollView) app.activity.pad.getParent().getParent();
        app.Result("ReplayDrag", pad, Id("android.widget.TextView", null));
        app.Pump(300);
        assertEquals("ACTION_DOWN " + padCenter[0] + "," + padCenter[1], app.activity.touches.get(0));
        // The drag runs upwards: the scroll view takes it over from the pad and scrolls.
        assertTrue(app.activity.touches.get(1).startsWith("ACTION_CANCEL"));
        assertTrue(scroll.getScrollY() > 0);
    }

    @Test
    public void ValuesAndKeys() throws Exception {
        app.Result("ReplaySetValue", Id("android.widget.EditText", null), "typed text", "Text");
        app.Pump(200);
        assertEquals("typed text", app.activity.input.getText().toString());
        app.Result("ReplaySetValue", Id("android.widget.SeekBar", null), 42.0, "Value");
        app.Pump(200);
        assertEquals(42, app.activity.seekBar.getProgress());

        app.Result("ReplayClick", Id("android.widget.EditText", null), "Center", false);
        app.activity.input.setSelection(app.activity.input.length());
        app.Result("ReplayKeySequence", 0, "A");
        app.Pump(200);
        assertEquals("typed texta", app.activity.input.getText().toString());
        app.Result("ReplayKeySequence", 0, "Back");
        app.Pump(200);
        assertTrue(app.activity.isFinishing());
    }

    @Test
    public void ActionsOnListsAndUtilActions() throws Exception {
        app.Result("ReplayAction", Id("android.widget.Spinner", null), "SelectItemAt", 2, null);
        app.Pump(200);
        assertEquals(2, app.activity.spinner.getSelectedItemPosition());
        app.Result("ReplayAction", Id("android.widget.ListView", null), "ScrollToIndex", 7, null);
        app.Pump(200);
        assertEquals(7, app.activity.list.getLastVisiblePosition());

        int button = Id("android.widget.Button", "Press");
        app.Result("ReplayAction", button, "util", "invokemethod", "ResetStatus");
        app.Pump(200);
        assertEquals(1, app.activity.resets);

        app.Result("ReplayAction", button, "util", "strictdrawableid", "");
        Object strict = ((JSONObject) app.Result("GetProperties", button, false)).get("DrawableId");
        assertEquals(new DrawableIdStrictAdapter().Read(app.activity.button).get("DrawableId"), strict);
        app.Result("ReplayAction", button, "util", "defaultdrawableid", "");
        assertNotEquals(strict, ((JSONObject) app.Result("GetProperties", button, false)).get("DrawableId"));

        java.io.File cached = new java.io.File(app.activity.getCacheDir(), "cached.txt");
        assertTrue(cached.createNewFile());
        app.Result("ReplayAction", button, "util", "clearappcache", "");
        assertFalse(cached.exists());

        app.Result("ReplayAction", button, "util", "logging", "enable");
        com.garsavio.util.GarsavioLog.log("verbose line", 5);
        assertTrue(com.garsavio.util.GarsavioLog.GetLog().toString().contains("verbose line"));
        app.Result("ReplayAction", button, "util", "logging", "disable");
        UIProperties.RemoveAdapter(DrawableIdStrictAdapter.class);
    }

    @Test
    public void OrientationVisibilityRawModeAndClose() throws Exception {
        app.Result("SetOrientation", "landscape");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, app.activity.getRequestedOrientation());
        assertTrue(app.Call("SetOrientation", "sideways").getString("Error").contains("Not supported"));

        int bottom = Id("android.widget.Button", "Bottom");
        assertEquals(0, ((android.widget.ScrollView) app.activity.bottomButton.getParent().getParent()).getScrollY());
        assertEquals(true, app.Result("EnsureVisible", bottom));
        assertTrue(((android.widget.ScrollView) app.activity.bottomButton.getParent().getParent()).getScrollY() > 0);

        app.Result("SetRawRecording", true);
        app.activity.touches.clear();
        app.Result("ReplayClick", Id("android.view.View", null), "Center", false);
        assertTrue(app.NextEvent(3000).getString("Event").equals("EventTouch"));

        app.Result("CloseApp");
        assertTrue(MainLooperPump.Until(app.activity::isFinishing, 3000));
        app.controller.close();
        assertEquals(0, ((JSONArray) app.Result("GetChildrenIds", 0)).length());
    }

    @Test
    public void UnknownElementTakesTheNotFoundPath() throws Exception {
        assertEquals(JSONObject.NULL, app.Result("GetProperties", 123456789, false));
        assertEquals(JSONObject.NULL, app.Result("ReplayClick", 123456789, "Center", false));
        assertEquals(JSONObject.NULL, app.Result("ReplayAction", 123456789, "SelectItemAt", 1, null));
        assertTrue(app.Call("GetProperties", "not an id", false).has("Error"));
        assertEquals("OK", app.Result("StartupHandshake"));
    }
}
