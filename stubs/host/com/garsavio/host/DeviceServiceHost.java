/*
 * Start of the device service app, with Robolectric as its Android host: grants the permissions
 * that the manifest requests, as a device does once its user allowed them, registers the device's
 * contacts, SMS and call-log stores (DeviceStoresProvider), launches MainActivity as the launcher
 * would, creates the GarsavioService it asks for, prints the ports and keeps serving
 * for -Dhold.seconds (0: until stopped). README: "Start the device service app".
 */
package com.garsavio.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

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
    public void Run() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(application.getPackageManager()
                .getPackageInfo(application.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        DeviceStoresProvider.Register();
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent serviceIntent = shadowOf(application).getNextStartedService();
        Robolectric.buildService(GarsavioService.class, serviceIntent).create().startCommand(0, 1);

        ServiceSettings settings = ServiceSettings.LoadSettings(application);
        System.out.println("Device service listening on TCP port " + settings.DevicePort
                + ", discovery on UDP port " + settings.DiscoveryPort + ".");
        MainLooperPump.For(Long.getLong("hold.seconds", 0) * 1000);
    }
}
