package com.garsavio.services.util;

import com.garsavio.services.settings.ServiceSettings;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The TCP port of each instrumented app's agent: the first package asked for gets the port after
 * the default device port, each new one the next; a package keeps its port while the service runs.
 */
public class PortAssignment
{
	private static final int FIRST_APP_PORT = new ServiceSettings().DefaultDevicePort + 1;
	private static final Map<String, Integer> ports = new LinkedHashMap<String, Integer>();

	public static synchronized int GetPort(String packageName)
	{
		Integer port = ports.get(packageName);
		if (port == null)
		{
			port = FIRST_APP_PORT + ports.size();
			ports.put(packageName, port);
		}
		return port;
	}

	/**
	 * A copy of the assignments, package name to port, in the order they were made.
	 */
	public static synchronized Map<String, Integer> GetPortMap()
	{
		return new LinkedHashMap<String, Integer>(ports);
	}

	public static synchronized int GetMapSize()
	{
		return ports.size();
	}
}
