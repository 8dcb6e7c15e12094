/*
 * Edits the discovery and device ports that the service reads at start. The fields are filled from
 * the stored settings. Save reloads the settings, overwrites both ports and stores them, so every
 * other setting keeps its stored value.
 */
package garsavio.android.services.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.garsavio.services.settings.ServiceSettings;

import garsavio.android.services.R;

public class SettingsActivity extends Activity
{
	EditText etDiscovery;
	EditText etDevice;
	CheckBox cbWifi;

	@Override
	public void onCreate(Bundle icicle)
	{		
		super.onCreate(icicle);
		setContentView(R.layout.settingslayout);
		ServiceSettings settings = ServiceSettings.LoadSettings(this);

		Button btnSave = (Button) findViewById(R.id.btnSave);

		btnSave.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				ServiceSettings data = ServiceSettings.LoadSettings(SettingsActivity.this);

				// Empty or non-numeric text is rejected. Both ports must parse before anything is
				// stored.
				try {
					data.DevicePort = Integer.parseInt(etDevice.getText().toString());
					data.DiscoveryPort = Integer.parseInt(etDiscovery.getText().toString());
				} catch (NumberFormatException exc) {
					return;
				}

				ServiceSettings.StoreSettings(data, SettingsActivity.this);
			}
		});

		// The save listener reads these fields only on click, which happens after onCreate has
		// assigned them.
		etDiscovery = (EditText) findViewById(R.id.etDiscovery);
		etDevice = (EditText) findViewById(R.id.etDevicePort);
		cbWifi = (CheckBox) findViewById(R.id.cbWifi);

		etDiscovery.setText(String.valueOf(settings.DiscoveryPort));
		etDevice.setText(String.valueOf(settings.DevicePort));
	}
}
