/*
 * RPC handler that gives a requesting package its port. It takes a single String package name and
 * returns the port that PortAssignment maps it to, logging each assignment.
 */
package com.garsavio.services.deviceservice.methods;

import android.content.Context;

import com.garsavio.communication.ValidateableMethod;
import com.garsavio.interfaces.IUntypedMethod;
import com.garsavio.services.util.PortAssignment;
import com.garsavio.util.GarsavioLog;

import java.util.ArrayList;

public class GetAssignedPortMethod  extends ValidateableMethod implements IUntypedMethod
{

    Context context;
    public GetAssignedPortMethod(Context ct)
    {
        this.context = ct;
        Contract(String.class);
    }

    @Override
    public Object Call(ArrayList<Object> parameters) throws Exception {
        Validate(parameters);

        String packageName = (String)parameters.get(0); // requesting package name
        // Every lookup, including a repeat for the same package, goes through PortAssignment.
        int assignedPort = PortAssignment.GetPort(packageName);
        GarsavioLog.log("Port request from " + packageName + " assigned " + assignedPort, 1);

        // The int is autoboxed to an Integer for the untyped return.
        return assignedPort;
    }
}
