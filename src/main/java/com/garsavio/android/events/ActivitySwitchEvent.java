/*
 * Records a switch of activity as an event of type EventUITreeRebuild, which is logged when built
 * and serialized with only its type and the view tree captured by the base constructor.
 */
package com.garsavio.android.events;

import com.garsavio.android.util.AndroidLog;
import com.garsavio.communication.EventWriter;
import com.garsavio.interfaces.IRpcSerializable;

import java.io.IOException;

public class ActivitySwitchEvent extends BaseEvent implements IRpcSerializable {
	
	public ActivitySwitchEvent(){		
		properties.put("EventType", "EventUITreeRebuild");
		AndroidLog.event(null, this);
	}

	@Override
	public String RpcSerialize(EventWriter writer) throws IOException {
		return writer.CreatePattern("EventUITreeRebuild", "EventType", "Tree").Apply(properties);
	}

}
