package com.garsavio.services.discovery;

import android.content.Context;
import android.os.Build;

import com.garsavio.communication.ValidateableMethod;
import com.garsavio.interfaces.IUntypedMethod;
import com.garsavio.services.settings.ServiceSettings;
import com.garsavio.services.util.GarsavioVersion;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Describes this device to a client looking for devices.
 */
public class DiscoveryRequestMethod extends ValidateableMethod implements IUntypedMethod
{
	Context context;

	public DiscoveryRequestMethod(Context ct)
	{
		this.context = ct;
	}

	@Override
	public Object Call(ArrayList<Object> parameters) throws Exception
	{
		ServiceSettings settings = ServiceSettings.LoadSettings(context);
		InetAddress address = settings.getUsedNetworkInterface();

		Properties device = new Properties();
		device.put("DeviceName", settings.DeviceName);
		device.put("Platform", DiscoveryService.PLATFORM);
		device.put("DevicePort", settings.DevicePort);
		device.put("Model", Build.MODEL);
		device.put("ServiceVersion", GarsavioVersion.VERSION);
		device.put("Address", address != null ? address.getHostAddress() : "");
		return device;
	}
}
