package com.garsavio.services.deviceservice.methods;

import android.content.Context;

/**
 * Keeps the connection alive; the agent's one-way ping, for the device service.
 */
public class PingMethod extends com.garsavio.communication.methods.PingMethod {

    public PingMethod(Context ct) {
        super(null);
    }
}
