package com.garsavio.services.deviceservice.methods;

import android.content.Context;

import com.garsavio.communication.ValidateableMethod;
import com.garsavio.interfaces.IUntypedMethod;
import com.garsavio.services.deviceservice.ServiceEventQueue;
import com.garsavio.services.deviceservice.events.ApplicationStatusEvent;
import com.garsavio.services.util.AppStatusMap;

import java.util.ArrayList;

/**
 * Called by an app's agent when its app starts or closes: parameters are the package name, the
 * agent's port and the status ("Started" or "Closed"). The client gets an ApplicationStatus event.
 */
public class ReportApplicationStatusMethod extends ValidateableMethod implements IUntypedMethod {
    public static final String STATUS_STARTED = "Started";
    public static final String STATUS_CLOSED = "Closed";

    Context context;

    public ReportApplicationStatusMethod(Context ct) {
        this.context = ct;
        Contract(String.class, Integer.class, String.class);
    }

    @Override
    public Object Call(ArrayList<Object> parameters) throws Exception {
        Validate(parameters);
        String packageName = (String) parameters.get(0);
        int port = (Integer) parameters.get(1);
        String status = (String) parameters.get(2);

        if (!STATUS_CLOSED.equals(status))
            AppStatusMap.SetAsRunning(packageName);
        else if (AppStatusMap.IsRunning(packageName))
            AppStatusMap.SetAsRunning(null);

        ServiceEventQueue.getInstance().EnqueueEvent(new ApplicationStatusEvent(packageName, port, status));
        return null;
    }
}
