/*
 * Records a hardware key press as an EventKeySequence event. The event is tied to the active
 * window from WindowHistory, and the key code is turned into a readable name by
 * AndroidHardwareKeyConverter. It is logged when built and serialized with its type, the window's
 * id, the tree and the key.
 */
package com.garsavio.android.events;

import com.garsavio.android.IUserInterfaceElement;
import com.garsavio.android.util.AndroidLog;
import com.garsavio.android.util.WindowHistory;
import com.garsavio.communication.EventWriter;
import com.garsavio.interfaces.IRpcSerializable;
import com.garsavio.util.AndroidHardwareKeyConverter;

import java.io.IOException;

public class HardwareKeyEvent extends BaseEvent implements IRpcSerializable {
	
	public HardwareKeyEvent(int keycode) {
		// A key press has no target view, so the event is attached to the active window. A null
		// window would fail at GetId.
		IUserInterfaceElement element = WindowHistory.GetActiveWindow();
		properties.put("EventType", EventStringConstants.EventTypes.KeySequence);
		properties.put(EventStringConstants.Fields.Key,  toReadableKey(keycode));
		properties.put(EventStringConstants.EventFields.Element, element.GetId());
		AndroidLog.event(element, this);
		
	}
	
	final String toReadableKey(int code) {
		return AndroidHardwareKeyConverter.Convert(code);
	}

	@Override
	public String RpcSerialize(EventWriter writer) throws IOException {
		return writer.CreatePattern(
			EventStringConstants.EventTypes.KeySequence,
			EventStringConstants.EventFields.EventType,
			EventStringConstants.EventFields.Element,
			EventStringConstants.EventFields.Tree,
			EventStringConstants.Fields.Key
		).Apply(properties);
	}
}
