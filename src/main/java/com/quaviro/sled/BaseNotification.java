/*
 * Gives each notification its own number and posts or cancels it by that number. It also creates
 * notification channels on Android O and later. Subclasses supply the content in
 * createNotification, which is built once on the first notifyTo and reused after that. The static
 * helpers make builders bound to a named channel; the channel's id is its name, so repeated calls
 * reuse the same channel.
 */
package com.quaviro.sled;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public abstract class BaseNotification {
    protected Context context;
    protected NotificationManager notificationManager;
    protected int id;
    protected Notification notification;

    public BaseNotification(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each new instance takes the next value of the shared counter, so separate notifications
        // do not replace one another.
        id = NOTIFICATION_ID++;
    }

    public void notifyTo() {
        try {
            if (notification == null) {
                notification = createNotification();
            }
            // Posting again with the same id replaces the shown notification rather than adding a
            // second one.
            notificationManager.notify(id, notification);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public void cancel() {
        notificationManager.cancel(id);
    }

    protected abstract Notification createNotification();

    protected static int NOTIFICATION_ID = 1;
    protected static int NOTIFICATION_CHANNEL_ID = 1;

    public static NotificationCompat.Builder newNotificationCompatBuilder(){
        return newNotificationCompatBuilder("Normal", true);
    }

    /**
     * On O and later the builder is tied to the channel named channelName. Before O, no channel
     * exists and the builder has none.
     */
    public static NotificationCompat.Builder newNotificationCompatBuilder(String channelName, boolean sound){
        NotificationCompat.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NOTIFICATION_CHANNEL_ID++;
            NotificationChannel channel = createChannel(channelName, sound);
            builder = new NotificationCompat.Builder(BaseApplication.Instance, channel.getId());
        }
        else{
            builder = new NotificationCompat.Builder(BaseApplication.Instance);
        }
        return builder;
    }

    public static void initNormalChannel(){
        createChannel("Normal", true);
        createChannel("Message", false);
    }

    protected static NotificationChannel createChannel(String channelName, boolean sound) {
        NotificationChannel result = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) BaseApplication.Instance.getSystemService(Context.NOTIFICATION_SERVICE);

            // An existing channel is returned unchanged, so the sound flag only takes effect when
            // the channel is first created.
            result = notificationManager.getNotificationChannel(channelName);
            if(result == null) {
                result = new NotificationChannel(channelName, channelName, NotificationManager.IMPORTANCE_HIGH);
                if(!sound){
                    // Passing a null sound makes this channel's notifications silent.
                    result.setSound(null, null);
                }
                notificationManager.createNotificationChannel(result);
            }
        }
        return result;
    }
}
