/*
 * Lets the user edit the device name and the service options stored in ServiceSettings: autostart,
 * stay-awake, system-app search and which network interface to use. onCreate fills the views from
 * the stored settings. A background task then lists the interface addresses and hands them to the
 * UI thread, which populates the spinner and repairs an out-of-range stored index. Save writes the
 * edited values back and, when the interface index changed, shows a dialog asking for a service
 * restart before closing; Cancel closes without writing. Both paths finish through Close, so the
 * caller always receives RESULT_CANCELED.
 */
package com.garsavio.android.services.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.garsavio.android.services.R;
import com.garsavio.services.settings.ServiceSettings;
import com.garsavio.services.util.GarsavioVersion;
import com.garsavio.util.GarsavioLog;
import com.garsavio.util.Threading;

import java.net.InetAddress;
import java.util.ArrayList;

public class ChangeDeviceNameActivity extends Activity {
    TextView nameView;
    TextView nameDisplay;
    TextView line1;
    TextView line2;
    TextView line3;
    TextView tvDiscoveryPort;
    TextView tvDevicePort;
    CheckBox cbAutostart;
    CheckBox cbStayAwake;
    CheckBox cbSearchSysApps;
    Spinner networkInterfaceSpinner;
    /**
     * Host address strings for the spinner, kept in the order getNetworkInterfaces returns them,
     * so a spinner position is an index into that list; the worker thread replaces the whole list
     * before posting the adapter setup.
     */
    ArrayList<String> interfaces;

    public ChangeDeviceNameActivity() {
        interfaces = new ArrayList<String>();
    }

    public void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        this.setContentView(R.layout.changedevicename);
        nameView = (TextView)this.findViewById(R.id.etChangeDeviceName);
        nameDisplay = (TextView)this.findViewById(R.id.tvDetailsDeviceName);
        line1 = (TextView)this.findViewById(R.id.tvDetailsModelName);
        line2 = (TextView)this.findViewById(R.id.tvDetailsGarsavioVersion);
        line3 = (TextView)this.findViewById(R.id.tvDetailsAndroidVersion);
        tvDiscoveryPort = (TextView)this.findViewById(R.id.tvDiscoveryPort);
        tvDevicePort = (TextView)this.findViewById(R.id.tvDevicePort);
        cbAutostart = (CheckBox)this.findViewById(R.id.cbAutostart);
        cbStayAwake = (CheckBox)this.findViewById(R.id.cbStayawake);
        cbSearchSysApps= (CheckBox)this.findViewById(R.id.cbSysApps);

        networkInterfaceSpinner = (Spinner) this.findViewById(R.id.spNetworkInterface);

        final ServiceSettings settings = ServiceSettings.LoadSettings(this);
        final String name = settings.DeviceName;
        this.nameView.setText(name);
        // Only the header display is shortened to 15 characters; the edit field gets the full
        // name.
        this.nameDisplay.setText(this.ShorternString(name, 15));
        this.line1.setText("Model: " + Build.MODEL);
        this.line2.setText("Service Version: " + GarsavioVersion.VERSION);
        this.line3.setText("Android Version: " + Build.VERSION.RELEASE);
        tvDiscoveryPort.setText("Discovery port: " + settings.DiscoveryPort);
        tvDevicePort.setText("Device port: " + settings.DevicePort);

        cbAutostart.setChecked(settings.AutostartService);
        cbStayAwake.setChecked(settings.StayAwake);
        cbSearchSysApps.setChecked(settings.SearchSystemApps);

