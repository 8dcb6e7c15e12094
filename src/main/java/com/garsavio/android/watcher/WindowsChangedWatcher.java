/*
 * Polls the app's view trees at most once per 500 ms of uptime and broadcasts through
 * AutomationEvents when they change. Each check compares the stored per-view hash list with the
 * current trees. On any difference, it first tests the top-level views against the old list and
 * then rebuilds the list. ClickWatcher listens for the top-level event.
 */
package com.garsavio.android.watcher;

import android.hooks.AndroidHook;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class WindowsChangedWatcher implements IFocusChangedWatcher
{
	List<Long> hashes  = new ArrayList<Long>();
	

	long time = 0;
	final long execTime = 500;
	
	@Override
	public void OnFocusChanged(View focus)
	{
	}

	@Override
	public void OnUpdate(View focus)
	{
		long t = SystemClock.uptimeMillis();
		
		long diff = t - time;
		if(diff > execTime)
		{
			CheckUI();
			time = t;
		}
	}

	private void CheckUI()
	{
		View[] views = AndroidHook.extractAllViews();
		// Rebuilds when nothing is stored, when the view count differs, or when some view's hash
		// is absent; for example, one top view with three children must match exactly 4 stored
		// hashes.
		if(hashes.isEmpty() || CountViews(views) != hashes.size() || HashesChanged(views))
		{
			// Runs before hashes.clear(), so it compares against the previous list; on the first
			// check that list is empty and any top-level view counts as new.
			if(TopLevelHasChanged(views))
				AutomationEvents.SendEvent(AutomationEvents.UI_TOPLEVEL_CHANGED_EVENT, null);

			hashes.clear();
			AddAllHashes(views);
			if(!hashes.isEmpty())
				AutomationEvents.SendEvent(AutomationEvents.UI_CHANGED_EVENT, null);

		}
	}

	private void AddAllHashes(View[] views)
	{
		for(int i = 0; i < views.length; i++)
		{
			hashes.add(getHash(views[i]));
			if(views[i] instanceof ViewGroup)
			{
				View[] childs = GetChilds((ViewGroup)views[i]);
				AddAllHashes(childs);
			}
		}
	}

	// the number of views in the trees, one for each hash that AddAllHashes stores
	private int CountViews(View[] views)
	{
		int count = views.length;
		for(int i = 0; i < views.length; i++)
			if(views[i] instanceof ViewGroup)
				count += CountViews(GetChilds((ViewGroup)views[i]));

		return count;
	}

	private boolean HashesChanged(View[] vs)
	{
		for(int i = 0; i < vs.length; i++)
		{
			if(!hashes.contains(getHash(vs[i])))
				return true;

			if(vs[i] instanceof ViewGroup)
			{
				View[] childs = GetChilds((ViewGroup)vs[i]);
				boolean changedInChilds = HashesChanged(childs);
				if(changedInChilds)
					return true;
			}

		}

		return false;
	}

	// visibility in the upper 32 bits, hash code in the lower
	private Long getHash(View view)
	{
		int vis = view.isShown() ? 1 : 0;
		int hash = view.hashCode();
		long h = ((long)vis << 32);
		h |= hash;
		return h;
	}

	private View[] GetChilds(ViewGroup viewGroup)
	{
		View[] childs = new View[viewGroup.getChildCount()];
		for(int i = 0; i < viewGroup.getChildCount(); i++)
			childs[i] = viewGroup.getChildAt(i);

		return childs;
	}

	private boolean TopLevelHasChanged(View[] vs)
	{
		for(int i = 0; i < vs.length; i++)
			if(!hashes.contains(getHash(vs[i])))
				return true;

		return false;
	}
}
