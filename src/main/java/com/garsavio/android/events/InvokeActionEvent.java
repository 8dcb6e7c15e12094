/*
 * Records a named action on an element with up to two optional parameters, logged when built. The
 * screenshot is taken at serialization time: RpcSerialize first calls appendScreenshotBeforeSend,
 * which reads the stored element's image, and only then applies the EventAction pattern. Null
 * parameters are left out because Properties rejects null values.
 */
package com.garsavio.android.events;

import com.garsavio.android.IUserInterfaceElement;
import com.garsavio.android.util.AndroidLog;
import com.garsavio.communication.EventWriter;
import com.garsavio.interfaces.IRpcSerializable;

import java.io.IOException;

public class InvokeActionEvent extends BaseEvent implements IRpcSerializable {
	
	/**
	 * Kept so the screenshot can be taken later in RpcSerialize rather than in the constructor.
	 */
	private IUserInterfaceElement element;

	public InvokeActionEvent(IUserInterfaceElement element, String actionName, Object param0, Object param1) {
		properties.put("EventType", EventStringConstants.EventTypes.Action);
		properties.put("Element", element.GetId());
		properties.put(EventStringConstants.Fields.ActionName, actionName);
		if(param0 != null) { properties.put(EventStringConstants.Fields.Param0, param0); }
		if(param1 != null) { properties.put(EventStringConstants.Fields.Param1, param1); }
		this.element = element;
		AndroidLog.event(element, this);
	}
	
	private void appendScreenshotBeforeSend() {
		try {
			byte[] image = element.GetImage("png", 90, false);
			if(image != null) {
				properties.put(EventStringConstants.Fields.Screenshot, image);
			}
		} catch( Exception exc ) {
			AndroidLog.error("Failed to retrieve schreenshot for element.", exc );
			// Removing the key means this message does not carry an image left from an earlier
			// serialization.
			properties.remove(EventStringConstants.Fields.Screenshot);
		}
	}
	
	@Override
	public String RpcSerialize(EventWriter writer) throws IOException {
		appendScreenshotBeforeSend();
		return writer.CreatePattern(
			EventStringConstants.EventTypes.Action,
			EventStringConstants.EventFields.EventType,
			EventStringConstants.EventFields.Element,
			EventStringConstants.EventFields.Tree,
			EventStringConstants.Fields.ActionName,
			EventStringConstants.Fields.Param0,
			EventStringConstants.Fields.Param1,
			EventStringConstants.Fields.Screenshot
		).Apply(properties);
	}
}
