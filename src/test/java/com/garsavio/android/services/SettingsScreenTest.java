package com.garsavio.android.services;

import static com.garsavio.android.services.MainScreenTest.Click;
import static com.garsavio.android.services.MainScreenTest.DialogWithMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Build;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.garsavio.android.services.activity.ChangeDeviceNameActivity;
import com.garsavio.host.MainLooperPump;
import com.garsavio.services.settings.ServiceSettings;
import com.garsavio.util.GarsavioLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The settings screen of the device service app.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    private Application application;
    private ChangeDeviceNameActivity activity;

    @Before
    public void Open() {
        application = RuntimeEnvironment.getApplication();
        ServiceSettings settings = new ServiceSettings();
        settings.DeviceName = "Bench phone";
        settings.DevicePort = 32000;
        settings.DiscoveryPort = 32001;
        settings.StayAwake = false;
        // An interface that the device no longer has.
        settings.NetworkInterfaceNumber = 99;
        ServiceSettings.StoreSettings(settings, application);
        activity = Robolectric.buildActivity(ChangeDeviceNameActivity.class).setup().get();
        Spinner spinner = activity.findViewById(R.id.spNetworkInterface);
        MainLooperPump.Until(() -> spinner.getAdapter() != null, 5000);
    }

    private String Text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void ShowsTheStoredSettingsAndTheInterfaces() {
        assertEquals("Bench phone", Text(R.id.etChangeDeviceName));
        assertEquals("Bench phone", Text(R.id.tvDetailsDeviceName));
        assertEquals("Model: robolectric", Text(R.id.tvDetailsModelName));
        assertEquals("Service Version: 2.4.6", Text(R.id.tvDetailsGarsavioVersion));
        assertEquals("Android Version: " + Build.VERSION.RELEASE, Text(R.id.tvDetailsAndroidVersion));
        assertEquals("Discovery port: 32001", Text(R.id.tvDiscoveryPort));
        assertEquals("Device port: 32000", Text(R.id.tvDevicePort));
        assertTrue(((CheckBox) activity.findViewById(R.id.cbAutostart)).isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.cbStayawake)).isChecked());
        Spinner spinner = activity.findViewById(R.id.spNetworkInterface);
        assertEquals(new ServiceSettings().getNetworkInterfaces().size(), spinner.getAdapter().getCount());
        MainLooperPump.For(300);
        assertEquals(0, spinner.getSelectedItemPosition());
        assertEquals(0, ServiceSettings.LoadSettings(application).NetworkInterfaceNumber);
    }

    @Test
    public void SaveStoresTheScreenAndNoticesAnInterfaceChange() {
        ((EditText) activity.findViewById(R.id.etChangeDeviceName)).setText("Renamed $log$");
        ((CheckBox) activity.findViewById(R.id.cbStayawake)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.cbSysApps)).setChecked(true);
        // The spinner shows the machine's one interface; the stored choice was another one.
        ServiceSettings stored = ServiceSettings.LoadSettings(application);
        stored.NetworkInterfaceNumber = 1;
        ServiceSettings.StoreSettings(stored, application);
        ((Spinner) activity.findViewById(R.id.spNetworkInterface)).setSelection(0);
        activity.findViewById(R.id.btnDetailsSaveDeviceName).performClick();

        ServiceSettings saved = ServiceSettings.LoadSettings(application);
        assertEquals("Renamed $log$", saved.DeviceName);
        assertTrue(saved.StayAwake);
        assertTrue(saved.SearchSystemApps);
        assertEquals(0, saved.NetworkInterfaceNumber);
        GarsavioLog.log("full logging marker", 5);
        assertTrue(GarsavioLog.GetLog().toString().contains("full logging marker"));
        GarsavioLog.DisableFullLogging();

        android.app.AlertDialog notice = DialogWithMessage("Service settings updated. Please restart the garsavio service app.");
        assertNotNull(notice);
        assertFalse(activity.isFinishing());
        Click(notice.getButton(android.app.AlertDialog.BUTTON_POSITIVE));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void EmptyNameDiscardsAndCancelCloses() {
        ((EditText) activity.findViewById(R.id.etChangeDeviceName)).setText("");
        ((CheckBox) activity.findViewById(R.id.cbStayawake)).setChecked(true);
        activity.findViewById(R.id.btnDetailsSaveDeviceName).performClick();
        assertEquals("Bench phone", ServiceSettings.LoadSettings(application).DeviceName);
        assertFalse(ServiceSettings.LoadSettings(application).StayAwake);
        assertTrue(activity.isFinishing());
        assertNull(DialogWithMessage("Service settings updated. Please restart the garsavio service app."));

        ChangeDeviceNameActivity second = Robolectric.buildActivity(ChangeDeviceNameActivity.class).setup().get();
        ((EditText) second.findViewById(R.id.etChangeDeviceName)).setText("Not stored");
        second.findViewById(R.id.btnDetailsCancelDeviceName).performClick();
        assertTrue(second.isFinishing());
        assertEquals("Bench phone", ServiceSettings.LoadSettings(application).DeviceName);
    }
}
