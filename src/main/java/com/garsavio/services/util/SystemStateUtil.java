package com.garsavio.services.util;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.BaseColumns;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;
import android.provider.Settings;

import com.garsavio.services.DialogActivity;
import com.garsavio.util.GarsavioLog;
import com.garsavio.util.Threading;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;

public class SystemStateUtil {
	
	private static final String EMPTY = "";
	private static final String UNKNOWN = "(Unknown)";

	public static final Uri SMS_CONTENT_URI = Uri.parse("content://sms");
	public static final Uri SMS_INBOX_CONTENT_URI = Uri.withAppendedPath(SMS_CONTENT_URI, "inbox");
	
	public static class Contact {
		public String Id = UNKNOWN;
		public String Name = UNKNOWN;
		public String PhoneNumberMobile = EMPTY;
		public String PhoneNumberWork = EMPTY;
		public String PhoneNumberHome = EMPTY;
		public String EMail = EMPTY;
		public String toString() {
			// Work and home numbers are left out of this text.
			return Id + " " + Name + " " + PhoneNumberMobile + " " + EMail;
		}
	}
	
	public static ArrayList<Sms> GetSms(Context ctx)
	{
		// Passing -1 and false returns every inbox message, newest first.
		return getSmsDetails(ctx, -1, false);
	}
	
	public static Object GetInfo(Context ctx)
	{
		// Each reader catches its own exceptions, so a failing group keeps its defaults
		// ("(Unknown)", false or 0) and the later readers still run.
		DeviceInfo di = new DeviceInfo();
		
		ReadBatteryInfo(di, ctx);
		ReadWifiInfo(di, ctx);
		ReadBrandInfo(di);
		ReadProviderInfo(di, ctx);
		
		return di;
	}

	public static class DeviceInfo {
		// Battery.
		public boolean IsCharging;
		public boolean ChargingByUsb;
		public boolean ChargingByAC;
		public float BatteryLevelPercent;
		// Wifi.
		public String WiFiSSID = UNKNOWN;
		public String WiFiBSSID = UNKNOWN;
		public String MacAddress = UNKNOWN;
		public ArrayList<String> NetworkInterfaces = new ArrayList<String>();
		// Brand.
		public String Brand = UNKNOWN;
		public String Manufacturer = UNKNOWN;
		public String Fingerprint = UNKNOWN;
		public String Model = UNKNOWN;
		public String AndroidVersionName = UNKNOWN;
		public String AndroidSDKVerison = UNKNOWN;
		// Providers.
		public boolean GPSEnabled;
		public boolean WifiEnabled;
		public boolean BluetoothEnabled;
		public boolean AirplaneMode;
	}
	
	private static void ReadBrandInfo(DeviceInfo di)
	{
		try {
			di.Brand = Build.BRAND;
			di.Manufacturer = Build.MANUFACTURER;
			di.Fingerprint = Build.FINGERPRINT;
			di.Model = Build.MODEL;
			di.AndroidVersionName = Build.VERSION.RELEASE;
			di.AndroidSDKVerison = Integer.toString(Build.VERSION.SDK_INT);
		}
		catch (Exception exc) {
			GarsavioLog.error("Failed to read brand info from device.", exc);
		}
	}

	private static void ReadBatteryInfo(DeviceInfo di, Context ctx) {
		try {
			// Read battery sticky broadcast intent.
			IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			// Passing a null receiver only returns the current sticky battery intent. Nothing is
			// registered, so there is nothing to unregister.
			Intent batteryStatus = ctx.registerReceiver(null, ifilter);
			
			// Battery Charging State.
			int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
			// FULL also counts as charging, so a plugged-in, fully charged battery reports true.
			di.IsCharging = (
				(status == BatteryManager.BATTERY_STATUS_CHARGING) ||
				(status == BatteryManager.BATTERY_STATUS_FULL)
			);
			// Battery Charging Source.
			int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
			di.ChargingByUsb = ((chargePlug == BatteryManager.BATTERY_PLUGGED_USB));
			di.ChargingByAC = ((chargePlug == BatteryManager.BATTERY_PLUGGED_AC));
			// Battery Level.
			int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			// The float casts avoid integer division, which would give 0 for any level below
			// scale. For example, level 45 and scale 50 give 90.0.
			di.BatteryLevelPercent = ((float) level / (float) scale) * 100.0f;
		}
		catch (Exception exc) {
			GarsavioLog.error("Failed to read battery info for device.", exc);
		}
	}

