/*
 * RPC handler that closes a running app given its package name. It finds the app's port through
 * PortAssignment, connects an AppProxy to it and asks it to close. Errors are swallowed so the
 * caller gets no failure.
 */
package com.garsavio.services.deviceservice.methods;

import android.content.Context;

import com.garsavio.communication.ValidateableMethod;
import com.garsavio.interfaces.IUntypedMethod;
import com.garsavio.proxy.AppProxy;
import com.garsavio.services.util.PortAssignment;
import com.garsavio.util.GarsavioLog;

import java.util.ArrayList;

public class CloseAppMethod extends ValidateableMethod implements IUntypedMethod{

    Context context;

    public CloseAppMethod(Context ct)
    {
        this.context = ct;
        // The contract is one String parameter, the package name; Validate checks calls against
        // it.
        Contract(String.class);
    }

    @Override
    public Object Call(ArrayList<Object> parameters) throws Exception {
        try {
            Validate(parameters);
            String packageName = (String)parameters.get(0);
            GarsavioLog.log("Closing app " + packageName,2);
            TryCloseApp(packageName);

        }catch (Exception ex)
        {
            GarsavioLog.error(ex);
        }finally {
            // A return inside finally discards any exception, so Call returns null on both success
            // and failure; errors are logged only.
            return null;
        }
    }

    /**
     * This method is public so EndDeploymentMethod can close an app without going through the RPC
     * validation.
     */
    public void TryCloseApp(String packageName)
    {
        AppProxy proxy = null;
        try {
            proxy = new AppProxy(PortAssignment.GetPort(packageName));
            proxy.CloseApp();
        }catch (Exception ex)
        {
            //ignored, the application may already be closed
        }finally {
            // The proxy is closed whether CloseApp worked or not; if the constructor threw, proxy
            // is still null and nothing is closed.
            if(proxy != null)
                proxy.close();
        }
    }
}
