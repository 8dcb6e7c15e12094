/*
 * Holds the service's user settings and saves them as one semicolon-separated line in a private
 * app file. LoadSettings writes the defaults first when no file exists, then reads the line back
 * through the string constructor, which reverses toString. getNetworkInterfaces lists the device's
 * non-loopback IPv4 addresses, and NetworkInterfaceNumber picks one of them by index.
 */
package com.garsavio.services.settings;

import android.content.Context;
import android.os.Build;

import com.garsavio.util.GarsavioLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;

public class ServiceSettings
{
	public int DefaultDiscoveryPort = 31000;
	public int DefaultDevicePort = 31000;
	public int[] AuxiliaryPort = {31901,32902,33903,34904,35905,36906,37907,38908,39909,40910};
	
	public String DeviceName = Build.MODEL;
	public int DiscoveryPort = DefaultDiscoveryPort;
	public int DevicePort = DefaultDevicePort;
	public boolean AutostartService = true;
	
	public int NetworkInterfaceNumber = 0;
	public boolean StayAwake = true;

	public boolean SearchSystemApps = false;

	private static final String FILE_NAME = "garsavio.settings";
	
	public ServiceSettings()
	{

	}
	
	/**
	 * Fields are read in the order toString writes them, and at least three are required. A
	 * non-numeric port throws NumberFormatException, which LoadSettings turns into default
	 * settings.
	 */
	public ServiceSettings(String data)
	{
		String See[] = data.split(";");
		if (See.length > 7)
		{
			// A device name with semicolons spans all parts before the last six fields.
			String name = String.join(";", Arrays.copyOf(See, See.length - 6));
			// Example: "a;b;80;81;true;0;true;false" splits into eight parts and the name becomes
			// "a;b". Copying from index 1 leaves seven entries, and the first of these is then
			// overwritten with the name.
			See = Arrays.copyOfRange(See, See.length - 7, See.length);
			See[0] = name;
		}
		DeviceName = See[0] ;
		DiscoveryPort = Integer.parseInt(See[1]);
		DevicePort = Integer.parseInt(See[2]);
		// Shorter lines are still accepted, and each missing trailing field takes the same value
		// as its field initializer.
		if (See.length > 3)
		{
			AutostartService = Boolean.parseBoolean(See[3]);
		} else {
			AutostartService = true;
		}
		if (See.length > 4)
		{
			NetworkInterfaceNumber = Integer.parseInt(See[4]);
		} else {
			NetworkInterfaceNumber = 0;
		}
		if (See.length > 5)
		{
			StayAwake = Boolean.parseBoolean(See[5]);
		} else {
			StayAwake = true;
		}
		if (See.length > 6)
		{
			SearchSystemApps = Boolean.parseBoolean(See[6]);
		} else {
			SearchSystemApps = false;
		}
	}
	
	/**
	 * Keep this field order in step with the string constructor. A device name that contains
	 * semicolons survives the round trip only because of the join step there.
	 */
	public String toString()
	{
		return DeviceName + ";" + DiscoveryPort + ";" + DevicePort + ";" + AutostartService + ";" + NetworkInterfaceNumber + ";" + StayAwake + ";" + SearchSystemApps;
	}
	
	public static ServiceSettings LoadSettings(Context context)
	{
		BufferedReader inputReader;
		
		try
		{
			CreateDefaultSettingsIfNeeded(context);
			
			inputReader = new BufferedReader(new InputStreamReader(context.openFileInput(FILE_NAME)));

			StringBuilder buffer = new StringBuilder();
			String line;

		    // Line breaks are dropped, so text spread over several lines is read as one joined
		    // line.
		    while ((line = inputReader.readLine()) != null)
		    {
		        buffer.append(line);
		    }

		    inputReader.close();
		    
		    return new ServiceSettings(buffer.toString());
		} catch (Exception exc)
		{
		    // not logged, the file may not exist
		    return new ServiceSettings();
		}
	}
	
	public static void StoreSettings(ServiceSettings data, Context context)
	{
		BufferedWriter outputWriter;
	    try
	    {
	    	outputWriter = new BufferedWriter(new OutputStreamWriter(context.openFileOutput(FILE_NAME, Context.MODE_PRIVATE)));
	    	outputWriter.write(data.toString());
	        outputWriter.close();
	    }
	    catch (IOException ex)
	    {
	        GarsavioLog.error(ex);
	    }
	}

    public static boolean Exist(Context context)
    {
        File propertiesFile = context.getFileStreamPath(FILE_NAME);
        return propertiesFile.exists();
    }
	
	private static void CreateDefaultSettingsIfNeeded(Context c)
	{
		File propertiesFile = c.getFileStreamPath(FILE_NAME);
	    if (!propertiesFile.exists())
	    {
	    	StoreSettings(new ServiceSettings(), c);
	    }
	}
	
	public InetAddress getUsedNetworkInterface()
	{
		ArrayList<InetAddress> interfaces = getNetworkInterfaces();
		// An index past the end, such as 2 when only two addresses exist, falls back to the first
		// address. With no addresses it asks for the local host, and if that fails it returns
		// null.
		if (NetworkInterfaceNumber < interfaces.size())
		{
			return interfaces.get(NetworkInterfaceNumber);
		} else {
			InetAddress fallback = null;
			try
			{
				if (interfaces.isEmpty())
				{
					fallback = InetAddress.getLocalHost();
				} else {
					fallback = interfaces.get(0);
				}
			} catch(Exception exc){};
			return fallback;
        }
    }
	
	public ArrayList<InetAddress> getNetworkInterfaces()
	{
		ArrayList<InetAddress> interfaces = new ArrayList<InetAddress>();
				
		try
		{
	        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
	        {
	            NetworkInterface intf = en.nextElement();
	            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
	            {
	                InetAddress inetAddress = enumIpAddr.nextElement();
	                // IPv4 addresses are four bytes long and IPv6 addresses sixteen, so this
	                // length test keeps only IPv4. The list follows the system's enumeration
	                // order, and that order is what NetworkInterfaceNumber indexes.
	                if (!inetAddress.isLoopbackAddress() && (inetAddress.getAddress().length < 6))
	                {
	                	interfaces.add(inetAddress);
	                }
	            }
	        }
	    } catch (SocketException ex)
	    {
	        // Addresses collected before the failure are still returned.
	        GarsavioLog.error(ex);
	    }
		return interfaces;
	}
}
