package garsavio.android.services;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garsavio.services.util.PortAssignment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This activity displays a list with all ports assigned that are for testable applications.
 */
public class AppDetails extends Activity
{	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		
		//load layout
		setContentView(R.layout.detailslist);
		
		//get the listview object
		ListView list = (ListView)findViewById(R.id.listView1);

		//load the data into a list to use in the listview
		List<String> listData = new ArrayList<String>();
		// Each row reads "key (port)". For example, key "app" mapped to 5000 becomes "app (5000)".
		// Rows follow the key set's iteration order.
		Iterator<String> it = PortAssignment.GetPortMap().keySet().iterator();
		while(it.hasNext())
		{
			String key = it.next();
			listData.add(key + " (" + String.valueOf(PortAssignment.GetPortMap().get(key)) + ")");
		}
		
		//display the data using an array adapter
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.listitem,listData);
		list.setAdapter(adapter);

	}

	/**
	 * update data on resume
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		// onResume always follows onCreate, so the list is rebuilt here each time. Ports assigned
		// while the activity was in the background then show up.
		UpdateData();
	}
	
	/**
	 * update data
	 */
	private void UpdateData()
	{
		//get the list view
		ListView list = (ListView)findViewById(R.id.listView1);

		//retrieve the data to display
		List<String> listData = new ArrayList<String>();
		Iterator<String> it = PortAssignment.GetPortMap().keySet().iterator();
		while(it.hasNext())
		{
			String key = it.next();
			listData.add(key + " (" + String.valueOf(PortAssignment.GetPortMap().get(key)) + ")");
		}
		
		//bind the data to an array adapter
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.listitem,listData);
		list.setAdapter(adapter);
		adapter.notifyDataSetChanged();		
	}
}
