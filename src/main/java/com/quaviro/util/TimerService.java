/*
 * Base class for started services that run in the foreground with an ongoing notification.
 * Subclasses supply the channel name, the title and whether to hold a partial wake lock. onCreate
 * can take the wake lock and register a receiver for ACTION_TIME_TICK. Each start command posts
 * the notification through startForeground. exitService, which onDestroy calls, undoes all of this
 * and stops the service.
 */
package com.quaviro.util;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import com.quaviro.utils.NotificationUtil;
import com.quaviro.utils.UtilsSdk;

/**
 * 计时器service
 *
 */
public abstract class TimerService extends Service {
    /**
     * The receiver does nothing. It is registered only while the wake lock is held, so the service
     * also listens for the per-minute time tick.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };
    private PowerManager.WakeLock wakeLock = null;

    @Override
    public void onCreate() {
        super.onCreate();
        if(isWakeLock()) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            // Every subclass uses the base class name as the tag.
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TimerService.class.getName());
            // acquire has no timeout, so the lock stays held until exitService releases it.
            wakeLock.acquire();

            IntentFilter timeIntent = new IntentFilter();
            timeIntent.addAction(Intent.ACTION_TIME_TICK);
            registerReceiver(receiver, timeIntent);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only runs when started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The start id becomes the notification id, so each start calls startForeground again with
        // that start's id.
        showNotification(intent, startId);
        // With START_NOT_STICKY the system does not recreate the service after killing it.
        return Service.START_NOT_STICKY;
    }

    protected void showNotification(Intent intent, int startId){
        try {
            // The small icon is the application icon of the app held in UtilsSdk.
            PackageInfo packageInfo = UtilsSdk.application.getPackageManager()
                    .getPackageInfo(UtilsSdk.application.getPackageName(), 0);

            NotificationCompat.Builder builder = NotificationUtil.newNotificationCompatBuilder(this, notificationChannelName());
            builder.setOngoing(true);
            builder.setShowWhen(false);
            builder.setSmallIcon(packageInfo.applicationInfo.icon);
            builder.setContentTitle(notificationTitle());
            Notification notification = builder.build();
            startForeground(startId, notification);
        }catch (Throwable e){
            // Any failure is only printed, and the service keeps running without being in the
            // foreground.
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Cleanup runs before super.onDestroy.
        exitService();
        super.onDestroy();
    }

    public void exitService() {
        stopForeground(true);
        // The null check and the reset mean the lock is released once, however many times
        // exitService is called.
        if(wakeLock != null){
            wakeLock.release();
            wakeLock = null;
        }
        try {
            // When isWakeLock was false the receiver was never registered, so the exception
            // unregisterReceiver throws is swallowed.
            unregisterReceiver(receiver);
        }catch (Throwable e){
        }
        stopSelf();
    }

    public abstract String notificationChannelName();
    public abstract String notificationTitle();
    public abstract boolean isWakeLock();
}
