package com.garsavio.services.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.PowerManager;

/**
 * Power state of the device, and the wake lock that keeps it awake while the service runs.
 */
public class PowerUtil
{
	private static PowerManager.WakeLock wakeLock = null;

	/**
	 * True while the device is plugged in (AC, USB or wireless).
	 */
	public static boolean isConnected(Context context)
	{
		Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		return battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
	}

	public static synchronized void AquireLock(Context context)
	{
		if (wakeLock == null)
		{
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "garsavio:service");
			wakeLock.acquire();
		}
	}

	public static synchronized void ReleaseLock()
	{
		if (wakeLock != null)
		{
			if (wakeLock.isHeld())
				wakeLock.release();
			wakeLock = null;
		}
	}
}
