/*
 * Start of the device service app, with Robolectric as its Android host: launches MainActivity as
 * the launcher would, creates the GarsavioService it asks for, prints the ports and keeps serving
 * for -Dhold.seconds (0: until stopped). README: "Start the device service app".
 */
package com.garsavio.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.garsavio.android.services.GarsavioService;
import com.garsavio.android.services.activity.MainActivity;
import com.garsavio.services.settings.ServiceSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceServiceHost {

    @Test
    public void Run() {
        Application application = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent serviceIntent = shadowOf(application).getNextStartedService();
        Robolectric.buildService(GarsavioService.class, serviceIntent).create().startCommand(0, 1);

        ServiceSettings settings = ServiceSettings.LoadSettings(application);
        System.out.println("Device service listening on TCP port " + settings.DevicePort
                + ", discovery on UDP port " + settings.DiscoveryPort + ".");
        MainLooperPump.For(Long.getLong("hold.seconds", 0) * 1000);
    }
}
