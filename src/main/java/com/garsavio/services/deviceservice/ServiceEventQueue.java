package com.garsavio.services.deviceservice;

import com.garsavio.interfaces.IRxEvent;
import com.garsavio.interfaces.IRxEventQueue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Events of the device service, waiting for the connected client.
 */
public class ServiceEventQueue implements IRxEventQueue {
    private static final ServiceEventQueue instance = new ServiceEventQueue();

    private final List<IRxEvent> events = Collections.synchronizedList(new ArrayList<IRxEvent>());

    public static ServiceEventQueue getInstance() {
        return instance;
    }

    @Override
    public void EnqueueEvent(IRxEvent event) {
        events.add(event);
    }

    @Override
    public List<IRxEvent> GetEvents() {
        return events;
    }
}
