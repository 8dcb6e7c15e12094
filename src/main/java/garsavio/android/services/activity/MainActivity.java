package garsavio.android.services.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsavio.services.deviceservice.methods.StartApplicationMethod;
import com.garsavio.services.settings.ServiceSettings;
import com.garsavio.services.util.AndroidApplications;
import com.garsavio.services.util.AppInfo;
import com.garsavio.services.util.PowerUtil;
import com.garsavio.services.util.GarsavioVersion;
import com.garsavio.util.GarsavioLog;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import garsavio.android.services.R;
import garsavio.android.services.GarsavioService;

/**
 * Main screen: starts the service, then shows device info and the testable apps.
 */
public class MainActivity extends Activity
{
	public boolean fistCreate = true;
	private ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
	private ItemAdapter adapter = null;
	/**
	 * Keeps the power warning from reappearing on every resume while unplugged. It resets once
	 * power is connected.
	 */
	boolean powerMessageShown = false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// If the app is started, the service needs to be started also
		startService(new Intent(this, GarsavioService.class));
		
		InitListeners();
	}	

	@Override
	public void onResume()
	{
		super.onResume();
		// Device info and the app list are refreshed on every resume, so a name changed in
		// ChangeDeviceNameActivity shows on return.
		CheckInitialConfiguration();
		InitDeviceInfo();
		InitializeList();
		ShowWarningIfNotConnectedToPower();
	}

	/**
	 * Initialize the event listener
	 */
	private void InitListeners()
	{
		Button deviceButton = (Button) findViewById(R.id.btnDetails);

		deviceButton.setOnClickListener(new View.OnClickListener()
		{
			// When the button clicked, change the activity
			public void onClick(View arg0)
			{
				// create the intent
				Intent myIntent = new Intent(arg0.getContext(), ChangeDeviceNameActivity.class);

				// start the next activity
				MainActivity.this.startActivityForResult(myIntent, 0);
			}
		});
	}

	/**
	 * Displays the device information in the UI
	 */
	private void InitDeviceInfo()
	{
		TextView tvName = (TextView) findViewById(R.id.tvDeviceName);
		TextView tvModel = (TextView) findViewById(R.id.tvModelName);
		TextView tvRxVersion = (TextView) findViewById(R.id.tvGarsavioVersion);
		
		ServiceSettings settings = ServiceSettings.LoadSettings(MainActivity.this);
		
		// A null DeviceName would throw inside ShorternString.
		tvName.setText(ShorternString(settings.DeviceName, 15));
		tvModel.setText("Model: " + Build.MODEL);
		tvRxVersion.setText("Garsavio Version: " + GarsavioVersion.VERSION);
	}

	/**
	 * Create the device naming pop up when the app started first time
	 */
	private void CheckInitialConfiguration()
	{
		AlertDialog.Builder dlg;

		// If there is no settings for the service yet, just create the settings
		if (!ServiceSettings.Exist(this))
		{
			// The popup appears only while no settings exist, prefilled with the name LoadSettings
			// supplies. Cancel stores nothing.
			dlg = CreateDeviceNamePopup(ServiceSettings.LoadSettings(this).DeviceName);
			dlg.show();
		}
	}

	/**
	 * Create the pop up window for the device naming
	 * @param name A String used as the initial name
	 * @return A complete creates pop up window
	 */
	private AlertDialog.Builder CreateDeviceNamePopup(String name)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Choose device name");
		alert.setMessage("Enter a device name or use the default.");

		// creates a new edittext
		final EditText input = new EditText(this);
		input.setText(name);
		alert.setView(input);

		// what happen when ok button clicked
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener()
		{
			// what happen when ok button clicked
			public void onClick(DialogInterface dialog, int whichButton)
			{
				ServiceSettings settings = ServiceSettings.LoadSettings(MainActivity.this);
				Editable value = input.getText();
				// Unlike ChangeDeviceNameActivity, this accepts an empty name.
				settings.DeviceName = value.toString();
				ServiceSettings.StoreSettings(settings, MainActivity.this);
				// Refreshes the header with the name just stored.
				InitDeviceInfo();
			}
		});
		// what happen when cancel button clicked
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		{
			// what happen when cancel button clicked
			public void onClick(DialogInterface dialog, int whichButton)
			{
				// just dismiss the dialog
			}
		});
		return alert;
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
		// A null string throws here. For example, with length 15 a 17-character name becomes 15
		// characters plus "...".
		if(str.length() > length)
		{
			str = str.substring(0, length) + "...";
		}
		
		return str;
	}
	
	/**
	 * Initializes the list to view all testable apps
	 */
	private void InitializeList()
	{
		// The list and its adapter are replaced on every resume, so newly installed testable apps
		// appear.
		apps = AndroidApplications.getInstalledApps(this, false, true);
		adapter = new ItemAdapter(this, R.layout.testableappitem, apps);

		// gets a reference for the listview object
		ListView list = (ListView) findViewById(R.id.listView1);

		// binds the listview object to the ArrayList
		list.setAdapter(adapter);
	}
	
	/**
	 * Warns the user if the device is not connected to the power supply
	 */
	private void ShowWarningIfNotConnectedToPower()
	{
		try
		{
			// The warning shows at most once per unplugged period: the flag blocks repeats until
			// power is seen again.
			if (!PowerUtil.isConnected(this) && !powerMessageShown)
			{
				AlertDialog ad = new AlertDialog.Builder(this).create();  
				ad.setCancelable(false); // This blocks the 'BACK' button  
				ad.setMessage("Warning: The device is not connected to a power supply. It is recommended to connect the device while running automation.");  
				ad.setButton("OK", new DialogInterface.OnClickListener()
				{  
					@Override  
					public void onClick(DialogInterface dialog, int which)
					{  
						dialog.dismiss();  
					}  
				});
				ad.show();
				powerMessageShown = true;
			}
			else if (PowerUtil.isConnected(this))
			{
				powerMessageShown = false;
			}
		} catch (Exception exc)
		{
			GarsavioLog.error(exc);
		}
	}

	/**
	 * An private array adapter to handle the list and create the single list items.
	 */
	private class ItemAdapter extends ArrayAdapter<AppInfo>
	{
		ArrayList<AppInfo> data = new ArrayList<AppInfo>();

		public ItemAdapter(Context ctx, int textViewResourceId, ArrayList<AppInfo> items)
		{
			super(ctx, textViewResourceId, items);
			// data is the same list handed to super, so data.get(position) matches the adapter's
			// items.
			data = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{

			View v = convertView;
			// A recycled row is reused; a new row is inflated only when none is supplied.
			if (v == null)
			{
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.testableappitem, null);
			}

			final AppInfo info = data.get(position);
			if (info != null)
			{

				ImageView appIconView = (ImageView) v.findViewById(R.id.ivAppIcon);
				TextView appNameView = (TextView) v.findViewById(R.id.tvAppName);
				TextView versionNumberView = (TextView) v.findViewById(R.id.tvAppRxVersion);
				View startAppButton = (View)v.findViewById(R.id.testableapps_item);

				// The null checks let the row layout omit any of these views without failing.
				if (appIconView != null)
				{
					appIconView.setBackgroundDrawable(info.icon);
				}
				if (appNameView != null)
				{
					appNameView.setText(info.appname);
				}
				if (versionNumberView != null)
				{
					versionNumberView.setText("Garsavio Version: " + info.RxVersion);
				}
				if(startAppButton != null)
				{
					// The listener is set each time the row is bound, so a recycled row starts the
					// app now at this position rather than the earlier one.
					startAppButton.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View arg0)
						{
							StartApplicationMethod m = new StartApplicationMethod(MainActivity.this);
							ArrayList<Object> param = new ArrayList<Object>();
							// The package name is the only parameter passed to the start call.
							param.add(info.pname);
							
							try
							{
								m.Call(param);
							} catch (Exception ex)
							{
								// A failed start is only logged; the user sees nothing.
								Logger.getLogger(MainActivity.class.getName()).log(Level.SEVERE, null, ex);
							}
						}
					});
				}
			}
			return v;
		}
	}
}
