/*
 * Start of the example app with the agent inside, with Robolectric as its Android host: launches
 * ExampleActivity, waits until the agent serves on the port the device service assigned (the
 * device service must be running), prints it and keeps the app running for -Dhold.seconds (0:
 * until stopped); a finishing activity is taken on to destroyed, as Android does. README: "Start
 * the example app with the agent".
 */
package com.garsavio.example;

import com.garsavio.host.MainLooperPump;
import com.garsavio.proxy.AppProxy;
import com.garsavio.services.settings.ServiceSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class ExampleAppHost {

    @Test
    public void Run() throws Exception {
        ActivityController<ExampleActivity> activity = Robolectric.buildActivity(ExampleActivity.class).setup();
        int port = AgentPort(RuntimeEnvironment.getApplication().getPackageName());
        System.out.println("Example app's agent listening on TCP port " + port + ".");
        long hold = Long.getLong("hold.seconds", 0) * 1000;
        long end = System.currentTimeMillis() + hold;
        MainLooperPump.Until(() -> {
            if (activity.get().isFinishing() && !activity.get().isDestroyed())
                activity.close();
            return hold > 0 && System.currentTimeMillis() >= end;
        }, Long.MAX_VALUE);
    }

    /**
     * The agent's port, once it accepts connections.
     */
    public static int AgentPort(String packageName) throws Exception {
        AppProxy deviceService = new AppProxy(new ServiceSettings().DefaultDevicePort);
        int port = (Integer) deviceService.Call("GetAssignedPort", packageName);
        deviceService.close();
        boolean listening = MainLooperPump.Until(() -> {
            try (Socket probe = new Socket("127.0.0.1", port)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        }, 20000);
        if (!listening)
            throw new IllegalStateException("The agent does not listen on port " + port + ".");
        // Lets the agent close the probe's connection before a client connects.
        MainLooperPump.For(300);
        return port;
    }
}
