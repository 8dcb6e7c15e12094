/*
 * Records one phase of a raw touch on an element as an EventTouch event. The caller names the
 * phase, for example with a TouchTypes constant. The location is the MotionEvent's point relative
 * to the element's screen rect.
 */
package com.garsavio.android.events;

import android.view.MotionEvent;

import com.garsavio.android.IUserInterfaceElement;
import com.garsavio.android.util.AndroidLog;
import com.garsavio.android.util.ElementLocation;
import com.garsavio.communication.EventWriter;
import com.garsavio.interfaces.IRpcSerializable;

import java.io.IOException;

public class RawMotionEvent extends BaseEvent implements IRpcSerializable {

	public RawMotionEvent(String type, IUserInterfaceElement element, MotionEvent e) {
		properties.put("EventType", EventStringConstants.EventTypes.Touch);
		properties.put("Element", element.GetId());
		properties.put("Location", new ElementLocation(e, element.GetScreenRect()).toString());
		properties.put("TouchType", type);
		// Logged at construction; the serialized message holds type, element id, tree, location
		// and touch type.
		AndroidLog.event(element, this);
	}

	@Override
	public String RpcSerialize(EventWriter writer) throws IOException {
		return writer.CreatePattern("EventTouch", "EventType", "Element", "Tree", "Location", "TouchType").Apply(properties);
	}
}