        // The interface lookup runs through Threading.AsyncTask, away from the view code. Any
        // failure, including the local-host case below, leaves an empty list, so the spinner still
        // gets an adapter.
        Threading.AsyncTask.Run(new Runnable() {
            public void run() {

                ServiceSettings settings = ServiceSettings.LoadSettings(ChangeDeviceNameActivity.this);

                try {
                    InetAddress addr = settings.getUsedNetworkInterface();
                    // When the used interface is the object returned by
                    // InetAddress.getLocalHost(), the throw sends control to the catch, which
                    // leaves the list empty.
                    if (addr==InetAddress.getLocalHost()) {
                        throw new Exception ("Wlan disabled / airplain mode");
                    }
                    ArrayList<InetAddress> addresses = settings.getNetworkInterfaces();
                    interfaces = new ArrayList<String>();

                    for(int i=0;i<addresses.size();i++) {
                        interfaces.add(addresses.get(i).getHostAddress());
                    }
                } catch (Exception exc) {
                    interfaces = new ArrayList<String>();
                }

                // The spinner is a view, so it is filled on the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        ArrayAdapter dataAdapter = new ArrayAdapter<String>(ChangeDeviceNameActivity.this,
                                android.R.layout.simple_spinner_item, interfaces);
                        networkInterfaceSpinner.setAdapter(dataAdapter);


                        try {
                            // A stored interface beyond the list throws here, so the first one is
                            // taken instead.
                            interfaces.get(settings.NetworkInterfaceNumber);
                            networkInterfaceSpinner.setSelection(settings.NetworkInterfaceNumber);
                        } catch(Exception exc) {
                            // With an empty list nothing is selected and the stored index stays as
                            // it was. Example: a stored index of 3 with two addresses makes get(3)
                            // throw, so position 0 is selected and 0 is saved at once, before the
                            // user presses Save.
                            if(interfaces.size() > 0) {
                                networkInterfaceSpinner.setSelection(0);
                                settings.NetworkInterfaceNumber = 0;
                                ServiceSettings.StoreSettings(settings,ChangeDeviceNameActivity.this);
                            }
                        }
                    }
                });
            }
        });

        final Button saveButton = (Button)this.findViewById(R.id.btnDetailsSaveDeviceName);
        saveButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {
                ChangeDeviceNameActivity.this.SaveAndClose();
            }
        });
        final Button cancelButton = (Button)this.findViewById(R.id.btnDetailsCancelDeviceName);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(final View v) {
                ChangeDeviceNameActivity.this.Close();
            }
        });
    }

    private void Close() {
        this.setResult(RESULT_CANCELED);
        this.finish();
    }

    private void ShowText(final String text) {
        try {
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        } catch (final Exception exc) {
            GarsavioLog.error(exc);
        }
    }

    /**
     * Works on a freshly loaded settings object, so a value stored by the spinner repair in
     * onCreate is kept. An empty name skips every change, checkboxes and interface included, and
     * closes without storing anything.
     */
    private void SaveAndClose() {
        final String newName = this.nameView.getText().toString();
        final ServiceSettings settings = ServiceSettings.LoadSettings(this);
        boolean serviceNeedsRestart = false;

        if (newName.length() != 0) {
            // The marker text only switches on full logging; the name is still stored with the
            // marker in it.
            if (newName.contains("$log$")) {
                GarsavioLog.EnableFullLogging();
            }
            settings.DeviceName = newName;
            settings.AutostartService = cbAutostart.isChecked();
            // A stay-awake change only shows a toast; it does not set serviceNeedsRestart.
            boolean warn = (settings.StayAwake != cbStayAwake.isChecked());
            if(warn) ShowText("Please restart service for changes to take effect.");
            settings.StayAwake = cbStayAwake.isChecked();
            settings.SearchSystemApps = cbSearchSysApps.isChecked();

            int oldNetwork = settings.NetworkInterfaceNumber;
            // getSelectedItemPosition returns -1 when nothing is selected, as with an empty
            // interface list, and in that case the stored index is kept. Example: stored index 1,
            // user picks position 0, so the index becomes 0 and serviceNeedsRestart turns true.
            settings.NetworkInterfaceNumber = (networkInterfaceSpinner.getSelectedItemPosition() >= 0) ? networkInterfaceSpinner.getSelectedItemPosition() : settings.NetworkInterfaceNumber;
            serviceNeedsRestart = oldNetwork == settings.NetworkInterfaceNumber ? false : true;
            ServiceSettings.StoreSettings(settings,this);
        }

        if(serviceNeedsRestart) {
            AlertDialog alertDialog = new AlertDialog.Builder(this).create();
            // The dialog is not cancelable, so the activity closes only through the OK button.
            alertDialog.setCancelable(false);
            alertDialog.setMessage("Service settings updated. Please restart the garsavio service app.");
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ChangeDeviceNameActivity.this.Close();
                        }
                    });
            alertDialog.show();
        } else {
            this.Close();
        }
    }

    /**
     * Example: "My Living Room TV" (17 characters) with maxLength 15 becomes "My Living Room ...",
     * which is the first 15 characters plus three dots; a string of 15 or fewer characters comes
     * back unchanged.
     */
    private String ShorternString(final String str, final int maxLength) {
        if (str.length() <= maxLength) {
            return str;
        }
        return str.substring(0, maxLength) + "...";
    }

    /**
     * An array-backed adapter using the single-line dropdown row layout; getDropDownView returns
     * the same view as getView, so open and closed rows look alike.
     */
    static class CustomArrayAdapter<T> extends ArrayAdapter<T> {

        public CustomArrayAdapter(final Context ctx, final T[] objects) {
            super(ctx, android.R.layout.simple_dropdown_item_1line, objects);
        }

        public View getDropDownView(final int position, View convertView, final ViewGroup parent) {
            convertView = super.getView(position, convertView, parent);
            final TextView tv = (TextView)convertView.findViewById(android.R.id.text1);
            return convertView;
        }

        public View getView(final int position, View convertView, final ViewGroup parent) {
            convertView = super.getView(position, convertView, parent);
            return convertView;
        }
    }
}
