/*
 * Starts the background service from a launcher screen and lists installed apps that can be
 * launched by tapping a row. Before the first start, it checks that the service's TCP and UDP
 * ports can be bound and moves them to free ports if they cannot. onCreate does the one-time work:
 * it probes ports only when no matching service is listed as running, then calls startService,
 * then wires the buttons. onResume reruns the display and warning steps each time the screen comes
 * back. Settings are shared through the settings field, which is reloaded at several points and
 * written back after port changes. Port-failure dialogs end the process when dismissed, and copyTo
 * keeps its argument in a field so the storage permission callback can repeat the copy.
 */
package com.garsavio.android.services.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.garsavio.android.services.R;
import com.garsavio.android.services.GarsavioService;
import com.garsavio.services.deviceservice.methods.StartApplicationMethod;
import com.garsavio.services.settings.ServiceSettings;
import com.garsavio.services.util.AndroidApplications;
import com.garsavio.services.util.AppInfo;
import com.garsavio.services.util.PowerUtil;
import com.garsavio.services.util.GarsavioVersion;
import com.garsavio.util.GarsavioLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implements the permission callback so that a granted storage request reruns copyTo with the
 * AppInfo saved in data.
 */
public class MainActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Last AppInfo passed to copyTo; onRequestPermissionsResult replays the copy with it after the
     * user answers the request.
     */
    private AppInfo data = null;
    /**
     * Loaded in onCreate before the port check and reloaded by InitDeviceInfo on every resume, so
     * later readers such as InitializeList see the stored values, including edits made in
     * ChangeDeviceNameActivity.
     */
    ServiceSettings settings;
    /**
     * Set once the unplugged warning has appeared and cleared when power is connected, so the
     * warning shows at most once per unplugged period rather than on every resume.
     */
    private boolean powerMessageShown = false;
    /**
     * True only when no settings existed at creation; the first CheckInitialConfiguration call
     * consumes it.
     */
    private boolean askForDeviceName = false;
    private static int DeviceNameMaxLength = 15;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // Existence is queried before LoadSettings, so the flag reflects whether settings were
        // present when the activity was created.
        if (!ServiceSettings.Exist(this)) {
            askForDeviceName = true;
        }
        settings = ServiceSettings.LoadSettings(this);

        // The check runs before startService, so any port changes are stored before the service is
        // started.
        if (!isServiceRunning("com.garsavio.android.services.GarsavioService")) {
            CheckPortsAvailability();
        }

        // Called on every creation, whether or not the service was already found running.
        startService(new Intent(this, GarsavioService.class));

        View v = findViewById(R.id.tvDeviceName);
        // A long press on the name label and the edit button both open the same name-editing
        // screen.
        v.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                StartSettings();
                return true;
            }
        });

        Button edit = (Button)findViewById(R.id.btnEdit);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StartSettings();
            }
        });

        Button exit = (Button)findViewById(R.id.btnExit);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog's OK button ends the process through ExitApk; Cancel leaves
                // everything running.
                AlertDialog dlg = AskToCloseApkPopup();
                dlg.show();
            }
        });
    }

    public boolean isServiceRunning(String serviceClassName) {
        final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE removes any cap on the list; on recent Android versions the platform
        // reports only the caller's own services, which is enough since only its own service is
        // looked for.
        final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            // Matched by fully qualified class name, so the string passed in must match
            // GarsavioService exactly.
            if (runningServiceInfo.service.getClassName().equals(serviceClassName)){
                return true;
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Order matters: the first-run name dialog comes first, then labels are refreshed from
        // freshly loaded settings, then the app list is rebuilt with those settings, and the power
        // and overlay dialogs may stack on top; the overlay dialog reappears on every resume until
        // the permission is granted.
        CheckInitialConfiguration();
        InitDeviceInfo();
        InitializeList();
        ShowWarningIfNotConnectedToPower();
        CheckProperPermissions();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            StartSettings();
            return true;
        }
        if (id == R.id.action_shutdown) {
            // stop the service and terminate the application
            ExitApk();
        }

        // For shutdown the process ends inside ExitApk, so this return is reached only for other
        // items.
        return super.onOptionsItemSelected(item);
    }

    private void ExitApk() {
        // The service is stopped before this process is killed; System.exit is a second exit path
        // in case killProcess returns.
        stopService(new Intent(this, GarsavioService.class));
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    // The process ends once the user has read the dialog.
    private void ExitApkOnDismiss(AlertDialog dlg) {
        // Used for the port-failure dialogs: any dismissal, by OK or by cancelling, ends the
        // process.
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
                ExitApk();
            }
        });
    }

    private void StartSettings() {
        Intent myIntent = new Intent(this, ChangeDeviceNameActivity.class);
        // The result is not read; the new name appears because onResume reloads settings when the
        // user comes back.
        startActivityForResult(myIntent, 0);
    }

    private void InitDeviceInfo() {
        TextView tvName = (TextView) findViewById(R.id.tvDeviceName);
        TextView tvModel = (TextView) findViewById(R.id.tvModelName);
        TextView tvRxVersion = (TextView) findViewById(R.id.tvGarsavioVersion);
        // Reloading replaces the field, so values stored by other screens or by the name dialog
        // show up on the next resume.
        settings = ServiceSettings.LoadSettings(this);
        tvName.setText(ShorterString(settings.DeviceName));
        tvModel.setText("Model: " + Build.MODEL);
        tvRxVersion.setText("Service Version: " + GarsavioVersion.VERSION);
    }

    private void CheckInitialConfiguration() {
        if (askForDeviceName) {
            // Cleared before showing, so a later resume never shows the dialog again, even if the
            // user cancels it.
            askForDeviceName = false;
            AlertDialog dlg = CreateDeviceNamePopup(settings.DeviceName);
            dlg.show();
        }
    }

    private void CheckPortsAvailability() {
        // Callers must load settings first; onCreate does so just before calling this.
        if (settings == null) {
            GarsavioLog.error("Settings must not be null in this place");
            return;
        }
        int tcpPort = settings.DevicePort;
        int udpPort;
        // Gets the first bindable port from the candidate table, 0 if none, or -1 for any other
        // bind error; both non-positive results show the failure dialog and end the app on
        // dismiss.
        int checkedTcpPort = CheckTcpPortAvailability(tcpPort);
        if (checkedTcpPort <= 0) {
            GarsavioLog.error(getString(R.string.DEFAULT_PORT_CHANGE_TCP_ERROR));
            AlertDialog dlg = CreatePortChangePopup( getString(R.string.DEFAULT_PORT_CHANGE_ERROR_WINDOW_TITLE),
                                                      getString(R.string.DEFAULT_PORT_CHANGE_TCP_ERROR));
            ExitApkOnDismiss(dlg);
            dlg.show();
            return;
        }

        udpPort = settings.DiscoveryPort;
        // When the TCP port had to move, the UDP probe starts from the new TCP number instead of
        // the stored discovery port; e.g. device port 5000 busy and default 5001 free gives
        // checkedTcpPort 5001, so UDP is first tried at 5001.
        if(checkedTcpPort != tcpPort){
            udpPort = checkedTcpPort;
        }

        int checkedUdpPort = CheckUdpPortAvailability(udpPort);
        if (checkedUdpPort <= 0) {
            GarsavioLog.error(getString(R.string.DEFAULT_PORT_CHANGE_UDP_ERROR));
            AlertDialog dlg = CreatePortChangePopup( getString(R.string.DEFAULT_PORT_CHANGE_ERROR_WINDOW_TITLE),
                                                      getString(R.string.DEFAULT_PORT_CHANGE_UDP_ERROR));
            ExitApkOnDismiss(dlg);
            dlg.show();
            return;
        }

        // A change is reported with the old discovery and device ports followed by the new UDP and
        // TCP ports, then saved; if both ports are unchanged, nothing is shown or stored.
        if (checkedUdpPort != udpPort || checkedTcpPort != tcpPort) {
            StringBuilder sbuf = new StringBuilder();
            Formatter fmt = new Formatter(sbuf);
            fmt.format(getString(R.string.DEFAULT_PORT_CHANGE),
                          settings.DiscoveryPort, settings.DevicePort, checkedUdpPort, checkedTcpPort);

            AlertDialog dlg = CreatePortChangePopup(getString(R.string.DEFAULT_PORT_CHANGE_WINDOW_TITLE), sbuf.toString());
            dlg.show();

            settings.DiscoveryPort = checkedUdpPort;
            settings.DevicePort = checkedTcpPort;

            // Stored so later loads, including the one in InitDeviceInfo, see the moved ports.
            ServiceSettings.StoreSettings(settings, this);
        }
    }

    private int CheckTcpPortAvailability(int OrgPort) {
        boolean potentialSuccess = false;
        ServerSocket socket = null;
        int foundPort = 0;
        // Candidates in order: the current port, the default port, each auxiliary port, and
        // finally null for a system-chosen ephemeral port; the search ends with the first entry
        // that binds.
        List<InetSocketAddress> inetAddrTable = new ArrayList<InetSocketAddress>();
        // current port first
        inetAddrTable.add(new InetSocketAddress(OrgPort));
        // default port second
        inetAddrTable.add(new InetSocketAddress(settings.DefaultDevicePort));
        // auxiliary ports
        for (int port : settings.AuxiliaryPort) {
          inetAddrTable.add(new InetSocketAddress(port));
        }
        // use ephemeral port
        inetAddrTable.add(null);
        // find first open port in table
        for (int i = 0; i < inetAddrTable.size() && !potentialSuccess; ++i) {
            try {
                // Assumed true before the attempt; the catch resets it when bind fails.
                potentialSuccess = true;
                socket = new ServerSocket();
                // Address reuse must be set before bind to take effect.
                socket.setReuseAddress(true);
                // socket.bind null acts like ephemeral port
                socket.bind(inetAddrTable.get(i));
            } catch(IOException ex) {
                // Null entries are the ephemeral slot and have no port to name in the log.
                if (socket != null && inetAddrTable.get(i) != null) {
                    GarsavioLog.log("TCP port " + inetAddrTable.get(i).getPort() +  " is busy.", 1);
                }
                potentialSuccess = false;
                // EADDRINUSE's text, which Android's and the JVM's bind errors both carry.
                if (ex.toString().contains("Address already in use")) {
                } else {
                  GarsavioLog.error(ex);
                  return -1;
                }
            } finally {
                if (socket != null) {
                    try {
                        // Read before close: after a successful bind this is the bound port, or
                        // the ephemeral one for the null entry; after a failed bind it is
                        // overwritten by the next attempt or ignored because potentialSuccess is
                        // false.
                        foundPort = socket.getLocalPort();
                        socket.close();
                    } catch (IOException e) {
                    }
                    // The socket is only a probe and is released right away, leaving the port
                    // free.
                    socket = null;
                }
            }
        }
        // 0 means every candidate, including the ephemeral slot, was busy.
        return potentialSuccess?foundPort:0;
    }

    private int CheckUdpPortAvailability(int OrgPort) {
        // Probe order: the given port, then DefaultDiscoveryPort + 901, then each next higher
        // port; e.g. given 5001 busy and DefaultDiscoveryPort 4000, the tries are 5001, 4901, 4902
        // and so on.
        int port = OrgPort;
        boolean tryOrgFirst = true;
        boolean potentialSuccess = true;
        DatagramSocket socket = null;
        InetSocketAddress socketAdd = null;
        do {
            potentialSuccess = true;
            try {
                // Passing null creates an unbound socket so reuse can be enabled before the
                // explicit bind.
                socket = new DatagramSocket(null);
                socket.setReuseAddress(true);
                socketAdd = new InetSocketAddress(port);
                socket.bind(socketAdd);
            } catch(IOException ex) {
                if (ex.toString().contains("Address already in use")) {
                    if (socket != null) {
                        GarsavioLog.log("UDP port " + socketAdd.getPort() +  " is busy.", 1);
                    }
                    potentialSuccess = false;
                    if (tryOrgFirst) {
                        tryOrgFirst = false;
                        // Only the first busy result jumps to the default-based port; later busy
                        // results step up by one.
                        port = settings.DefaultDiscoveryPort + 901;
                    } else {
                        ++port;
                    }
                } else {
                    GarsavioLog.error(ex);
                    // Any other failure ends the search with -1, which CheckPortsAvailability
                    // treats as fatal.
                    return -1;
                }
            } finally {
                if (socket != null) {
                    socket.close();
                    socket = null;
                }
            }
        } while (port < 65536 && !potentialSuccess);
        // 0 when every port from the last start point up to 65535 was busy.
        return potentialSuccess?port:0;
    }

    private AlertDialog CreatePortChangePopup(String title, String msg) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(title);
        alert.setMessage(msg);
        // The OK handler is empty; the button's own dismissal closes the dialog, and
        // ExitApkOnDismiss may attach an exit action.
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        return alert.create();
    }

    private AlertDialog AskToCloseApkPopup() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.CLOSE_APP_WINDOW_TITLE));
        alert.setMessage(getString(R.string.CLOSE_APP_WINDOW_MESSAGE));
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                ExitApk();
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // cancelled
            }
        });
        return alert.create();
    }

    private AlertDialog CreateDeviceNamePopup(String initialName) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Choose device name");
        alert.setMessage("Enter a device name or use the default.");

        // The initial text is set before the watcher is attached, so only user edits reach it.
        final EditText input = new EditText(this);
        input.setText(initialName);
        input.setMaxLines(1);
        input.setSingleLine();
        input.setLines(1);
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        alert.setView(input);
        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Loads a fresh copy rather than using the field, changes only the name and stores
                // it; the text is saved untrimmed.
                ServiceSettings settings = ServiceSettings.LoadSettings(MainActivity.this);
                Editable value = input.getText();
                settings.DeviceName = value.toString();
                ServiceSettings.StoreSettings(settings, MainActivity.this);
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // cancelled
            }
        });
        // Created before the watcher so the listener can reach the dialog's OK button through the
        // captured reference.
        final AlertDialog dlg = alert.create();
        input.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // do nothing
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // make sure OK button is enabled only if device name text is not an empty string
                if (input.getText() == null) {
                    return;
                }
                // OK is enabled only when the trimmed text is non-empty; e.g. "  " disables it
                // while " a " enables it.
                View ok = dlg.getButton(DialogInterface.BUTTON_POSITIVE);
                String text = input.getText().toString().trim();
                ok.setEnabled(text.length() > 0);
            }

            public void afterTextChanged(Editable s) {
                // do nothing
            }
        });
        return dlg;
    }

    private String ShorterString(String str){
        // For example, a 20-character name shows its first 15 characters plus "...", 18 characters
        // in all; names of 15 or fewer pass unchanged.
        if (str.length() > DeviceNameMaxLength)
            return str.substring(0, DeviceNameMaxLength) + "...";
        else
            return str;
    }

    private void InitializeList() {
        ArrayList<AppInfo> apps;
        // SearchSystemApps comes from the settings reloaded by InitDeviceInfo just before; a new
        // adapter replaces the list on every resume.
        apps = AndroidApplications.getInstalledApps(MainActivity.this, settings.SearchSystemApps, true);
        ItemAdapter adapter = new ItemAdapter(this, R.layout.testableappitem,
                apps);

        ListView listView = (ListView) findViewById(R.id.listView1);
        listView.setAdapter(adapter);
    }

    private void ShowWarningIfNotConnectedToPower() {
        try {
            // Plugging in clears the flag so the next unplugged resume warns again; any exception
            // from the power query is logged and the screen carries on.
            if (!PowerUtil.isConnected(this) && !powerMessageShown) {
                AlertDialog ad = new AlertDialog.Builder(this).create();
                // Not cancelable, so only the OK button closes it.
                ad.setCancelable(false);
                ad.setMessage(getString(R.string.WARNING_MISSING_POWER_CONNECTION));
                ad.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();                      
                    }
                });
                ad.show();
                powerMessageShown = true;
            } else if (PowerUtil.isConnected(this)) {
                powerMessageShown = false;
            }
        } catch (Exception exc) {
            GarsavioLog.error(exc);
        }
    }

    private void CheckProperPermissions() {
        // Nothing is shown once drawing over other apps is allowed.
        if (!Settings.canDrawOverlays(this)) {

            // Xiaomi check
            if (Build.MANUFACTURER.equals("Xiaomi")) {
                showXiaomiPermissionsDialog();
            } else {
                showDefaultPermissionsDialog();
            }
        }
    }

    private void showXiaomiPermissionsDialog() {
        AlertDialog ad = new AlertDialog.Builder(this).create();
        ad.setCancelable(false);
        ad.setMessage(getString(R.string.WARNING_MISSING_DRAW_OVER_OTHER_APK_XIAOMI_PERMISSION));
        ad.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Any failure to launch the vendor editor, such as no matching activity, falls
                // back to the standard overlay settings dialog.
                try {
                    Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                    intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                    intent.putExtra("extra_pkgname", getPackageName());
                    startActivity(intent);
                } catch (Exception e) {
                    dialog.dismiss();
                    showDefaultPermissionsDialog();
                }
            }
        });
        ad.show();
    }

    private void showDefaultPermissionsDialog() {
        AlertDialog ad = new AlertDialog.Builder(this).create();
        ad.setCancelable(false);
        ad.setMessage(getString(R.string.WARNING_MISSING_DRAW_OVER_OTHER_APK_PERMISSION));
        ad.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent myIntent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                // The package URI opens the overlay setting for this app directly rather than the
                // list of all apps.
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                myIntent.setData(uri);
                startActivity(myIntent);
            }
        });
        ad.show();
    }

    private class ItemAdapter extends ArrayAdapter<AppInfo> {
        /**
         * Same list passed to the superclass; getView reads rows from it by position.
         */
        ArrayList<AppInfo> data;
        private ItemAdapter( Context ctx, int textViewResourceId, ArrayList<AppInfo> items) {
            super(ctx, textViewResourceId, items);
            data = items;
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Rows are recycled: a new view is inflated only when no convertView is offered, and
            // the icon, name, version text and click listener are set again for each position.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.testableappitem, null);
            }
            final AppInfo info = data.get(position);
            if (info != null) {
                ImageView appIconView = (ImageView) v.findViewById(R.id.ivAppIcon);
                TextView appNameView = (TextView) v.findViewById(R.id.tvAppName);
                TextView versionNumberView = (TextView) v.findViewById(R.id.tvAppRxVersion);
                View startAppButton = v.findViewById(R.id.testableapps_item);



                // Each child view is optional; a layout lacking one skips that field.
                if (appIconView != null) {
                    appIconView.setBackground(info.icon);
                }

                if (appNameView != null) {
                    appNameView.setText(info.appname);
                }

                String versionText;


                // Each version part is added only when non-blank; e.g. RxVersion "2.1" with a
                // blank LibVersion gives only the first part ending in "2.1 ", and both blank
                // leave the label empty.
                if ("".equals(info.RxVersion.trim())) {
                    versionText = "";
                } else {
                    versionText = "Garsavio: " + info.RxVersion + " ";
                }

                if ("".equals(info.LibVersion.trim())) {
                    versionText += "";
                } else {
                    versionText += "AutomationLib: " + info.LibVersion;
                }

                if (versionNumberView != null) {
                    versionNumberView.setText(versionText);
                }

                if (startAppButton != null) {
                    startAppButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // click on app icon/name/app row -> start app
                            StartApplicationMethod m = new StartApplicationMethod(MainActivity.this);

                            // The call takes a list holding the package name, then the value true.
                            java.util.ArrayList<Object> param = new java.util.ArrayList<Object>();
                            param.add(info.pname);
                            param.add(true);

                            try {
                                m.Call(param);
                            } catch (Exception ex) {
                                // Failures to start the app are logged and the list stays usable.
                                Logger.getLogger(MainActivity.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    });
                }
            }
            return v;
        }
    }

    public void copyTo(AppInfo data){
        // Saved first so a permission grant can rerun this method with the same app.
        this.data = data;
        try{
            final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            final PackageManager pm = this.getPackageManager();

            // Only launcher activities are searched, so a package without one is never matched and
            // nothing is copied.
            List<ResolveInfo> pkgAppsList = pm.queryIntentActivities( mainIntent, 0);
            for (ResolveInfo info : pkgAppsList)
            {
                if(info.activityInfo!=null && info.activityInfo.packageName!=null && info.activityInfo.packageName.equals(data.pname)){
                    // publicSourceDir is the installed APK path; the copy goes to demo.apk in the
                    // app-specific external files directory.
                    File file = new File(info.activityInfo.applicationInfo.publicSourceDir);
                    File newFile = new File(this.getExternalFilesDir(null),"/demo.apk");

                        int permissionCheck = this.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (permissionCheck != PackageManager.PERMISSION_GRANTED)
                        {
                            newFile = new File(this.getExternalFilesDir(null),"/demo.apk");
                        }
                        else if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Toast.makeText(this, getString(R.string.WARNING_MISSING_STORAGE_PERMISSION_PERMISSION), Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            ActivityCompat.requestPermissions(this,
                                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    0);
                        }

                    // Runs once per matching launcher entry, each time writing the same
                    // destination file.
                    copy(file, newFile);
                }
            }
        }
        catch (Exception exc){
            // Any failure, including an IOException from copy, is printed and shown as a toast
            // rather than thrown.
            System.out.println(exc.getMessage());
            Toast.makeText(this, exc.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public void copy(File src, File dst)
            throws IOException
    {
        // Both streams are closed by try-with-resources even if the transfer throws; opening the
        // destination for writing truncates an existing file.
        try (FileInputStream inStream = new FileInputStream(src);
             FileOutputStream outStream = new FileOutputStream(dst)) {
            FileChannel inChannel = inStream.getChannel();
            FileChannel outChannel = outStream.getChannel();
            // Copies from position 0 for the source's full size as measured at this moment.
            inChannel.transferTo(0L, inChannel.size(), outChannel);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResult) {
        // Only the first result is checked and requestCode is not compared; an empty result array,
        // which the platform sends when the request is interrupted, does nothing.
        if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
            if (permissions[0].equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                copyTo(data);
            }
        }
    }
}
