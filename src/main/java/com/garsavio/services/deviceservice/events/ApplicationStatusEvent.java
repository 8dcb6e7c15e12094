/*
 * Application status event carrying the package name, port and status text in a Properties map
 * along with its event type. RpcSerialize turns it into a message through an EventWriter pattern
 * over those four keys. GetProperties exposes the same map the getters read from.
 */
package com.garsavio.services.deviceservice.events;

import com.garsavio.communication.EventWriter;
import com.garsavio.interfaces.IRpcSerializable;
import com.garsavio.interfaces.IRxEvent;
import com.garsavio.util.GarsavioLog;

import java.io.IOException;
import java.util.Properties;

public class ApplicationStatusEvent implements IRxEvent, IRpcSerializable {
    static final String EVENT_TYPE = "ApplicationStatus";
    static final String EVENT_TYPE_TAG = "EventType"; //$NON-NLS-1$
    static final String PACKAGE_TAG = "PackageName";
    static final String STATUS_TAG = "Status";
    static final String PORT_TAG = "Port";

    Properties properties = new Properties();

    /**
     * Properties is a Hashtable and rejects null values, so packageName and status must be
     * non-null. Port is stored as an Integer, not a String.
     */
    public ApplicationStatusEvent(String packageName, int Port, String status) {
        properties.put(EVENT_TYPE_TAG, EVENT_TYPE);
        properties.put(PACKAGE_TAG, packageName);
        properties.put(PORT_TAG, Port);
        properties.put(STATUS_TAG, status);

        GarsavioLog.log("EV: ApplicationStatus " + packageName + " =" + status, 4); //$NON-NLS-1$
    }

    public String GetPackageName() {
        // getProperty returns only String values, which works for the package name and status as
        // they are stored here.
        return properties.getProperty(PACKAGE_TAG);
    }

    public String GetStatus(){
        return properties.getProperty(STATUS_TAG);
    }
    @Override
    public String RpcSerialize(EventWriter writer) throws IOException {
        // The pattern is filled from the four tagged entries in properties; its name argument
        // differs from the EVENT_TYPE value stored in the map.
        return writer.CreatePattern("ApplicationStarted", EVENT_TYPE_TAG, PACKAGE_TAG, PORT_TAG, STATUS_TAG) //$NON-NLS-1$
                .Apply(properties);
    }

    @Override
    public Properties GetProperties() {
        // Returns the event's own map, so any change made by a caller also changes what
        // RpcSerialize writes.
        return properties;
    }
}
