package com.garsavio.services.deviceservice;

import com.garsavio.communication.EventQueueThreadBase;
import com.garsavio.interfaces.IRxEventQueue;

public class DeviceServiceEventQueueThread extends EventQueueThreadBase {

    public DeviceServiceEventQueueThread(String threadName) {
        super(threadName);
    }

    @Override
    protected IRxEventQueue GetQueue() {
        return ServiceEventQueue.getInstance();
    }
}
