/*
 * Shows and cancels one ongoing notification for a call in progress. show takes its ticker and
 * text from the session type (15 gives the video string, anything else the voice string). Tapping
 * it sends an ACTION_RESTART_CALL_ACTIVITY broadcast through a PendingIntent. cancel removes it by
 * the same id.
 */
package com.quaviro.sled.call;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.BaseNotification;
import com.quaviro.sled.atcompile.BaseApplication;
import com.quaviro.sled.util.UITools;

public class ChatCallNotification {
    /**
     * Created lazily by getInstance, with no synchronization.
     */
    private static ChatCallNotification instance;
    /**
     * NTY_ID is the id used by both show and cancel, so calling show again replaces the earlier
     * notification.
     */
    public static int NTY_ID = 99998981, NTY_ID2 = 99998982;

    public static ChatCallNotification getInstance(){
        if(instance == null)
            instance = new ChatCallNotification();
        return instance;
    }

    public void show(RealTimeChatSessionAbstract realTimeChatSessionAbstract){
        Context context = BaseApplication.Instance;
        Intent targetIntent = new Intent(ChatCallContract.ACTION_RESTART_CALL_ACTIVITY);
        // Request code 0 and flags 0, so repeated calls resolve to the same broadcast
        // PendingIntent.
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0, targetIntent, 0);

        String tickerText = "";
        if(realTimeChatSessionAbstract.getType() == 15){
            tickerText = UITools.getString("video_meeting");

        }else{
            tickerText = UITools.getString("voice_meeting");
        }

        Notification n = BaseNotification.newNotificationCompatBuilder()
                .setTicker(tickerText)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(UITools.getString("in_the_call_click_continue"))
                .setContentText(tickerText)
                .setContentIntent(contentIntent)
                .build();
        // The no-clear and ongoing flags keep the notification through "clear all" until cancel
        // removes it.
        n.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
        NotificationManager nm = (NotificationManager) context
                .getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(NTY_ID, n);
    }

    public void cancel(Context context){
        NotificationManager nm = (NotificationManager) context
                .getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(NTY_ID);
    }
}
