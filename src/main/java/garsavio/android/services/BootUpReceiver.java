package garsavio.android.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garsavio.android.services.GarsavioService;
import com.garsavio.services.settings.ServiceSettings;

/**
 * Receiver class which is used to start a service after boot.
 */
public class BootUpReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// get the settings
		ServiceSettings settings = ServiceSettings.LoadSettings(context);
		// The boot broadcast starts nothing unless autostart is enabled in the stored settings.
		if (settings.AutostartService)
		{
			// Start service
			Intent i = new Intent(context, GarsavioService.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startService(i);
		}
	}
}
