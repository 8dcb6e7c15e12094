/*
 * Runs as a foreground Android service that keeps two network sub-services alive, DiscoveryService
 * and DeviceService, each started on a port read from ServiceSettings. onCreate first promotes the
 * service to the foreground with an ongoing notification. Every start command, whether through
 * onStart or onStartCommand, then starts whichever sub-service is not yet running, so repeated
 * starts do no harm. onDestroy stops whichever of the two is running. Every status change is both
 * logged and shown as a toast.
 */
package com.garsavio.android.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.widget.Toast;

import com.garsavio.android.services.activity.MainActivity;
import com.garsavio.services.deviceservice.DeviceService;
import com.garsavio.services.discovery.DiscoveryService;
import com.garsavio.services.settings.ServiceSettings;
import com.garsavio.util.GarsavioLog;

public class GarsavioService extends Service {
    private static final int GARSAVIO_NOTIFICATION_ID = 100;
    private static final String GARSAVIO_NOTIFICATION_CHANNEL_NAME = "Garsavio Service";
    private static final String GARSAVIO_NOTIFICATION_CHANNEL_ID = "garsavio_notification_channel";
    private static final String TAG = "GarsavioDiscoveryService";

    public IBinder onBind(final Intent intent) {
        return null;
    }

    /**
     * isForeground is reset before the foreground attempt, so it ends up true only if
     * DoStartForeground reaches startForeground.
     */
    public void onCreate() {
        isForeground = false;
        super.onCreate();
        DoStartForeground();
    }

    public void onDestroy() {
        GarsavioLog.log("Garsavio Service destroy.", 5);
        try {
            if (DiscoveryService.isServiceRunning()) {
                DiscoveryService.StopService();
                ShowText("GarsavioDiscoveryService stopped.");
            }
            if (DeviceService.isServiceRunning()) {
                DeviceService.StopService();
                ShowText("GarsavioDeviceService stopped.");
            }
            super.onDestroy();
            ShowText("GarsavioService stopped.");
        } catch (final Exception exc) {
            GarsavioLog.error(exc);
        }
    }

    public void onStart(final Intent intent, final int startid) {
        super.onStart(intent, startid);
        handleCommand();
    }

    /**
     * Returns 1, the value of START_STICKY, so the system recreates the service after killing it;
     * the intent is never read, so a null redelivered intent does no harm.
     */
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        super.onStartCommand(intent, flags, startId);
        handleCommand();
        return 1;
    }

    /**
     * Settings are reloaded on each call, so a port changed since the last start only takes effect
     * for a sub-service that is not already running. An exception from the discovery start skips
     * the device start and is only logged.
     */
    private void handleCommand() {
        try {
            final ServiceSettings settings = ServiceSettings.LoadSettings(this);
            if (!DiscoveryService.isServiceRunning()) {
                DiscoveryService.StartService(this, settings.DiscoveryPort);
                ShowText("Garsavio DiscoveryService started");
            }
            if (!DeviceService.isServiceRunning()) {
                DeviceService.StartService(this, settings.DevicePort);
                ShowText("Garsavio DeviceService started.");
            }
        } catch (final Exception exc) {
            GarsavioLog.error(exc);
        }
    }

    /**
     * Called from lifecycle callbacks on the main thread, which Toast needs; failures are logged
     * rather than thrown into those callbacks.
     */
    private void ShowText(final String text) {
        try {
            GarsavioLog.log(text, 5);
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        } catch (final Exception exc) {
            GarsavioLog.error(exc);
        }
    }

    private boolean isForeground;

    /**
     * useWhiteIcon is fixed to true, so this always returns icon_bw for the small icon.
     */
    private int getNotificationIcon() {
        final boolean useWhiteIcon = true;
        return useWhiteIcon ? R.drawable.icon_bw : R.drawable.icon_small;
    }

    private void DoStartForeground() {
        final Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon);
        final Notification.Builder b = new Notification.Builder(this, GARSAVIO_NOTIFICATION_CHANNEL_ID);
        b.setContentTitle(GARSAVIO_NOTIFICATION_CHANNEL_NAME);
        b.setTicker(GARSAVIO_NOTIFICATION_CHANNEL_NAME);
        b.setContentText("Automation service running.");

        b.setSmallIcon(this.getNotificationIcon());
        b.setLargeIcon(icon);
        b.setOngoing(true);

        // SINGLE_TOP with CLEAR_TOP brings an existing MainActivity to the front instead of
        // stacking a new one; FLAG_IMMUTABLE is required for PendingIntents from Android 12 on.
        final Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        final PendingIntent pendingNotificationIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        b.setContentIntent(pendingNotificationIntent);

        b.setWhen(System.currentTimeMillis());
        b.setShowWhen(true);

        // The builder is tied to GARSAVIO_NOTIFICATION_CHANNEL_ID, so that channel must exist
        // before startForeground posts the notification; IMPORTANCE_LOW shows it without sound,
        // and creating the same channel again on a later onCreate is harmless.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager != null) {

            NotificationChannel channel = new NotificationChannel(
                GARSAVIO_NOTIFICATION_CHANNEL_ID,
                GARSAVIO_NOTIFICATION_CHANNEL_NAME,
                NotificationManager.IMPORTANCE_LOW
            );

            channel.enableLights(false);
            channel.enableVibration(false);
            
            notificationManager.createNotificationChannel(channel);      
        } else {
            GarsavioLog.error("Unable to retrieve notification Manager service");
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O_MR1){
                this.stopSelf();
            }
        }
        // If build gives null, the method returns before startForeground, so isForeground stays
        // false.
        Notification notification = b.build();
        if (notification == null){
            GarsavioLog.error("Notification was null");
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O_MR1){
                this.stopSelf();
            }
            return;
        }

        // The three-argument startForeground that takes a service type exists only from Android 10
        // (Q); CONNECTED_DEVICE is the type declared for this service.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            startForeground(GARSAVIO_NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
        }
        else {
            startForeground(GARSAVIO_NOTIFICATION_ID, notification);
        }
        isForeground = true;
    }
}
