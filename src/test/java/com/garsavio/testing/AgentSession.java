package com.garsavio.testing;

import android.app.Activity;

import com.garsavio.example.ExampleAppHost;
import com.garsavio.host.MainLooperPump;
import com.garsavio.services.deviceservice.DeviceService;
import com.garsavio.services.settings.ServiceSettings;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.Closeable;
import java.io.IOException;

/**
 * An app under test with its agent, the device service it asks for its port, and a test client
 * connected to the agent. Calls run while the main looper runs, as on a device.
 */
public class AgentSession<A extends Activity> implements Closeable {

    public final ActivityController<A> controller;
    public final A activity;
    public final ProtocolClient client;

    public AgentSession(Class<A> app) throws Exception {
        if (!DeviceService.isServiceRunning())
            DeviceService.StartService(RuntimeEnvironment.getApplication(), new ServiceSettings().DefaultDevicePort);
        controller = Robolectric.buildActivity(app).setup();
        activity = controller.get();
        int port = ExampleAppHost.AgentPort(RuntimeEnvironment.getApplication().getPackageName());
        client = new ProtocolClient(port);
    }

    public Object Result(String method, Object... params) throws Exception {
        return MainLooperPump.Run(() -> client.Result(method, params));
    }

    public JSONObject Call(String method, Object... params) throws Exception {
        return MainLooperPump.Run(() -> client.Call(method, params));
    }

    public JSONObject NextEvent(int timeoutMillis) throws Exception {
        return MainLooperPump.Run(() -> client.NextEvent(timeoutMillis));
    }

    /**
     * The first element of the tree with this class name and text (text null: any).
     */
    public JSONObject Find(String classname, String text) throws Exception {
        JSONArray tree = (JSONArray) Result("GetFullHierachy");
        for (int i = 0; i < tree.length(); i++) {
            JSONObject e = tree.getJSONObject(i);
            if (classname.equals(e.optString("Classname")) && (text == null || text.equals(e.optString("Text"))))
                return e;
        }
        throw new AssertionError("No " + classname + " '" + text + "' in " + tree);
    }

    public void Pump(long millis) {
        MainLooperPump.For(millis);
    }

    @Override
    public void close() throws IOException {
        client.close();
        MainLooperPump.For(200);
        DeviceService.StopService();
    }
}
