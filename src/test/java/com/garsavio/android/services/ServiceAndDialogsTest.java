package com.garsavio.android.services;

import static com.garsavio.android.services.MainScreenTest.Click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.garsavio.services.DialogActivity;
import com.garsavio.services.PermissionDialogActivity;
import com.garsavio.services.deviceservice.DeviceService;
import com.garsavio.services.discovery.DiscoveryService;
import com.garsavio.services.settings.ServiceSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * The foreground service, the boot start and the two dialog screens of the device service app.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceAndDialogsTest {

    private Application application;

    @Before
    public void SetUp() {
        application = RuntimeEnvironment.getApplication();
    }

    private void StoreFlags(boolean autostart, boolean stayAwake) {
        ServiceSettings settings = new ServiceSettings();
        settings.AutostartService = autostart;
        settings.StayAwake = stayAwake;
        ServiceSettings.StoreSettings(settings, application);
    }

    @Test
    public void ServiceRunsInTheForegroundWithBothServicesOnceAndStopsThem() {
        StoreFlags(true, true);
        ServiceController<GarsavioService> service = Robolectric.buildService(GarsavioService.class).create().startCommand(0, 1);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertNotNull(notification);
        assertEquals("garsavio_notification_channel", notification.getChannelId());
        assertTrue(DiscoveryService.isServiceRunning());
        assertTrue(DeviceService.isServiceRunning());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        service.startCommand(0, 2);
        assertTrue(DeviceService.isServiceRunning());

        service.destroy();
        assertFalse(DiscoveryService.isServiceRunning());
        assertFalse(DeviceService.isServiceRunning());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void BootStartsTheServiceOnlyWithAutostart() {
        StoreFlags(false, false);
        application.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(application).getNextStartedService());

        StoreFlags(true, false);
        application.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(application).getNextStartedService();
        assertEquals("com.garsavio.android.services.GarsavioService", started.getComponent().getClassName());
    }

    private int StoredAnswer(String permission) {
        return application.getSharedPreferences("permission", Context.MODE_PRIVATE).getInt(permission, -2);
    }

    @Test
    public void PermissionDialogAsksOrExplainsAndStoresTheAnswer() {
        Intent ask = new Intent(application, PermissionDialogActivity.class).putExtra("permission", Manifest.permission.READ_SMS);
        PermissionDialogActivity activity = Robolectric.buildActivity(PermissionDialogActivity.class, ask).setup().get();
        assertEquals(Manifest.permission.READ_SMS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_SMS}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(PackageManager.PERMISSION_GRANTED, StoredAnswer(Manifest.permission.READ_SMS));
        assertTrue(activity.isFinishing());

        shadowOf(application.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        Intent explain = new Intent(application, PermissionDialogActivity.class).putExtra("permission", Manifest.permission.READ_CONTACTS);
        PermissionDialogActivity explained = Robolectric.buildActivity(PermissionDialogActivity.class, explain).setup().get();
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(explained.getString(com.garsavio.android.services.lib.R.string.WARNING_MISSING_READ_CONTACTS_PERMISSION),
                shadowOf(rationale).getMessage().toString());
        Click(rationale.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(PackageManager.PERMISSION_DENIED, StoredAnswer(Manifest.permission.READ_CONTACTS));
        assertTrue(explained.isFinishing());
    }

    @Test
    public void WifiDialogOpensTheWifiSettings() {
        Intent intent = new Intent(application, DialogActivity.class).putExtra("dialogType", "wifi");
        DialogActivity activity = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("turn WiFi on"));
        Click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
    }
}
