package com.garsavio.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.garsavio.android.services.activity.ChangeDeviceNameActivity;
import com.garsavio.android.services.activity.MainActivity;
import com.garsavio.services.settings.ServiceSettings;
import com.garsavio.services.util.AppStatusMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSettings;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.security.Permission;

/**
 * The main screen of the device service app, started as the launcher starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private Application application;

    @Before
    public void SetUp() {
        application = RuntimeEnvironment.getApplication();
    }

    private void StoreName(String name) {
        ServiceSettings settings = new ServiceSettings();
        settings.DeviceName = name;
        ServiceSettings.StoreSettings(settings, application);
    }

    private void Install(String packageName, String versionName, String rxVersion) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.metaData = new Bundle();
        if (rxVersion != null)
            info.applicationInfo.metaData.putString("RxVersion", rxVersion);
        shadowOf(application.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".Main";
        launcher.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(application.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName), launcher);
    }

    /**
     * A dialog's button hands its click to the main looper.
     */
    static void Click(View button) {
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog DialogWithMessage(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage())))
                return (AlertDialog) dialog;
        }
        return null;
    }

    @Test
    public void ShowsDeviceAndInstrumentedAppsAndStartsTheService() {
        StoreName("Laboratory phone 042");
        Install("com.example.meta", "1.0", "3.1");
        Install("com.example.tagged", "2.0 (RxInstrumented$4.2)", null);
        Install("com.example.plain", "5.0", null);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("Laboratory phon...", ((TextView) activity.findViewById(R.id.tvDeviceName)).getText().toString());
        assertEquals("Model: robolectric", ((TextView) activity.findViewById(R.id.tvModelName)).getText().toString());
        assertEquals("Service Version: 2.4.6", ((TextView) activity.findViewById(R.id.tvGarsavioVersion)).getText().toString());
        assertEquals(GarsavioService.class.getName(), shadowOf(application).getNextStartedService().getComponent().getClassName());

        ListView list = activity.findViewById(R.id.listView1);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("com.example.meta", ((TextView) row.findViewById(R.id.tvAppName)).getText().toString());
        assertEquals("Garsavio: 3.1 ", ((TextView) row.findViewById(R.id.tvAppRxVersion)).getText().toString());
        assertEquals("Garsavio: 4.2 ", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tvAppRxVersion)).getText().toString());

        row.findViewById(R.id.testableapps_item).performClick();
        assertEquals("com.example.meta", shadowOf(application).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(AppStatusMap.IsRunning("com.example.meta"));
    }

    @Test
    public void EditLongPressAndMenuOpenSettings() {
        StoreName("Phone");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String settingsScreen = ChangeDeviceNameActivity.class.getName();

        activity.findViewById(R.id.btnEdit).performClick();
        assertEquals(settingsScreen, shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.tvDeviceName).performLongClick();
        assertEquals(settingsScreen, shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Menu menu = new PopupMenu(activity, null).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(R.id.action_settings));
        assertEquals(settingsScreen, shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * ExitApk ends the process with System.exit, which this keeps from ending the test's.
     */
    private static class ExitTrap extends SecurityManager {
        @Override
        public void checkExit(int status) {
            throw new SecurityException("exit " + status);
        }

        @Override
        public void checkPermission(Permission perm) {
        }
    }

    @SuppressWarnings("removal")
    private static boolean EndsProcess(Runnable action) {
        System.setSecurityManager(new ExitTrap());
        try {
            action.run();
            return false;
        } catch (SecurityException e) {
            return e.getMessage().equals("exit 0");
        } finally {
            System.setSecurityManager(null);
        }
    }

    @Test
    public void ExitAsksThenStopsServiceAndProcessAndShutdownDoesTheSame() {
        StoreName("Phone");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.btnExit).performClick();
        AlertDialog ask = DialogWithMessage(activity.getString(R.string.CLOSE_APP_WINDOW_MESSAGE));
        assertNotNull(ask);
        assertNull(shadowOf(application).getNextStoppedService());

        assertTrue(EndsProcess(() -> Click(ask.getButton(AlertDialog.BUTTON_POSITIVE))));
        assertEquals(GarsavioService.class.getName(), shadowOf(application).getNextStoppedService().getComponent().getClassName());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

        Menu menu = new PopupMenu(activity, null).getMenu();
        activity.onCreateOptionsMenu(menu);
        assertTrue(EndsProcess(() -> activity.onOptionsItemSelected(menu.findItem(R.id.action_shutdown))));
        assertEquals(GarsavioService.class.getName(), shadowOf(application).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void FirstStartAsksForANameWithOkOnlyWhenNotBlank() {
        assertFalse(ServiceSettings.Exist(application));
        Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog prompt = DialogWithMessage("Enter a device name or use the default.");
        assertNotNull(prompt);
        EditText input = (EditText) shadowOf(prompt).getView();
        View ok = prompt.getButton(AlertDialog.BUTTON_POSITIVE);

        input.setText("   ");
        assertFalse(ok.isEnabled());
        input.setText("Bench device");
        assertTrue(ok.isEnabled());
        Click(ok);
        assertEquals("Bench device", ServiceSettings.LoadSettings(application).DeviceName);
    }

    @Test
    public void CopyToCopiesTheAppsPackageWhenStorageMayBeWritten() {
        shadowOf(application).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        com.garsavio.services.util.AppInfo app = new com.garsavio.services.util.AppInfo();
        app.pname = activity.getPackageName();
        activity.copyTo(app);
        assertEquals(new java.io.File(activity.getApplicationInfo().publicSourceDir).length(),
                new java.io.File(activity.getExternalFilesDir(null), "demo.apk").length());
    }

    @Test
    public void BusyPortsMoveToTheNextFreeOnesWithANotice() throws Exception {
        StoreName("Phone");
        try (ServerSocket tcp = new ServerSocket()) {
            tcp.bind(new InetSocketAddress(31000));
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ServiceSettings moved = ServiceSettings.LoadSettings(application);
            assertEquals(31901, moved.DevicePort);
            assertEquals(31901, moved.DiscoveryPort);
            assertNotNull(DialogWithMessage(String.format(activity.getString(R.string.DEFAULT_PORT_CHANGE), 31000, 31000, 31901, 31901)));
        }
        try (DatagramSocket udp = new DatagramSocket(31901)) {
            Robolectric.buildActivity(MainActivity.class).setup();
            ServiceSettings moved = ServiceSettings.LoadSettings(application);
            assertEquals(31901, moved.DevicePort);
            assertEquals(31902, moved.DiscoveryPort);
        }
    }

    @Test
    public void WarnsOnceWithoutPowerAndAsksForOverlayPermission() {
        StoreName("Phone");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        String power = activity.getString(R.string.WARNING_MISSING_POWER_CONNECTION);
        AlertDialog warning = DialogWithMessage(power);
        assertNotNull(warning);
        Click(warning.getButton(AlertDialog.BUTTON_POSITIVE));
        AlertDialog overlay = DialogWithMessage(activity.getString(R.string.WARNING_MISSING_DRAW_OVER_OTHER_APK_PERMISSION));
        Click(overlay.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());

        ShadowSettings.setCanDrawOverlays(true);
        controller.pause().resume();
        assertNull(DialogWithMessage(power));
        assertNull(DialogWithMessage(activity.getString(R.string.WARNING_MISSING_DRAW_OVER_OTHER_APK_PERMISSION)));

        application.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        controller.pause().resume();
        assertNull(DialogWithMessage(power));
    }
}
