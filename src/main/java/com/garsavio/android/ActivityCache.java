/*
 * Remembers activities through weak references, so the cache itself does not keep them alive.
 * Adding the same activity twice is ignored. FinalizeAllActivities finishes every live activity
 * that is not yet finishing and then empties the cache.
 */
package com.garsavio.android;

import android.app.Activity;

import com.garsavio.util.GarsavioLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ActivityCache {
	

	private List<WeakReference<Activity>> allRegisteredActivities = new ArrayList<WeakReference<Activity>>();
	
	public void Add(Activity activity){
		
		if(!ContainsReferenceTo(activity)){
			allRegisteredActivities.add(new WeakReference<Activity>(activity));		
		}		
	}
	
	private boolean ContainsReferenceTo(Activity activity){
		for(WeakReference<Activity> k : allRegisteredActivities){
			// A cleared reference yields null and never matches; the argument must be non-null.
			if(activity.equals(k.get()))
				return true;
		}
		return false;
	}
	
	public void FinalizeAllActivities(){
		for (WeakReference<Activity> a : allRegisteredActivities){

			
			Activity r = a.get();
			if(r!=null && !r.isFinishing()){
				
	
				GarsavioLog.log("Closing " + r.toString(), 5);
				r.finish();
			}
		}
		// Cleared after finishing, so later calls start from an empty cache.
		allRegisteredActivities.clear();
	}
	
	public List<Activity> GetAllActiveActivities(){

		List<Activity> result = new ArrayList<Activity>();
		for (WeakReference<Activity> a : allRegisteredActivities){

			Activity r = a.get();
			if( r!=null && !r.isFinishing())
				result.add(r);
		}
		
		return result;
	}

}
