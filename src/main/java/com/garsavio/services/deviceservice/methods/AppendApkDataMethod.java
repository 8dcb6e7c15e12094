package com.garsavio.services.deviceservice.methods;

import android.content.Context;
import android.util.Base64;

import com.garsavio.communication.ValidateableMethod;
import com.garsavio.interfaces.IUntypedMethod;
import com.garsavio.services.util.DeploymentFile;

import java.util.ArrayList;

/**
 * Appends the next chunk (base64 text) to the deployment file; returns the deployment status.
 */
public class AppendApkDataMethod extends ValidateableMethod implements IUntypedMethod {
    Context context;

    public AppendApkDataMethod(Context ct) {
        this.context = ct;
        Contract(String.class);
    }

    @Override
    public Object Call(ArrayList<Object> parameters) throws Exception {
        Validate(parameters);
        DeploymentFile deployment = DeploymentFile.getInstance();
        if (deployment == null)
            throw new IllegalStateException("No deployment started.");
        deployment.AddDeployPacket(Base64.decode((String) parameters.get(0), Base64.DEFAULT));
        return deployment.getStatus();
    }
}
