/*
 * Payload-free notification that the set of registered apps has changed. It carries only its
 * EventType entry, and it serializes through the same EventWriter pattern mechanism as the other
 * events.
 */
package com.garsavio.services.deviceservice.events;

import com.garsavio.communication.EventWriter;
import com.garsavio.interfaces.IRpcSerializable;
import com.garsavio.interfaces.IRxEvent;
import com.garsavio.util.GarsavioLog;

import java.io.IOException;
import java.util.Properties;

public class RegisteredAppsChangedEvent implements IRxEvent, IRpcSerializable {
    Properties properties = new Properties();

    public RegisteredAppsChangedEvent() {
        // The event type is the only entry, so receivers get the notice and nothing else.
        properties.put("EventType", "RegisteredAppsChanged");

        GarsavioLog.log("EV: RegisteredAppsChanged.", 4); //$NON-NLS-1$

    }

    @Override
    public String RpcSerialize(EventWriter writer) throws IOException {
        return writer.CreatePattern("RegisteredAppsChanged", "EventType") //$NON-NLS-1$
                .Apply(properties);
    }

    @Override
    public Properties GetProperties() {
        return properties;
    }

}
