/*
 * Builds the list of installed apps that carry an Rx version, taken from manifest metadata or from
 * a tag in the version name, and gives each one a port from PortAssignment. If the assignment
 * map's size differs after the scan, it queues a RegisteredAppsChangedEvent.
 */
package com.garsavio.services.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.garsavio.services.deviceservice.ServiceEventQueue;
import com.garsavio.services.deviceservice.events.RegisteredAppsChangedEvent;
import com.garsavio.util.GarsavioLog;

import java.util.ArrayList;
import java.util.List;

public class AndroidApplications
{
	public static ArrayList<AppInfo> getInstalledApps(Context ctx, boolean getSysPackages, boolean rxInstrumentedOnly)
	{
		ArrayList<AppInfo> res = new ArrayList<AppInfo>();
		List<PackageInfo> packs = ctx.getPackageManager().getInstalledPackages(0);
		int prevMapSize = PortAssignment.GetMapSize();

		for(int i=0;i < packs.size();i++)
		{
			PackageInfo p = packs.get(i);
		    if ((!getSysPackages) && ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0))
		    {	
		    	continue;
		    }
		    // An exception while reading one package is logged and removes only that package from
		    // the result.
		    try
		    {
				AppInfo newInfo = new AppInfo();
				newInfo.appname = NotNullOrDefault(p.applicationInfo.loadLabel(ctx.getPackageManager()).toString());
				newInfo.pname = NotNullOrDefault(p.packageName);
				newInfo.versionName = NotNullOrDefault(p.versionName);
				newInfo.LibVersion =  ParseVersionFromMetadata(ctx, p, "RxLibVersion");
	            newInfo.versionCode = getVersionCode(p);
				newInfo.icon = p.applicationInfo.loadIcon(ctx.getPackageManager());
	
				newInfo.RxVersion =  ParseVersionFromMetadata(ctx, p, "RxVersion");
				// fall back to the version tag in the version name
				if (newInfo.RxVersion == null)
				{
					// Example: the version name "1.4 (RxInstrumented$3.1)" yields "3.1".
					newInfo.RxVersion = ParseVersion(p.versionName);
				}			
				if (rxInstrumentedOnly && (newInfo.RxVersion == null))
				{
					continue;
				}
				// Packages without an Rx version are left out whatever rxInstrumentedOnly says, so
				// every returned entry has a non-null RxVersion and a port.
				if (newInfo.RxVersion == null)
				{
					continue;
				}
				newInfo.GarsavioPort = PortAssignment.GetPort(newInfo.pname);
				if (newInfo.LibVersion == null)
				{
					newInfo.LibVersion = "";
				}
				res.add(newInfo);
		    } catch (Exception exc)
	        {
	            GarsavioLog.error(exc);
	        }
		}
		// A size comparison detects ports added to the map during this scan. A change that leaves
		// the size the same queues no event.
		if (prevMapSize != PortAssignment.GetMapSize())
		{
			ServiceEventQueue.getInstance().EnqueueEvent(new RegisteredAppsChangedEvent());
		}

		return res;
	}

    private static int getVersionCode(PackageInfo p){
        int versionCode;

        // From API level 28 the long version code is read, and the int cast keeps only its low 32
        // bits.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P){
            versionCode = (int)p.getLongVersionCode();
        }
        else {
            versionCode = p.versionCode;
        }

        return versionCode;
    }

	private static String ParseVersionFromMetadata(Context ctx, PackageInfo p, String tag)
	{
		try
		{
			// toString turns numeric metadata values into text as well. An unknown package or a
			// missing key gives null.
			ApplicationInfo a = ctx.getPackageManager().getApplicationInfo(p.packageName, PackageManager.GET_META_DATA);
			if ((a.metaData != null) && (a.metaData.containsKey(tag)))
			{
				return a.metaData.get(tag).toString();
			}
		} catch (Exception e)
		{
		}
		return null;
	}
	
	private static String ParseVersion(String versionName)
	{
		try
		{
			String tag = "RxInstrumented$";
			int start = versionName.indexOf(tag); 
			if (start < 0)
			{
				return null;
			}
			start += tag.length();
			// If no closing parenthesis follows the tag, end is -1, substring throws, and the
			// method returns null.
			int end = versionName.indexOf(")", start);
			return versionName.substring(start, end);
		} catch (Exception e)
		{
			return null;
		}
	}
	
	private static String NotNullOrDefault(String s)
	{
		if (s == null)
			return "";
		return s;
	}
}