	private static void ReadWifiInfo(DeviceInfo di, Context ctx) {
		
		try {
			// If a call here throws, fields assigned earlier keep their new values and the rest
			// keep their defaults, including WifiEnabled.
			WifiManager wifimgr= (WifiManager) ctx.getSystemService(ctx.WIFI_SERVICE);
			WifiInfo wi= wifimgr.getConnectionInfo();
			di.WiFiSSID = (wi.getSSID() != null) ? wi.getSSID() : UNKNOWN;
			di.WiFiBSSID = (wi.getBSSID() != null) ? wi.getBSSID() : UNKNOWN;
			di.MacAddress = wi.getMacAddress();
			di.NetworkInterfaces = getNetworkInterfaces();
			di.WifiEnabled = isWiFiEnabled(ctx);
		}
		catch (Exception exc) {
			GarsavioLog.error("Failed to read WiFi info for device.", exc);
		}
	}
	
	private static void ReadProviderInfo(DeviceInfo di, Context ctx) {
		try {
			di.BluetoothEnabled = isBluetoothOn(ctx);
			di.AirplaneMode = isAirplaneModeOn(ctx);
			di.GPSEnabled = isGPSEnabled(ctx);
		}
		catch (Exception exc) {
			GarsavioLog.error("Failed to read provider info from device.", exc);
		}
	}
	
    private static boolean isAirplaneModeOn(Context context) {
        // A missing setting reads as 0 and is reported as off.
        return Settings.System.getInt(context.getContentResolver(), 
                              Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }
	
	private static boolean isBluetoothOn(Context context) {
        return Settings.System.getInt(context.getContentResolver(), 
                Settings.System.BLUETOOTH_ON, 0) != 0;		
	}
	
    private static boolean isWifiOn(Context context) {
        return Settings.System.getInt(context.getContentResolver(), 
                Settings.System.WIFI_ON, 0) != 0;        
    }
 
    private static String getCell(Context context) {
        return Settings.System.getString(context.getContentResolver(), 
                "cell");
    }
      
    private static String getWiFi(Context context) {
        return Settings.System.getString(context.getContentResolver(), 
                "wifi");
    }

    private static boolean isGPSEnabled(Context context) {
    	LocationManager lm= (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
    	return lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
    }

	public static ArrayList<String> getNetworkInterfaces() 
	{
		ArrayList<String> ifs= new ArrayList<String>();
	    	try {
	            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
	                NetworkInterface intf = en.nextElement();
	                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
	                    InetAddress inetAddress = enumIpAddr.nextElement();
	                    if (!inetAddress.isLoopbackAddress() && (inetAddress.getAddress().length<6)) {
	                    	ifs.add(inetAddress.getHostName() + ":" + inetAddress.getHostAddress());
	                    }
	                }
	            }
	        } catch (SocketException ex) {
	        	GarsavioLog.error(ex);
	        }
	    	return ifs;
    }
	
	
    public static void turnGPSOn(Context ctx){
        Intent intent = new Intent("android.location.GPS_ENABLED_CHANGE");
        intent.putExtra("enabled", true);
        ctx.sendBroadcast(intent);

        String provider = getProvider(ctx);
        // The same poke intent is sent for both on and off. It is only sent when the
        // allowed-providers list disagrees with the requested state.
        if(!provider.contains("gps")){
           final Intent poke = new Intent();
           poke.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
           poke.addCategory(Intent.CATEGORY_ALTERNATIVE);
           poke.setData(Uri.parse("3"));
           ctx.sendBroadcast(poke);
        }
    }

    public static void turnGPSOff(Context ctx){
        String provider = getProvider(ctx);
        if(provider.contains("gps")){
                final Intent poke = new Intent();
                poke.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
                poke.addCategory(Intent.CATEGORY_ALTERNATIVE);
                poke.setData(Uri.parse("3"));
                ctx.sendBroadcast(poke);
        }
    }

