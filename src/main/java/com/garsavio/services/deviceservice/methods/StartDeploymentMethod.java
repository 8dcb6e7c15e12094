package com.garsavio.services.deviceservice.methods;

import android.content.Context;

import com.garsavio.communication.ValidateableMethod;
import com.garsavio.interfaces.IUntypedMethod;
import com.garsavio.services.util.DeploymentFile;
import com.garsavio.util.GarsavioLog;

import java.util.ArrayList;

/**
 * Starts the deployment of an APK: parameters are the package name and the APK's size in bytes.
 * Returns the deployment status.
 */
public class StartDeploymentMethod extends ValidateableMethod implements IUntypedMethod {
    Context context;

    public StartDeploymentMethod(Context ct) {
        this.context = ct;
        Contract(String.class, Integer.class);
    }

    @Override
    public Object Call(ArrayList<Object> parameters) throws Exception {
        Validate(parameters);
        String packageName = (String) parameters.get(0);
        int size = (Integer) parameters.get(1);
        GarsavioLog.log("Deployment of " + packageName + " (" + size + " bytes) started.", 4);
        DeploymentFile.setInstance(new DeploymentFile(context, size, packageName));
        return DeploymentFile.getInstance().getStatus();
    }
}
