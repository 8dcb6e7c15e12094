package com.garsavio.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import com.garsavio.android.services.GarsavioService;
import com.garsavio.host.DeviceStoresProvider;
import com.garsavio.services.settings.ServiceSettings;
import com.garsavio.services.util.PortAssignment;
import com.garsavio.services.util.SystemStateUtil;
import com.garsavio.testing.ProtocolClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The device service's calls over a real socket, with GarsavioService started as Android starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceServiceProtocolTest {

    private Application application;
    private ServiceController<GarsavioService> service;
    private int port;
    private ProtocolClient client;

    @Before
    public void StartService() throws Exception {
        application = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(GarsavioService.class).create().startCommand(0, 1);
        port = ServiceSettings.LoadSettings(application).DevicePort;
        client = new ProtocolClient(port);
    }

    @After
    public void StopService() throws Exception {
        client.close();
        service.destroy();
    }

    private void InstallInstrumentedApp(String packageName, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("RxVersion", "3.1");
        shadowOf(application.getPackageManager()).installPackage(info);
    }

    @Test
    public void AssignedPortsAreStablePerPackage() throws Exception {
        int first = (Integer) client.Result("GetAssignedPort", "com.example.first");
        int second = (Integer) client.Result("GetAssignedPort", "com.example.second");
        assertEquals(first, client.Result("GetAssignedPort", "com.example.first"));
        assertNotEquals(first, second);
        assertEquals(Integer.valueOf(first), PortAssignment.GetPortMap().get("com.example.first"));
        assertEquals(Integer.valueOf(second), PortAssignment.GetPortMap().get("com.example.second"));
    }

    @Test
    public void AppListHoldsInstrumentedAppsAndAnnouncesNewOnes() throws Exception {
        InstallInstrumentedApp("com.example.listed", false);
        InstallInstrumentedApp("com.example.system", true);
        JSONArray apps = (JSONArray) client.Result("GetAppList");
        assertEquals(1, apps.length());
        JSONObject app = apps.getJSONObject(0);
        assertEquals("com.example.listed", app.getString("PacketName"));
        assertEquals(PortAssignment.GetPort("com.example.listed"), app.getInt("AppPort"));
        assertEquals("1.0", app.getString("VersionName"));
        JSONObject event = client.NextEvent(5000);
        assertNotNull(event);
        assertEquals("RegisteredAppsChanged", event.getString("Event"));

        ServiceSettings settings = ServiceSettings.LoadSettings(application);
        settings.SearchSystemApps = true;
        ServiceSettings.StoreSettings(settings, application);
        try (ProtocolClient withSystemApps = new ProtocolClient(port)) {
            assertEquals(2, ((JSONArray) withSystemApps.Result("GetAppList")).length());
        }
    }

    /**
     * Runs the call while the user answers the permission dialog that it opens.
     */
    private Object AnsweringPermission(String permission, int answer, java.util.concurrent.Callable<Object> call) throws Exception {
        java.util.concurrent.FutureTask<Object> task = new java.util.concurrent.FutureTask<>(call);
        new Thread(task).start();
        Intent dialog = null;
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(50);
            dialog = shadowOf(application).getNextStartedActivity();
        }
        assertEquals(PermissionDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals(permission, dialog.getStringExtra("permission"));
        application.getSharedPreferences("permission", android.content.Context.MODE_PRIVATE).edit().putInt(permission, answer).commit();
        return task.get(10, java.util.concurrent.TimeUnit.SECONDS);
    }

    @Test
    public void PermissionsAreAskedForFirst() throws Exception {
        JSONObject denied = (JSONObject) AnsweringPermission(Manifest.permission.READ_CONTACTS, -1,
                () -> client.Call("InvokeActionEx", "GetContacts", null, null));
        assertTrue(denied.getString("Error").contains("denied"));

        client.Result("StartDeployment", "com.example.deployed", 2);
        client.Result("AppendApkData", "UEs=");
        AnsweringPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 0, () -> client.Result("EndDeployment"));
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, shadowOf(application).getNextStartedActivity().getAction());
    }

    @Test
    public void DeploymentWritesChunksInOrderAndStartsInstaller() throws Exception {
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        byte[] apk = "PK-first-chunk|second-chunk".getBytes(StandardCharsets.UTF_8);
        assertEquals("0%", client.Result("StartDeployment", "com.example.deployed", apk.length));
        assertEquals("51%", client.Result("AppendApkData", Base64.getEncoder().encodeToString(java.util.Arrays.copyOf(apk, 14))));
        assertEquals("100%", client.Result("AppendApkData", Base64.getEncoder().encodeToString(java.util.Arrays.copyOfRange(apk, 14, apk.length))));
        client.Result("EndDeployment");

        Intent install = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        Uri uri = install.getData();
        assertEquals("com.garsavio.android.services.fileprovider", uri.getAuthority());
        try (InputStream served = application.getContentResolver().openInputStream(uri)) {
            assertEquals(new String(apk, StandardCharsets.UTF_8), new String(served.readAllBytes(), StandardCharsets.UTF_8));
        }
        assertTrue(new File(application.getExternalFilesDir(null), "download/ranorexdeployment.apk").exists());
    }

    @Test
    public void ADeploymentThatCannotBeWrittenOrInstalledAnswersErrors() throws Exception {
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A file where the download folder belongs.
        assertTrue(new File(application.getExternalFilesDir(null), "download").createNewFile());
        client.Result("StartDeployment", "com.example.deployed", 2);
        assertTrue(client.Call("AppendApkData", "UEs=").has("Error"));
        // A device without an installer.
        shadowOf(application).checkActivities(true);
        assertTrue(client.Call("EndDeployment").has("Error"));
    }

    @Test
    public void AStartOnABusyPortIsRepeatedByTheNextStart() throws Exception {
        client.close();
        service.destroy();
        try (java.net.ServerSocket busy = new java.net.ServerSocket(port)) {
            service = Robolectric.buildService(GarsavioService.class).create().startCommand(0, 1);
        }
        service.startCommand(0, 2);
        client = new ProtocolClient(port);
        assertEquals(port, ((JSONObject) client.Result("DiscoveryRequest")).getInt("DevicePort"));
    }

    private static ContentValues Row(String... namesAndValues) {
        ContentValues row = new ContentValues();
        for (int i = 0; i < namesAndValues.length; i += 2)
            row.put(namesAndValues[i], namesAndValues[i + 1]);
        return row;
    }

    @Test
    public void ContactsSmsAndCallsAreReadFromTheDeviceStores() throws Exception {
        shadowOf(application).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS, Manifest.permission.READ_CALL_LOG);
        DeviceStoresProvider.Register();
        ContentResolver resolver = application.getContentResolver();
        String ada = String.valueOf(ContentUris.parseId(resolver.insert(Contacts.CONTENT_URI, Row(Contacts.DISPLAY_NAME, "Ada"))));
        String bob = String.valueOf(ContentUris.parseId(resolver.insert(Contacts.CONTENT_URI, Row(Contacts.DISPLAY_NAME, "Bob"))));
        resolver.insert(Phone.CONTENT_URI, Row(Phone.CONTACT_ID, ada, Phone.NUMBER, "111", Phone.TYPE, String.valueOf(Phone.TYPE_HOME)));
        resolver.insert(Phone.CONTENT_URI, Row(Phone.CONTACT_ID, ada, Phone.NUMBER, "222", Phone.TYPE, String.valueOf(Phone.TYPE_MOBILE)));
        resolver.insert(Email.CONTENT_URI, Row(Email.CONTACT_ID, ada, Email.DATA, "ada@example.com"));
        resolver.insert(Phone.CONTENT_URI, Row(Phone.CONTACT_ID, bob, Phone.NUMBER, "333", Phone.TYPE, String.valueOf(Phone.TYPE_WORK)));
        resolver.insert(SystemStateUtil.SMS_INBOX_CONTENT_URI, Row("thread_id", "4", "address", "111", "date", "1000", "body", "older"));
        resolver.insert(SystemStateUtil.SMS_INBOX_CONTENT_URI, Row("thread_id", "5", "address", "333", "date", "2000", "body", "newer"));
        resolver.insert(Calls.CONTENT_URI, Row(Calls.NUMBER, "111", Calls.DATE, "1000", Calls.DURATION, "90", Calls.TYPE, String.valueOf(Calls.INCOMING_TYPE)));
        resolver.insert(Calls.CONTENT_URI, Row(Calls.NUMBER, "222", Calls.DATE, "3000", Calls.DURATION, "5", Calls.TYPE, String.valueOf(Calls.OUTGOING_TYPE)));
        resolver.insert(Calls.CONTENT_URI, Row(Calls.NUMBER, "333", Calls.DATE, "2000", Calls.DURATION, "0", Calls.TYPE, String.valueOf(Calls.MISSED_TYPE)));

        JSONArray contacts = (JSONArray) client.Result("InvokeActionEx", "GetContacts", null, null);
        assertEquals(2, contacts.length());
        JSONObject first = contacts.getJSONObject(0), second = contacts.getJSONObject(1);
        assertEquals("Ada", first.getString("Name"));
        assertEquals("111", first.getString("PhoneNumberHome"));
        assertEquals("222", first.getString("PhoneNumberMobile"));
        assertEquals("", first.getString("PhoneNumberWork"));
        assertEquals("ada@example.com", first.getString("EMail"));
        assertEquals("333", second.getString("PhoneNumberWork"));
        assertEquals("", second.getString("PhoneNumberMobile"));
        assertEquals("", second.getString("EMail"));

        JSONArray sms = (JSONArray) client.Result("InvokeActionEx", "GetSms", null, null);
        assertEquals(2, sms.length());
        assertEquals("newer", sms.getJSONObject(0).getString("Body"));
        assertEquals(5, sms.getJSONObject(0).getInt("ThreadId"));
        assertEquals("333", sms.getJSONObject(0).getString("Number"));
        assertEquals("older", sms.getJSONObject(1).getString("Body"));

        JSONArray calls = (JSONArray) client.Result("InvokeActionEx", "GetCalls", null, null);
        assertEquals(3, calls.length());
        assertEquals("outgoing", calls.getJSONObject(0).getString("CallType"));
        assertEquals(5000, calls.getJSONObject(0).getInt("DurationMs"));
        assertEquals("missed", calls.getJSONObject(1).getString("CallType"));
        assertEquals("incoming", calls.getJSONObject(2).getString("CallType"));
        assertEquals(90000, calls.getJSONObject(2).getInt("DurationMs"));
        assertEquals("111", calls.getJSONObject(2).getString("Number"));
    }

    @Test
    public void StartUninstallAndCloseApps() throws Exception {
        InstallInstrumentedApp("com.example.started", false);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.started");
        shadowOf(application.getPackageManager()).addResolveInfoForIntent(launch, ResolveInfoFor("com.example.started"));

        assertEquals(true, client.Result("StartApplication", "com.example.started", true));
        Intent started = shadowOf(application).getNextStartedActivity();
        assertEquals("com.example.started", started.getComponent().getPackageName());
        assertEquals("com.example.started", client.Result("GetActiveApp"));

        client.Result("UninstallApk", "com.example.started");
        Intent delete = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        assertEquals("package:com.example.started", delete.getDataString());

        // No agent listens on the app's port: closing still answers without an error.
        assertFalse(client.Call("CloseApp", "com.example.started").has("Error"));
        assertTrue(client.Call("StartApplication", "com.example.missing", false).has("Error"));
    }

    private static android.content.pm.ResolveInfo ResolveInfoFor(String packageName) {
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new android.content.pm.ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        return info;
    }

    @Test
    public void ReportedStatusReachesTheClient() throws Exception {
        assertEquals(JSONObject.NULL, client.Result("ReportApplicationStatus", "com.example.agent", 31005, "Started"));
        JSONObject event = client.NextEvent(5000);
        assertEquals("ApplicationStarted", event.getString("Event"));
        assertEquals("com.example.agent", event.getString("PackageName"));
        assertEquals(31005, event.getInt("Port"));
        assertEquals("Started", event.getString("Status"));
        assertEquals("com.example.agent", client.Result("GetActiveApp"));

        client.Result("ReportApplicationStatus", "com.example.agent", 31005, "Closed");
        assertEquals(JSONObject.NULL, client.Result("GetActiveApp"));
    }

    @Test
    public void SmallCallsAnswer() throws Exception {
        client.Result("GetAssignedPort", "com.example.logged");
        client.Send("{\"Id\":99,\"Method\":\"Ping\",\"Params\":[]}");
        JSONObject log = client.Call("GetLog");
        assertNotEquals(99, log.getInt("Id"));
        assertTrue(log.getJSONArray("Result").toString().contains("Port request from com.example.logged"));
        JSONObject info = (JSONObject) client.Result("InvokeActionEx", "GetInfo", null, null);
        assertEquals("robolectric", info.getString("Model"));
        client.Result("InvokeActionEx", "SetFakeLocation", 47.5, 9.7);
        client.Result("InvokeActionEx", "DisableFakeLocation", null, null);
        assertTrue(client.Call("InvokeActionEx", "NoSuchAction", null, null).getString("Error").contains("NoSuchAction"));
    }

    @Test
    public void WrongParametersAnswerErrorAndKeepTheConnection() throws Exception {
        assertTrue(client.Call("GetAssignedPort", 5).has("Error"));
        assertTrue(client.Call("GetAssignedPort").has("Error"));
        assertTrue(client.Call("NoSuchMethod").getString("Error").contains("NoSuchMethod"));
        client.Send("not json");
        assertTrue(client.NextEvent(5000).has("Error"));
        assertTrue(client.Result("GetAssignedPort", "com.example.after") instanceof Integer);
    }

    @Test
    public void DiscoveryAnswersOverUdpAndTcp() throws Exception {
        ServiceSettings settings = ServiceSettings.LoadSettings(application);
        JSONObject device = (JSONObject) client.Result("DiscoveryRequest");
        assertEquals(settings.DeviceName, device.getString("DeviceName"));
        assertEquals("Android", device.getString("Platform"));
        assertEquals(port, device.getInt("DevicePort"));

        try (DatagramSocket udp = new DatagramSocket()) {
            udp.setSoTimeout(10000);
            byte[] request = "{\"Id\":3,\"Method\":\"DiscoveryRequest\",\"Params\":[]}".getBytes(StandardCharsets.UTF_8);
            udp.send(new DatagramPacket(request, request.length, InetAddress.getLoopbackAddress(), settings.DiscoveryPort));
            DatagramPacket answer = new DatagramPacket(new byte[65535], 65535);
            udp.receive(answer);
            JSONObject reply = new JSONObject(new String(answer.getData(), 0, answer.getLength(), StandardCharsets.UTF_8));
            assertEquals(3, reply.getInt("Id"));
            assertEquals(device.toString(), reply.getJSONObject("Result").toString());
        }
    }
}
