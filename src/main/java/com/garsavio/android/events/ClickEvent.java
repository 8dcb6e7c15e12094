/*
 * Builds a click event and serializes it with the EventClick pattern. The int constructor fills
 * only the id-based fields, with Center as the location, and takes no screenshot and writes no
 * log. The element constructors go through Init, which also adds a PNG screenshot when one is
 * available and logs the event.
 */
package com.garsavio.android.events;

import android.view.MotionEvent;

import com.garsavio.android.IUserInterfaceElement;
import com.garsavio.android.util.AndroidLog;
import com.garsavio.android.util.ElementLocation;
import com.garsavio.communication.EventWriter;
import com.garsavio.interfaces.IRpcSerializable;

import java.io.IOException;

public class ClickEvent extends BaseEvent implements IRpcSerializable {
	/**
	 * Click event, sent directly through properties. 
	 * @param id Element id
	 */
	public ClickEvent(int id){
		properties.put("EventType", "EventClick");
		properties.put("Element", id);
		properties.put("Location", "Center");
		properties.put("IsLongClick", false);
	}

	public ClickEvent(IUserInterfaceElement element, boolean isLongClick) {
		Init(element, "Center", isLongClick);
	}

	public ClickEvent(IUserInterfaceElement element, MotionEvent event, boolean isLongClick) {
		// A class name such as android.widget.Button matches, so standard widgets record Center.
		// Other views keep the touch point relative to the element's screen rect.
		if(element.GetView().getClass().getName().contains("android.widget")){
			Init(element, "Center", isLongClick);
		} else {
			Init(element, new ElementLocation(event, element.GetScreenRect()).toString(),  isLongClick);
		}
	}

	private void Init(IUserInterfaceElement element, String loc, boolean isLongClick) {
		properties.put("EventType", "EventClick");
		properties.put("Element", element.GetId());
		properties.put("Location", loc);
		properties.put("IsLongClick", isLongClick);

		byte[] image = element.GetImage("png", 90, false);
		// A null image leaves Screenshot out, because Properties rejects null values.
		if (image != null) {
			properties.put("Screenshot", image);
		}
		AndroidLog.event(element, this);
	}

	@Override
	public String RpcSerialize(EventWriter writer) throws IOException {
		EventWriter.MessagePattern p =
			writer.CreatePattern("EventClick", "EventType", "Element", "Tree", "Location", "IsLongClick", "Screenshot");
		return p.Apply(properties);
	}
}
