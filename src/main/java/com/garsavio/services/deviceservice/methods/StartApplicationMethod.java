package com.garsavio.services.deviceservice.methods;

import android.content.Context;
import android.content.Intent;

import com.garsavio.communication.ValidateableMethod;
import com.garsavio.interfaces.IUntypedMethod;
import com.garsavio.services.util.AppStatusMap;
import com.garsavio.util.GarsavioLog;

import java.util.ArrayList;

/**
 * Starts an app through its launch intent: parameters are the package name and whether it starts
 * in a fresh task. The app is then the running one.
 */
public class StartApplicationMethod extends ValidateableMethod implements IUntypedMethod {
    Context context;

    public StartApplicationMethod(Context ct) {
        this.context = ct;
        Contract(String.class, Boolean.class);
    }

    @Override
    public Object Call(ArrayList<Object> parameters) throws Exception {
        Validate(parameters);
        String packageName = (String) parameters.get(0);
        boolean freshTask = (Boolean) parameters.get(1);

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch == null)
            throw new Exception("No launchable activity in " + packageName + ".");
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (freshTask)
            launch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        GarsavioLog.log("Starting app " + packageName, 2);
        context.startActivity(launch);
        AppStatusMap.SetAsRunning(packageName);
        return true;
    }
}
