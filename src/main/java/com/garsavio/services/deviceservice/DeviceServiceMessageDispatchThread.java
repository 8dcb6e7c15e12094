/*
 * Per-client message dispatcher for the device service. It is created for one socket and client
 * UUID, and its constructor registers the fourteen RPC methods that client may call, each built
 * with the same Android context. Its reader is built over the socket's input stream with
 * multiple-packet clearing turned off.
 */
package com.garsavio.services.deviceservice;

import android.content.Context;

import com.garsavio.communication.MessageDispatchThread;
import com.garsavio.communication.MessageReader;
import com.garsavio.interfaces.IRxSocket;
import com.garsavio.services.deviceservice.methods.AppendApkDataMethod;
import com.garsavio.services.deviceservice.methods.CloseAppMethod;
import com.garsavio.services.deviceservice.methods.EndDeploymentMethod;
import com.garsavio.services.deviceservice.methods.GetActiveAppMethod;
import com.garsavio.services.deviceservice.methods.GetAppListMethod;
import com.garsavio.services.deviceservice.methods.GetAssignedPortMethod;
import com.garsavio.services.deviceservice.methods.GetLogMethod;
import com.garsavio.services.deviceservice.methods.InvokeActionExMethod;
import com.garsavio.services.deviceservice.methods.PingMethod;
import com.garsavio.services.deviceservice.methods.ReportApplicationStatusMethod;
import com.garsavio.services.deviceservice.methods.StartApplicationMethod;
import com.garsavio.services.deviceservice.methods.StartDeploymentMethod;
import com.garsavio.services.deviceservice.methods.UninstallApkMethod;
import com.garsavio.services.discovery.DiscoveryRequestMethod;

import java.io.IOException;
import java.util.UUID;

public class DeviceServiceMessageDispatchThread extends MessageDispatchThread {

    public DeviceServiceMessageDispatchThread(IRxSocket clientSocket, UUID clientGuid, Context ct) {
        // The client GUID is part of the thread name, so threads for different connections can be
        // told apart in logs and thread dumps.
        super("DeviceServiceThread(" + clientGuid.toString() + ")", clientSocket, clientGuid); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        // All handlers share one context; GetAppListMethod also reads the service settings here,
        // once per connection.
        RegisterMethod(new GetAssignedPortMethod(ct));
        RegisterMethod(new GetAppListMethod(ct));
        RegisterMethod(new StartDeploymentMethod(ct));
        RegisterMethod(new AppendApkDataMethod(ct));
        RegisterMethod(new EndDeploymentMethod(ct));
        RegisterMethod(new UninstallApkMethod(ct));
        RegisterMethod(new StartApplicationMethod(ct));
        RegisterMethod(new CloseAppMethod(ct));
        RegisterMethod(new ReportApplicationStatusMethod(ct));
        RegisterMethod(new GetActiveAppMethod(ct));
        RegisterMethod(new PingMethod(ct));
        RegisterMethod(new DiscoveryRequestMethod(ct));
        RegisterMethod(new GetLogMethod(ct));
        RegisterMethod(new InvokeActionExMethod(ct));
    }

    @Override
    protected MessageReader CreateMessageReader(IRxSocket clientSocket) throws IOException {
        MessageReader rd = new MessageReader(clientSocket.getInputStream());
        // This reader option is set explicitly to false for every connection of this service.
        rd.setClearMultiplePackets(false);
        return rd;
    }
}
