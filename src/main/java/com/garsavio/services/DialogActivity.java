package com.garsavio.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

/**
 * Shows a message that asks the user to do by hand what the service may not do itself. The intent's
 * "dialogType" names the message; "wifi" asks to turn WiFi on and opens the WiFi settings on OK.
 */
public class DialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String dialogType = getIntent().getStringExtra("dialogType");
        if ("wifi".equals(dialogType)) {
            showWifiDialog();
        } else {
            finish();
        }
    }

    private void showWifiDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        dialog.setMessage("Android does not allow apps to switch WiFi on. Please turn WiFi on in the settings.");
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                d.dismiss();
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                finish();
            }
        });
        dialog.show();
    }
}
