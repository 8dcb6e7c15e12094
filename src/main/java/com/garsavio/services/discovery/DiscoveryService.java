/*
 * Runs a single discovery thread per process that listens on a UDP port and answers requests
 * through a DiscoveryRequestMethod. StartService stores the instance in static state, StopService
 * clears it, and isServiceRunning reports whether it exists.
 */
package com.garsavio.services.discovery;

import android.content.Context;

import com.garsavio.communication.MessageDispatchThread;
import com.garsavio.communication.UDPSocket;
import com.garsavio.interfaces.IRxSocket;
import com.garsavio.util.GarsavioLog;

import java.util.UUID;

public class DiscoveryService extends MessageDispatchThread
{
    public static String PLATFORM = "Android";
	private static int servicePort;
	
	private static DiscoveryService serviceInstance = null;
	private static Context context = null;
	
	public static void StartService(Context context, int discoveryport)
	{		
		try
		{
	    	// A second start while an instance exists is ignored, so the port and context from the
	    	// first start stay in use.
	    	if (serviceInstance == null)
	    	{
	    		// This must be set before the constructor runs, because the constructor hands this
	    		// static context to the request method.
	    		DiscoveryService.context = context;
	    		servicePort = discoveryport;
	    		
	    		IRxSocket incommingRequestSocket = new UDPSocket(null, servicePort);
	    		serviceInstance = new DiscoveryService(incommingRequestSocket, UUID.randomUUID());
	    		serviceInstance.start();
	    	}
    	}
    	catch (Exception exc)
    	{
        	// Clearing the instance after a failed start makes isServiceRunning report false and
        	// lets a later call try again.
        	serviceInstance = null;
        	GarsavioLog.error(exc);
        }
	}
	
	public static void StopService()
    {	
    	if (serviceInstance != null)
    	{
    		serviceInstance.Stop();
    	}
    	serviceInstance = null;
    	
    	GarsavioLog.log("Discovery Service stopped.", 1);
    }
	
	public static boolean isServiceRunning()
    {
    	return (serviceInstance != null);
    }

	protected DiscoveryService(IRxSocket listeningSocket, UUID serverid)
	{
	    super("DiscoveryServiceThread", listeningSocket, serverid);
	    RegisterMethod(new DiscoveryRequestMethod(context));
	}
}
