/*
 * Starts the system uninstall flow for one package named by a single String parameter. It returns
 * as soon as the request is sent, without waiting for the user to confirm or for removal to
 * finish.
 */
package com.garsavio.services.deviceservice.methods;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garsavio.communication.ValidateableMethod;
import com.garsavio.interfaces.IUntypedMethod;
import com.garsavio.util.GarsavioLog;

import java.util.ArrayList;

public class UninstallApkMethod extends ValidateableMethod implements IUntypedMethod {
    Context context;

    public UninstallApkMethod(Context ct) {
        this.context = ct;
        Contract(String.class);
    }

    @Override
    public Object Call(ArrayList<Object> parameters) throws Exception {
        Validate(parameters);

        String packageName = (String) parameters.get(0);

        GarsavioLog.log("Uninstalling: "+packageName, 5); //$NON-NLS-1$


        // For example, "com.example.app" becomes the URI "package:com.example.app", which
        // ACTION_DELETE uses to pick the app to remove.
        Uri packageURI = Uri.parse("package:" + packageName);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE);
        uninstallIntent.setData(packageURI);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity.
        uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(uninstallIntent);

        return null;
    }
}
