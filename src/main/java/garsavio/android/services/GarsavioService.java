/*
 * Keeps the discovery and device services alive inside a foreground Android service. onCreate
 * promotes the service to the foreground with a notification that opens MainActivity. Each start
 * request loads the stored settings and starts whichever of the two services is not yet running,
 * on its configured port. onDestroy stops whichever of them is running. Every start or stop is
 * logged and shown as a toast through ShowText.
 */
package garsavio.android.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.garsavio.services.deviceservice.DeviceService;
import com.garsavio.services.discovery.DiscoveryService;
import com.garsavio.services.settings.ServiceSettings;
import com.garsavio.util.GarsavioLog;

import garsavio.android.services.activity.MainActivity;

/**
 * Main service class. Starts discovery and device service.
 */
public class GarsavioService extends Service
{
	// Logging constants
	private static final String TAG = "GarsavioDiscoveryService";

	@Override
	public IBinder onBind(Intent intent)
	{
		// Binding is not offered, so callers can only start and stop this service.
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// Called once per service instance, so the notification exists before any start request
		// runs.
		DoStartForeground();
	}

	@Override
	public void onDestroy()
	{
		try
		{
			// stop discovery service
			if (DiscoveryService.isServiceRunning())
			{
				// The running check means a second destroy does nothing instead of stopping twice.
				DiscoveryService.StopService();
				ShowText("GarsavioDiscoveryService stopped.");
			}

			// stop device service
			if (DeviceService.isServiceRunning())
			{
				DeviceService.StopService();
				ShowText("GarsavioDeviceService stopped.");
			}

			super.onDestroy();
			ShowText("GarsavioService stopped.");

		} catch (Exception exc)
		{
			GarsavioLog.error(exc);
		}
	}

	@Override
	public void onStart(Intent intent, int startid)
	{
		try
		{
			super.onStart(intent, startid);

			// Load settings
			ServiceSettings settings = ServiceSettings.LoadSettings(this);

			// Start discovery service
			if (!DiscoveryService.isServiceRunning())
			{
				// A discovery service that is already running is not restarted, so a changed port
				// in the settings only applies after it has been stopped.
				DiscoveryService.StartService(this, settings.DiscoveryPort);
				ShowText("GarsavioDiscoveryService started");
			}

			// Start device service
			if (!DeviceService.isServiceRunning())
			{
				DeviceService.StartService(this, settings.DevicePort);
				ShowText("Garsavio DeviceService started.");
			}

		} catch (Exception exc)
		{
			GarsavioLog.error(exc);
		}
	}

	private void ShowText(String text)
	{
		try
		{
			GarsavioLog.log(text, 5);
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
		} catch (Exception exc)
		{
			GarsavioLog.error(exc);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flag, int startId)
	{
		// The platform's default onStartCommand forwards to onStart, which is where the services
		// are actually launched.
		super.onStartCommand(intent, flag, startId);
		GarsavioLog.log("Service onStartCommand.", 5);
		// START_STICKY asks the system to recreate the service after killing it for memory.
		return START_STICKY;
	}

	private void DoStartForeground()
	{
		// this creates a notification and sets the service into the foreground
		// which will stop the service from being swapped out to swap where it
		// might get killed if it needs memory

		Notification note = new Notification(R.drawable.icon_small, "Garsavio Service",
            System.currentTimeMillis());
        Intent i = new Intent(this, MainActivity.class);

        // Reuses an existing MainActivity at the top of the task and clears any activities above
        // it, instead of stacking a new copy.
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pi = PendingIntent.getActivity(this, 0,
                i, 0);

        note.setLatestEventInfo(this, "Garsavio", "Automation service running.", pi);
        // The notification cannot be removed by the user's clear-all action.
        note.flags |= Notification.FLAG_NO_CLEAR;

        startForeground(1337, note);
	}
}
