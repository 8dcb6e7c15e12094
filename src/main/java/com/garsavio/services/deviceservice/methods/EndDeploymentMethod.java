/*
 * Ends an app deployment in two steps. First it tries to close the app whose package is being
 * deployed, and a failure there is only logged. Then it finishes the DeploymentFile, and any
 * failure there is logged and passed on to the caller.
 */
package com.garsavio.services.deviceservice.methods;

import android.content.Context;

import com.garsavio.communication.ValidateableMethod;
import com.garsavio.interfaces.IUntypedMethod;
import com.garsavio.services.util.DeploymentFile;
import com.garsavio.util.GarsavioLog;

import java.util.ArrayList;

public class EndDeploymentMethod  extends ValidateableMethod implements IUntypedMethod {

    Context context;
    /**
     * No contract is declared, so parameters are never checked or read.
     */
    public EndDeploymentMethod(Context ct) {
        this.context = ct;
    }

    @Override
    public Object Call(ArrayList<Object> parameters) throws Exception {
        try
        {
            String packageName = DeploymentFile.getInstance().getPackageName();
            // A null package name means the deployment file doesn't know the app yet, so the close
            // step is skipped.
            if(packageName != null)
            {
                CloseAppMethod closeMethod = new CloseAppMethod(context);
                closeMethod.TryCloseApp(packageName);
            }
        }
        catch (Exception ex)
        {
            GarsavioLog.log("Could not close app before reinstall.", 5);
        }

        try {
            // This step runs after the close attempt, so a running copy of the app has been asked
            // to exit before the deployment completes.
            DeploymentFile.getInstance().Finsh();
            GarsavioLog.log("Deployment finished.", 4);
        }catch (Exception ex){
            GarsavioLog.error(ex);
            throw ex;
        }

        return null;
    }
}
