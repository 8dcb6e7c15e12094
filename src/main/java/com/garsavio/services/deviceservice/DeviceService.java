/*
 * Runs the device-side communication service as a process-wide singleton built on
 * CommunicationChannelBase. StartService creates the instance on the given port, starts it, and
 * takes a wake lock if the StayAwake setting is on. StopService stops it and releases the lock.
 * The static context is stored at start and passed to each per-connection dispatch thread.
 */
package com.garsavio.services.deviceservice;

import android.content.Context;

import com.garsavio.communication.CommunicationChannelBase;
import com.garsavio.communication.MessageDispatchThread;
import com.garsavio.interfaces.IEventQueueThread;
import com.garsavio.interfaces.IRxSocket;
import com.garsavio.services.settings.ServiceSettings;
import com.garsavio.services.util.PowerUtil;
import com.garsavio.util.GarsavioLog;

import java.io.IOException;
import java.util.UUID;

public class DeviceService extends CommunicationChannelBase {
    /**
     * A non-null value means the service is running, which is exactly what isServiceRunning
     * reports.
     */
    private static DeviceService serviceInstance = null;
    private static Context context = null;

    private DeviceService(int ServicePort) {
        super(ServicePort);
    }

    public static void StartService(Context context, int servicePort) throws IOException {

        // A second start while running does nothing, and it also leaves the stored context and
        // port unchanged.
        if (DeviceService.serviceInstance == null) {
            DeviceService.context = context;

            try {
                DeviceService.serviceInstance = new DeviceService(servicePort);
                DeviceService.serviceInstance.StartAsync();
            } catch (IOException e) {
                GarsavioLog.log("Device Service not started, due to IOException.", 1);
                // Clearing the instance keeps isServiceRunning false, so a later StartService can
                // try again; the exception is still passed on to the caller.
                DeviceService.serviceInstance = null;
                throw e;
            }

            // Settings are read only after the service has started; a failed start throws before
            // this point, so no wake lock is taken then.
            ServiceSettings settings = ServiceSettings.LoadSettings(context);
            if (settings.StayAwake)
                PowerUtil.AquireLock(context);

        }
    }


    public static void StopService() {
        serviceInstance.StopAsync();
        serviceInstance = null;

        PowerUtil.ReleaseLock();
        GarsavioLog.log("Device Service stopped.", 1);
    }

    public static boolean isServiceRunning()
    {
        return serviceInstance != null;
    }

    @Override
    protected IEventQueueThread CreateEventQueueThread() {
        return new DeviceServiceEventQueueThread("DeviceServiceEventQueue"); //$NON-NLS-1$
    }

    @Override
    protected MessageDispatchThread CreateMessageDispachtThread(IRxSocket socket, UUID identifier) {
        // Every dispatch thread gets the context saved by StartService, not one tied to its
        // connection.
        return new DeviceServiceMessageDispatchThread(socket, identifier, context);
    }
}
