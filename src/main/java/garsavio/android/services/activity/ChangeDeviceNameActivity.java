package garsavio.android.services.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garsavio.services.discovery.DiscoveryRequestMethod;
import com.garsavio.services.settings.ServiceSettings;
import com.garsavio.services.util.GarsavioVersion;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import garsavio.android.services.R;

/**
 * Shows device details and lets the user edit the device name and the autostart flag.
 */
public class ChangeDeviceNameActivity extends Activity
{	
	// get the ip address
	public static InetAddress getLocalIpAddress()
	{
		try
		{
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en
			        .hasMoreElements();)
			{
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
				        .hasMoreElements();)
				{
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress())
					{
						return inetAddress;
					}
				}
			}
		} catch (SocketException ex)
		{
		}
		return null;
	}

	@Override
	public void onCreate(Bundle icicle)
	{		
		super.onCreate(icicle);
		setContentView(R.layout.changedevicename);

		// get EditText to change the device 
		final TextView nameView = (TextView) findViewById(R.id.etChangeDeviceName); 
		// get textfields for details
		final TextView nameDisplay = (TextView) findViewById(R.id.tvDetailsDeviceName);
		final TextView line1 = (TextView) findViewById(R.id.tvDetailsModelName);
		final TextView line2 = (TextView) findViewById(R.id.tvDetailsGarsavioVersion);	
		final TextView line3 = (TextView) findViewById(R.id.tvDetailsAndroidVersion);
		final TextView line4 = (TextView) findViewById(R.id.tvDetailsIpAddress);
		final CheckBox cbAutostart = (CheckBox) findViewById(R.id.cbAutostart);
		
		// set settings
		ServiceSettings settings = ServiceSettings.LoadSettings(this);	
		String name = settings.DeviceName;
		nameView.setText(name);
		// shortern the name to display it on the screen
		nameDisplay.setText(ShorternString(name, 15)); 
		
		line1.setText("Model: " + Build.MODEL);
		line2.setText("Garsavio Version: " + GarsavioVersion.VERSION);
		line3.setText("Android Version: " + Build.VERSION.RELEASE);
		
		// set state of the checkbox
		cbAutostart.setChecked(settings.AutostartService);
		

		// Any exception while resolving the address shows the fallback text instead.
		try
		{
			line4.setText("IP Address: " + new DiscoveryRequestMethod(this).getLocalIpAddress().getHostAddress());
		} catch (Exception e)
		{
			line4.setText("IP Address: (WLAN disabled)");
		}
		
		Button b2 = (Button) findViewById(R.id.btnDetailsSaveDeviceName);
		
		b2.setOnClickListener(new View.OnClickListener()
		{
			// when click on the save button
			public void onClick(View arg0)
			{
				TextView nameView = (TextView) findViewById(R.id.etChangeDeviceName);
				CheckBox cbAutostart = (CheckBox) findViewById(R.id.cbAutostart);

				// get the actual text
				String newName = nameView.getText().toString();
			
				// if the name is not empty
				if(newName.length() != 0)
				{
					// save to settings
					ServiceSettings settings = ServiceSettings.LoadSettings(ChangeDeviceNameActivity.this);
					// Reached only for a non-empty name; an empty field saves nothing and keeps
					// the screen open. Settings are reloaded first so the other stored fields keep
					// their values.
					settings.DeviceName = newName;
					settings.AutostartService = cbAutostart.isChecked();
					ServiceSettings.StoreSettings(settings, ChangeDeviceNameActivity.this);
				
					// Save reports the same result code as cancel.
					ChangeDeviceNameActivity.this.setResult(RESULT_CANCELED);
					ChangeDeviceNameActivity.this.finish();
				}
			}
		});
		
		Button b3 = (Button) findViewById(R.id.btnDetailsCancle);
		b3.setOnClickListener(new View.OnClickListener()
		{
			// when click on the cancel button
			public void onClick(View arg0)
			{
				ChangeDeviceNameActivity.this.setResult(RESULT_CANCELED);
				ChangeDeviceNameActivity.this.finish();
			}
		});
	}
	
	/**
	 * Shortens a String and append dots of the the String
	 * is bigger than the value parameter
	 * @param str String that should bez shornten
	 * @param length Max length of the string
	 * @return the shortened string
	 */
	private String ShorternString(String str, int length)
	{
		// A null string throws here. The result can be up to length + 3 characters long: with
		// length 15, a 17-character string becomes 15 characters plus "...".
		if(str.length() > length)
		{
			str = str.substring(0, length) + "...";
		}
		
		return str;
	}
}