    private static String getProvider(Context ctx) {
            return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
    }
	
	public static void setWiFi(boolean state, int forMilliseconds, Context ctx)
	{
		Threading.AsyncTask.Run(new WiFiSwitchTask(state,forMilliseconds,ctx));
	}
	
	public static void setBluetooth(Boolean turnOn, Context context) {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	
		if (bluetoothAdapter == null) {
			GarsavioLog.error("Device does not support Bluetooth.");
			return;
		}

		// Ensure permission has been given before enabling/disabling Bluetooth.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
			context.checkSelfPermission(android.Manifest.permission.BLUETOOTH_CONNECT)
				!= PackageManager.PERMISSION_GRANTED) {
			GarsavioLog.error("Missing BLUETOOTH_CONNECT permission. Request permission before enabling/disabling Bluetooth.");
			return;
		}

		boolean isEnabled = bluetoothAdapter.isEnabled();
		try {
			// enable and disable are only called when the current state differs, so requesting the
			// present state does nothing.
			if (turnOn && !isEnabled) {
				bluetoothAdapter.enable();
			} else if (!turnOn && isEnabled) {
				bluetoothAdapter.disable();
			}
		} catch (SecurityException e) {
			GarsavioLog.error("Failed to change Bluetooth state due to permission restrictions.", e);
		}
	}
	
	// returns true if WiFi is on!
	public static boolean isWiFiEnabled(Context ctx)
	{
		WifiManager wifiManager;
		wifiManager = (WifiManager) ctx.getSystemService(ctx.WIFI_SERVICE);
		return wifiManager.isWifiEnabled();
	}

    public static class WiFiSwitchTask implements Runnable {
			boolean state;
			int forMilliseconds;
			Context ctx;
	    	public WiFiSwitchTask(boolean state, int forMilliseconds, Context ctx)
	    	{
	    		this.state = state;
	    		this.forMilliseconds = forMilliseconds;
	    		this.ctx = ctx;
	    	}
	    	/**
	    	 * A value of 0 does nothing. A negative value switches WiFi and leaves it in that
	    	 * state. A positive value switches, sleeps that long, then sets the opposite state.
	    	 * For example, state=false with 5000 turns WiFi off and turns it back on after 5 s.
	    	 */
	    	public void run()
	    	{
	    		if (forMilliseconds == 0)
	    			return;
	    		
	    		// Since Android 10 we cannot turn on WiFi programatically.
	    		// We display a dialog prompting the user to manually turn on WiFi instead.
	    		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P)
	    		{
	    			// On SDK levels above 28 this branch ignores both state and duration and only
	    			// shows the dialog.
	    			Intent dialogIntent = new Intent(ctx, DialogActivity.class);
	    			dialogIntent.putExtra("dialogType", "wifi");
	    			// The context may not be an Activity, and starting an activity from a
	    			// non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
	    			dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    			ctx.startActivity(dialogIntent);
	    			return;
	    		}
	    		
	        	WifiManager wifiManager;
	    		wifiManager = (WifiManager) ctx.getSystemService(ctx.WIFI_SERVICE);
	    	
	    		wifiManager.setWifiEnabled(state);
	    		// <0 -> switch and leave state
	    		if (forMilliseconds >= 0)
	    		{
	    			Threading.TrySleep(forMilliseconds);
	    			wifiManager.setWifiEnabled(!state);
	    		}
	    	}
	}

	
	public static class PhoneCall {
		public String Id;
		public String Number;
		public Calendar Date;
		public String CallType;
		public int DurationMs;
		

		private static final int MS_PER_S = 1000;
		public void setDurationSeconds(int sec) {
			// For example, 90 s becomes 90000 ms. Inputs above 2147483 s exceed the int range.
			DurationMs = sec * MS_PER_S;
		}
	}
	
	   private static CustomContentObserver observer = null; 

	   public static void RegisterCallObserver(Context ctx)
	   {
	       // register an observer on the call log
	       Handler handler = new Handler( Looper.getMainLooper() );
	       Uri mediaUri  = CallLog.Calls.CONTENT_URI;
	       System.out.println("PhoneService: The Encoded path of the media Uri is " + mediaUri.getEncodedPath());
	       observer = new CustomContentObserver( ctx, handler);  
	       // false limits notifications to this exact URI, not its descendants. Because the
	       // handler uses the main looper, onChange runs on the main thread.
	       ctx.getContentResolver().registerContentObserver(mediaUri, false, observer);		
	   }
	   
	    public static class CustomContentObserver extends ContentObserver
	    {
	    	Context ctx;
	        public CustomContentObserver(Context context, Handler handler )
	        {
	            super(handler);
	            ctx = context;
	        }

	        public boolean deliverSelfNotifications()
	        {
	            // Returning false means changes made by this observer itself are not reported back
	            // to it.
	            return false;
	        }

	        public void onChange( boolean selfChange )
	        {

	            super.onChange(selfChange);
	            System.out.println("PhoneService: StringsContentObserver.onChange( " +selfChange+ ")" );
	            logCallLog();
	            
	        }

	        public void logCallLog( )
	        {
	        }
	    }
	
	public static ArrayList<PhoneCall> GetCalls(Context ctx)
	{
		final String[] projection = new String[]{ 
			"_id", "number", "date", "duration", "type" };
			Cursor managedCursor = ctx.getContentResolver().query(
		    Uri.parse("content://call_log/calls"), 
		    projection,    
		    null,          
		    null,          
		    "date DESC");
			
			ArrayList<PhoneCall> calls = new ArrayList<PhoneCall>();
			
			while (managedCursor.moveToNext()) {
				PhoneCall call = new PhoneCall();
				call.Date = Calendar.getInstance();
				// The date column holds milliseconds since the epoch, which is what Date expects.
				long callDate = managedCursor.getLong( managedCursor.getColumnIndex(CallLog.Calls.DATE));
				call.Date.setTime(new Date(callDate));
				call.Number = managedCursor.getString( managedCursor.getColumnIndex(CallLog.Calls.NUMBER) );
				call.Id = managedCursor.getString( managedCursor.getColumnIndex(CallLog.Calls._ID) );
				int callType = managedCursor.getInt( managedCursor.getColumnIndex(CallLog.Calls.TYPE) );
				// Any type other than incoming, outgoing or missed stays "unknown".
				call.CallType = "unknown";
				if (callType == CallLog.Calls.INCOMING_TYPE) {
					call.CallType = "incoming";
				}
				if (callType == CallLog.Calls.OUTGOING_TYPE) {
					call.CallType = "outgoing";
				}
				if (callType == CallLog.Calls.MISSED_TYPE) {
					call.CallType = "missed";
				}
				call.setDurationSeconds( managedCursor.getInt(managedCursor.getColumnIndex(CallLog.Calls.DURATION) )) ;
				
				calls.add(call);
			}

	    	return calls;
	}
	
	public static long PrintMem(Context ctx) 
    {
	    ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
	    ActivityManager activityManager = (ActivityManager) ctx .getSystemService(ctx.ACTIVITY_SERVICE);
	    activityManager.getMemoryInfo(mi);
	    // The divisor is 1024*1024 and the division truncates. For example, 1572864000 bytes gives
	    // 1500.
	    long availableMegs = mi.availMem / 1048576L;
	    System.out.println ("MEMORY AVAILABLE: "+availableMegs);
	    
	    return availableMegs;
    }

	public static ArrayList<Contact> getContactDetails(Context context) {
		ArrayList<Contact> cl = new ArrayList<Contact>();
        ContentResolver cr = context.getContentResolver();
        Cursor cur = cr.query(Contacts.CONTENT_URI, null, null, null, null);

        while(cur.moveToNext()){
        	// The try block is per contact, so a failing contact is logged and skipped while the
        	// remaining ones are still read.
        	try {
	        	Contact c = new Contact();
	            c.Id = cur.getString(cur.getColumnIndex(BaseColumns._ID));
	            c.Name = cur.getString(cur.getColumnIndex(Contacts.DISPLAY_NAME));
	            
				Cursor phones = context.getContentResolver().query(CommonDataKinds.Phone.CONTENT_URI, null, CommonDataKinds.Phone.CONTACT_ID + " = " + c.Id, null, null);
				while (phones.moveToNext()) {
				  String phoneNumber = phones.getString(phones.getColumnIndex(CommonDataKinds.Phone.NUMBER));
				  int phoneType = phones.getInt(phones.getColumnIndex(CommonDataKinds.Phone.TYPE));
				  // Only home, work and mobile numbers are kept and other types are dropped. When
				  // several numbers share a type, the last row read wins.
				  switch (phoneType) {
				  	case CommonDataKinds.Phone.TYPE_HOME: 
				  		c.PhoneNumberHome = phoneNumber;
				  		break;
				  	case CommonDataKinds.Phone.TYPE_WORK: 
				  		c.PhoneNumberWork = phoneNumber;
				  		break;
				  	case CommonDataKinds.Phone.TYPE_MOBILE: 
				  		c.PhoneNumberMobile = phoneNumber;
				  		break;
				  }
				}
				phones.close();
			
				Cursor emails = context.getContentResolver().query(CommonDataKinds.Email.CONTENT_URI,null,CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{c.Id}, null);
				// Only the first email row is used.
				if (emails.moveToNext()) {
				  c.EMail = emails.getString(emails.getColumnIndex(CommonDataKinds.Email.DATA));				  
				}
				emails.close();
	            
				System.out.println(c.toString());
	            cl.add(c);
        	}
        	catch (Exception exc) {
        		GarsavioLog.error(exc);
        	}
        }
        cur.close();
        return cl;
	}
     
	public static class Sms {
		public int MessageId;
		public int ThreadId;
		public String Number;
		public int ContactId;
		public Calendar TimeStamp;
		public String Body;
	}

	public static ArrayList<Sms> getSmsDetails(Context context, long ignoreThreadId, boolean unreadOnly) {
		String SMS_READ_COLUMN = "read";
		String WHERE_CONDITION = unreadOnly ? SMS_READ_COLUMN + " = 0" : null;
		String SORT_ORDER = "date DESC";
		// Only positive ids add a thread filter, so -1 or 0 mean all threads. For example,
		// unreadOnly with id 7 gives "read = 0 AND thread_id != 7".
		if (ignoreThreadId > 0) {
			String threadCondition = "thread_id != " + ignoreThreadId;
			WHERE_CONDITION = (WHERE_CONDITION == null) ? threadCondition : WHERE_CONDITION + " AND " + threadCondition;
		}
		Cursor cursor = context.getContentResolver().query(SMS_INBOX_CONTENT_URI,
		new String[] { "_id", "thread_id", "address", "person", "date", "body" },
		WHERE_CONDITION,
		null, SORT_ORDER);

		ArrayList<Sms> smsl = new ArrayList<Sms>();
		try {
			while (cursor.moveToNext()) {
				Sms sms = new Sms();
				// These indexes follow the projection order (_id, thread_id, address, person,
				// date, body). Reordering the projection means changing them too.
				sms.MessageId = cursor.getInt(0);
				sms.ThreadId = cursor.getInt(1);
				sms.Number = cursor.getString(2);
				sms.ContactId = cursor.getInt(3);
				
				long timestamp = cursor.getLong(4);
				sms.TimeStamp = Calendar.getInstance();
				sms.TimeStamp.setTime(new Date(timestamp));
				
				sms.Body = cursor.getString(5);
				smsl.add(sms);
			}
		} finally {
			cursor.close();
		}

		return smsl;
	}
	
	public static void fakeGPS(Object latitudeOrMode, Object longitude, Context ctx) throws Exception
	{
		// Only the string "off", in any case, has an effect. Any other string returns without
		// error.
		if (latitudeOrMode instanceof String)
		{
			String mode= (String)latitudeOrMode;
			if ("off".equals(mode.toLowerCase()))
			{
				MockGPSUtil.GetServiceInstance(ctx).DisableFakeLocation();
			}
		}
		else if ((latitudeOrMode instanceof Double) && (longitude instanceof Double))
		{
			double lat= (Double)latitudeOrMode;
			double lon= (Double)longitude;
			MockGPSUtil.GetServiceInstance(ctx).SetFakeLocation(lat,lon);
		}
		else 
			throw new Exception("Invalid parameters for call fakeGPS");
	}
	
	
}
