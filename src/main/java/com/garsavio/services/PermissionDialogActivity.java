/*
 * Shows a permission request for the single permission named in the launching intent's
 * "permission" extra, and stores the outcome. When Android says a rationale should be shown, the
 * request first goes through a non-cancelable dialog. Otherwise the request is made at once. Every
 * path that finishes the activity first writes PERMISSION_GRANTED or PERMISSION_DENIED into the
 * "permission" shared preferences, keyed by the permission name. Other code can read that stored
 * state.
 */
package com.garsavio.services;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.garsavio.android.services.lib.R;

public class PermissionDialogActivity extends AppCompatActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback{

    /**
     * Read from the intent in showPermissionDialog before any dialog or request starts; the button
     * handlers and onRequestPermissionsResult all rely on it being set by then.
     */
    private String permissionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_dialog);
        // The request or rationale starts right after the layout is set, so launching the activity
        // is enough to trigger it.
        showPermissionDialog();
    }

    /**
     * Maps one of four known permissions to its warning text, for example READ_SMS to
     * WARNING_MISSING_READ_SMS_MESSAGES_PERMISSION; the comparison uses equals on the stored name.
     */
    private String permissionDescription(String permissionName){
        String permMessage;
        if (permissionName.equals(Manifest.permission.READ_CALL_LOG)) {
            permMessage = getString(R.string.WARNING_MISSING_READ_CALL_LOG_PERMISSION);
        } else if (permissionName.equals(Manifest.permission.READ_SMS)) {
            permMessage = getString(R.string.WARNING_MISSING_READ_SMS_MESSAGES_PERMISSION);
        } else if (permissionName.equals(Manifest.permission.READ_CONTACTS)) {
            permMessage = getString(R.string.WARNING_MISSING_READ_CONTACTS_PERMISSION);
        } else if (permissionName.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permMessage = getString(R.string.WARNING_MISSING_STORAGE_PERMISSION);
        } else {
            // Any other permission gets a generic warning instead of failing.
            permMessage = getString(R.string.WARNING_MISSING_UNDEFINED_RESOURCE_PERMISSION);
        }
        return permMessage;
    }

    private void showPermissionDialog(){
        Bundle extras = getIntent().getExtras();
        // With no extras, no dialog is shown and no request is made.
        if (extras != null) {
            permissionName = extras.getString("permission");
            // Android returns true here when the user has denied this permission before but has
            // not blocked further prompts, so that is the case that gets the explanation first.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissionName)) {
                showRationalePopup(this);
            } else {
                // Request code 0 is used for every request; the result callback ignores the code
                // and reads only the first grant result.
                ActivityCompat.requestPermissions(this, new String[]{permissionName},0);
            }
        }
    }

    private void showRationalePopup(final PermissionDialogActivity activity){
        AlertDialog alertDialog = new AlertDialog.Builder(PermissionDialogActivity.this).create();
        alertDialog.setMessage(permissionDescription(permissionName));
        // Because the dialog can't be cancelled, back or an outside tap can't close it; the user
        // must pick CANCEL, which records denial, or OK, which goes on to the system request.
        alertDialog.setCancelable(false);
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "CANCEL",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Denial is recorded here without any system prompt, because
                        // onRequestPermissionsResult will not run on this path.
                        setStateValueForPermission(permissionName, PackageManager.PERMISSION_DENIED);
                        dialog.dismiss();
                        finish();
                    }
                });
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The captured activity is used because inside the anonymous listener,
                        // this refers to the listener itself.
                        ActivityCompat.requestPermissions(activity, new String[]{permissionName},0);
                    }
                });
        alertDialog.show();
    }

    /**
     * isGranted holds a PackageManager constant: PERMISSION_GRANTED is 0 and PERMISSION_DENIED is
     * -1. apply updates the in-memory preferences at once and writes to disk in the background.
     */
    private void setStateValueForPermission(String permission, int isGranted){
        SharedPreferences sharedPref = getSharedPreferences("permission",MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(permission, isGranted);
        editor.apply();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResult){
        // An interrupted request gives no result, which counts as denied.
        setStateValueForPermission(permissionName, grantResult.length > 0 ? grantResult[0] : PackageManager.PERMISSION_DENIED);
        finish();
    }
}
