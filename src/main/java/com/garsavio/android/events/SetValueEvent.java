/*
 * Records that an attribute of an element was set to a value, as an EventSetValue event. The
 * element constructor stores the id, value and attribute, adds a PNG screenshot when one is
 * available and logs the event. The int constructor stores only the id, value and attribute, with
 * no screenshot or log. Both serialize through one pattern that also lists Tree and Screenshot.
 */
package com.garsavio.android.events;

import com.garsavio.android.IUserInterfaceElement;
import com.garsavio.android.util.AndroidLog;
import com.garsavio.communication.EventWriter;
import com.garsavio.interfaces.IRpcSerializable;

import java.io.IOException;

public class SetValueEvent extends BaseEvent implements IRpcSerializable {

	public SetValueEvent( IUserInterfaceElement element, String attributeName, Object value){
		properties.put("EventType", EventStringConstants.EventTypes.SetValue);
		properties.put(EventStringConstants.EventFields.Element, element.GetId());
		// A null value or attribute name would make Properties throw here, since it rejects nulls.
		properties.put(EventStringConstants.Fields.Value, value);
		properties.put(EventStringConstants.Fields.Attribute, attributeName);
		byte[] image = element.GetImage("png", 90, false);
		if(image != null) {
			properties.put(EventStringConstants.Fields.Screenshot, image);
		}
		AndroidLog.event(element, this);
	}

	public SetValueEvent(int id, String attributeName, Object value){
		properties.put("EventType", EventStringConstants.EventTypes.SetValue);
		properties.put(EventStringConstants.EventFields.Element, id);
		properties.put(EventStringConstants.Fields.Value, value);
		properties.put(EventStringConstants.Fields.Attribute, attributeName);
	}

	@Override
	public String RpcSerialize(EventWriter writer) throws IOException {
		return writer.CreatePattern(
				EventStringConstants.EventTypes.SetValue,
				EventStringConstants.EventFields.EventType,
				EventStringConstants.EventFields.Element,
				EventStringConstants.EventFields.Tree,
				EventStringConstants.Fields.Value,
				EventStringConstants.Fields.Attribute,
				EventStringConstants.Fields.Screenshot
		).Apply(properties);
	}
}
