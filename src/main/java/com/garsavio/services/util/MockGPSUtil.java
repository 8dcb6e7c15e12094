/*
 * Feeds a fixed position to the system "gps" test provider so that location readers see a mocked
 * location. One instance, bound to the first caller's context, is shared. SetFakeLocation stores
 * the coordinates and, on first use, registers the provider and starts a timer that pushes them
 * every two seconds until DisableFakeLocation removes it.
 */
package com.garsavio.services.util;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.garsavio.util.GarsavioLog;

import java.util.Timer;
import java.util.TimerTask;

public class MockGPSUtil
{
	Timer timer;
    double lat;
    double lon;

    private static MockGPSUtil instance = null;
    
    public static MockGPSUtil GetServiceInstance(Context ctx)
    {
    	if (instance == null)
    	{
    		instance = new MockGPSUtil(ctx);
    	}
    	return instance;
    }
    
    LocationManager locationManager;

    private MockGPSUtil(Context ctx)
    {
        locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
    }

    public synchronized void SetFakeLocation(double lat, double lon)
    {
        this.lat = lat;
        this.lon = lon;

        // A null timer means the provider is not running, so a call after DisableFakeLocation
        // registers it again. Later calls only change the coordinates that the next tick picks up.
        if (timer == null)
        {
            Start();
        }
    }

    public void DisableFakeLocation()
    {
    	End();
    }

	private void Start()
	{
		GarsavioLog.log("Starting mock location service.", 5);
		// Android throws a SecurityException here unless the app is selected to mock locations.
		// The exception passes out of SetFakeLocation and timer stays null.
		locationManager.addTestProvider("gps", false, false, false, false, false, false, false, Criteria.POWER_LOW, Criteria.ACCURACY_FINE);
        locationManager.setTestProviderEnabled("gps", true);
        
		// periodically push the fake location to the test provider
		timer = new Timer();
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				setLocation();
			}
		}, 500, 2000);
	}

	private void End()
    {
		try
		{
			if (timer != null)
			{
				timer.cancel();
			}
    		locationManager.setTestProviderEnabled("gps", false);
    		locationManager.removeTestProvider("gps");
		} catch (Exception exc)
		{
			GarsavioLog.error("Failed to stop MockGPSUtil", exc);
		} finally
		{
			GarsavioLog.log("Closed mock location service.", 5);
			timer = null;
		}
    }

    /**
     * Synchronized with SetFakeLocation so the timer thread never pairs a latitude from one update
     * with a longitude from another.
     */
    private synchronized void setLocation() 
    {
        setLocation(lat, lon);
    }
	
    private void setLocation(double lat, double lon)
    {
        try
        {
        	GarsavioLog.log("MockGps: set " + lat + " " + lon, 5);

            Location location = new Location("gps");

            // setTestProviderLocation rejects a location without both elapsed realtime and time
            // set.
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            location.setLatitude(lat);
            location.setLongitude(lon);
            location.setAccuracy(16);
            location.setAltitude(0);
            location.setTime(System.currentTimeMillis());
            location.setBearing(0);

            locationManager.setTestProviderLocation("gps", location);
        } catch (Exception exc) {
        	GarsavioLog.error(exc);
        }
    }
}
