/*
 * Makes notification builders on a channel whose id and name are both the given name.
 */
package com.quaviro.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * Notification builders on a channel of the given name (made on first use where channels exist).
 */
public class NotificationUtil {

    public static NotificationCompat.Builder newNotificationCompatBuilder(Context context, String channelName) {
        // Channels exist from Android O on; older versions need none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Created once with low importance; an existing channel of that id is left as it is.
            if (manager.getNotificationChannel(channelName) == null)
                manager.createNotificationChannel(new NotificationChannel(channelName, channelName, NotificationManager.IMPORTANCE_LOW));
        }
        return new NotificationCompat.Builder(context, channelName);
    }
}
