package com.garsavio.android;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ScrollView;

import com.garsavio.android.dom.WebViewMap;
import com.garsavio.android.elementtree.AndroidActivityElement;
import com.garsavio.android.elementtree.AndroidDeviceElement;
import com.garsavio.util.GarsavioLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ElementMap{
	
	// The watcher, dispatch and main threads all build and read the tree, hence concurrent collections.

	// instance code id cache, saves id->instance mapping 
	private Map<Integer, IUserInterfaceElement> map = new ConcurrentHashMap<Integer, IUserInterfaceElement>();
	
	// instance->id for id persistence across executed actions id=f(view.hashcode)
	private Map<Object, Integer> idmap = new ConcurrentHashMap<Object, Integer>();
	
	private List<EditText> textFields = new CopyOnWriteArrayList<EditText>();
	private Map<ScrollView, IUserInterfaceElement> scrollViews = new ConcurrentHashMap<ScrollView, IUserInterfaceElement>();
	
	public IUserInterfaceElement GetElementById(int id) {
		// Unknown ids give null.
		return map.containsKey(id) ? map.get(id) : null;
	}
	
	/**
	 * Generates an instance id. Same instances return the same id.
	 * 
	 * @param object object for which id is requested
	 * @return the id of the object
	 */
	private int GenerateId(Object object) {
		// generate an id and save it to be able to return the same id when called with the same parameter again
		if(!idmap.containsKey(object)) {
			// The id is the object's hashCode, so distinct objects with equal hash codes share an
			// id and the later one replaces the earlier in map.
			idmap.put(object, object.hashCode());
		}
		return idmap.get(object);
	}
	
	public void RegisterElement(IUserInterfaceElement element) {
		int id = 0;
		// The device root always gets id 0.
		if(element instanceof AndroidDeviceElement)
			RegisterRoot(element, id);
		else if(element instanceof AndroidActivityElement)
			id = GenerateId(((AndroidActivityElement)element).GetActivity());
		else
			id = GenerateId(element.GetView());
		// Overwrites any element already stored under this id.
		map.put(id, element);
		
		CacheByType(element);

		element.AssignId(id);
	}
	
	/**
	 * Linear scan using equals on the views; view must be non-null because it is used in the log
	 * message when nothing matches.
	 */
	public IUserInterfaceElement FindElement(View view) {
		IUserInterfaceElement element;
		for(Iterator<IUserInterfaceElement> iterator = map.values().iterator(); iterator.hasNext(); ) {
			element = iterator.next();
			if(element.GetView()!=null && element.GetView().equals(view))
				return element;
		}
		GarsavioLog.error("Could not find element " + view.getClass().getName() + " (" + view.toString() + ")");
		return null;
	}
	
	public List<EditText> GetAllRegisteredTextFields() {
		// Returns the live list, not a copy.
		return textFields;
	}
	
	public List<View> GetAllRegisteredViews() {
		List<View> result = new ArrayList<View>();
		for(IUserInterfaceElement e : map.values()){
			View v = e.GetView();
			if(v != null)
				result.add(v);
		}
		return result;
	}
	
	public void Clear() {
		map.clear();
		idmap.clear();
		ClearTypeCache();
	}
	
	/**
	 * Uses the element's existing id and does not touch idmap or the type caches.
	 */
	public void Add(IUserInterfaceElement element) {
		if(element!=null)
			map.put(element.GetId(), element);
	}
	
	private void RegisterRoot(IUserInterfaceElement root,int id){
		idmap.put(root, id);
	}
	
	// ------------------------- internal structures for cache by type ----------------------------- 
	
	private void CacheByType(IUserInterfaceElement element) {
		// Web views go only to WebViewMap, never to the text field or scroll view caches.
		if(element.GetView() instanceof WebView) {
			WebViewMap.Register((WebView)element.GetView());
		}
		else {
			if(element.GetView() instanceof EditText) {
				EditText et = (EditText) element.GetView();
				// The contains check keeps each text field once.
				if(!textFields.contains(et))
					textFields.add(et);
			}
			if(element.GetView() instanceof ScrollView) {
				ScrollView sv = (ScrollView) element.GetView();
				// Registering the same scroll view again replaces its element.
				scrollViews.put(sv, element);
			}
		}
	}
	
	public void ClearTypeCache() {
		textFields.clear();
		scrollViews.clear();
		WebViewMap.Clear();
	}

	public List<IUserInterfaceElement> GetAllRegisteredScrollViews() {
		// Returns a copy, so callers can change it freely.
		return new ArrayList<IUserInterfaceElement>(scrollViews.values());
	}	

}
