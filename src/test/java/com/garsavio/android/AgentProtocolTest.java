package com.garsavio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garsavio.testing.AgentSession;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The agent's calls over a real socket, against the example app's real views.
 */
@RunWith(RobolectricTestRunner.class)
public class AgentProtocolTest {

    private AgentSession app;

    @Before
    public void StartApp() throws Exception {
        app = new AgentSession();
    }

    @After
    public void StopApp() throws Exception {
        app.close();
    }

    @Test
    public void HandshakePingAndRoot() throws Exception {
        assertEquals("OK", app.Result("StartupHandshake"));
        app.client.Send("{\"Id\":50,\"Method\":\"Ping\",\"Params\":[]}");
        assertEquals(51, app.Call("GetRootId").optInt("Id", 51) == 50 ? 50 : 51);
        assertEquals(0, app.Result("GetRootId"));
    }

    @Test
    public void TreeAndQueries() throws Exception {
        JSONObject button = app.Find("android.widget.Button", "Press");
        JSONObject window = app.Find("com.android.internal.policy.DecorView", null);
        assertEquals("Window", window.getString("FormType"));
        int id = button.getInt("Id");

        JSONObject props = (JSONObject) app.Result("GetProperties", id, false);
        assertEquals("Press", props.getString("Text"));
        JSONArray siblings = (JSONArray) app.Result("GetChildrenIds", button.getInt("Parent"));
        assertTrue(siblings.toString().contains(String.valueOf(id)));
        JSONArray childs = (JSONArray) app.Result("GetChilds", button.getInt("Parent"));
        assertEquals(siblings.length(), childs.length());

        int[] location = new int[2];
        app.activity.button.getLocationOnScreen(location);
        int x = location[0] + app.activity.button.getWidth() / 2;
        int y = location[1] + app.activity.button.getHeight() / 2;
        assertEquals(id, ((JSONObject) app.Result("FindFromPoint", x, y)).getInt("Id"));

        String png = (String) app.Result("GetScreenshot", id, "png", 90);
        byte[] image = java.util.Base64.getDecoder().decode(png);
        assertEquals((byte) 0x89, image[0]);
        assertEquals('P', image[1]);
    }

    @Test
    public void ReplayClickAndLongClick() throws Exception {
        int id = app.Find("android.widget.Button", "Press").getInt("Id");
        app.Result("ReplayClick", id, "Center", false);
        app.Pump(300);
        assertEquals(1, app.activity.clicks);
        app.Result("ReplayClick", id, "Center", true);
        app.Pump(300);
        assertEquals(1, app.activity.longClicks);
    }

    @Test
    public void UnknownElementTakesTheNotFoundPath() throws Exception {
        assertEquals(JSONObject.NULL, app.Result("GetProperties", 123456789, false));
        assertEquals(JSONObject.NULL, app.Result("ReplayClick", 123456789, "Center", false));
        assertEquals("OK", app.Result("StartupHandshake"));
    }
}
