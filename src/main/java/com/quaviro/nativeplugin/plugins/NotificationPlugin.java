/*
 * Posts and cancels local notifications from channel parameters. notify builds a
 * NotificationCompat notification, creating a notification channel on Android 8.0 and later. It
 * posts the notification under a caller-given or random id and returns that id, and cancel removes
 * a notification by that id. The NotificationManager is kept in a field so cancel and the delayed
 * auto-cancel task reuse the one that notify fetched.
 */
package com.quaviro.nativeplugin.plugins;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;

import androidx.core.app.NotificationCompat;

import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.utils.Util;

import java.util.Map;
import java.util.Random;

@NativePluginHandlerRegister(pluginName = NotificationPlugin.PLUGIN_CODE)
public class NotificationPlugin extends PluginHandlerAbstract {
    public static final String PLUGIN_CODE = "notification";

    /**
     * Set by notify and filled lazily by cancel; the delayed cancel Runnable reads it later.
     */
    private NotificationManager notificationManager = null;

    @NativeMethod
    public void notify(Map<String, Object> params, ICallbackContext callbackContext) {
        // Without an id, a random one in 0..9999 is used; the caller needs the returned id to
        // cancel it, and two notifies can draw the same id, so the later one replaces the earlier.
        int nId = Util.getMapValue(params, "id", new Random().nextInt(10000));
        final String contentTitle = (String) params.get("contentTitle");
        final String contentText = (String) params.get("contentText");
        final boolean cancelAuto = Util.getMapValue(params, "cancelAuto", false);
        // disappearTime must arrive as a Long; when it is absent it is 0, so with cancelAuto the
        // cancel runs as soon as the posted task is handled.
        final Long disappearTime = params.containsKey("disappearTime") ? (Long) params.get("disappearTime") : 0L;
        final String clickAction = (String) params.get("clickAction");
        final String clickActionParams = (String) params.get("clickActionParams");
        Integer smallIconDrawableId = Util.getMapValue(params, "smallIcon", getContext().getApplicationInfo().icon);
        // Channel id and channel name both default to the app's package name.
        String channelId = Util.getMapValue(params, "channelId", getContext().getPackageName());
        String channelName = Util.getMapValue(params, "channelName", getContext().getPackageName());

        notificationManager = (NotificationManager) (getContext().getSystemService(Context.NOTIFICATION_SERVICE));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext(), channelId);

        // 8.0 以上需要特殊处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created on every notify; the builder is bound to channelId both in
            // its constructor and through setChannelId.
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.canBypassDnd();//可否绕过，请勿打扰模式
            channel.canShowBadge();//桌标
            channel.enableLights(true);//闪光
            channel.enableVibration(true);//震动
            channel.setBypassDnd(true);//设置可以绕过请勿打扰模式
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);//锁屏时不显示
            channel.setLightColor(Color.RED);//LED灯
            channel.getAudioAttributes();//获取系统通知响铃声音
            channel.setVibrationPattern(new long[]{100, 200, 100});
            channel.shouldShowLights();
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
            builder.setChannelId(channelId);
        }

        builder.setContentTitle(contentTitle);
        builder.setTicker(contentTitle);
        builder.setWhen(System.currentTimeMillis());
        builder.setPriority(4);
        builder.setAutoCancel(cancelAuto);
        builder.setDefaults(Notification.DEFAULT_VIBRATE);
        builder.setContentText(contentText);
        builder.setSmallIcon(smallIconDrawableId);
        // Posting with the id of a notification that is still shown replaces it.
        notificationManager.notify(nId, builder.build());

        // With cancelAuto, the notification is cancelled on tap and also removed after
        // disappearTime milliseconds; for example, 3000 removes it three seconds after posting.
        if (cancelAuto) {
            final int cancelId = nId;
            // new Handler() binds to the calling thread's Looper, so that thread must have one,
            // and the delayed cancel runs there.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    notificationManager.cancel(cancelId);
                }
            }, disappearTime);
        }
        // The id is returned so the caller can later pass it to cancel.
        callbackContext.success(nId);
    }

    @NativeMethod
    public void cancel(Map<String, Object> params, ICallbackContext callbackContext) {
        // id is required; a missing value fails on unboxing, and execMethod reports the exception
        // as an error.
        int id = (int) params.get("id");
        // Reuses the manager stored by an earlier notify call, or fetches it if none was stored.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) (getContext().getSystemService(Context.NOTIFICATION_SERVICE));
        }
        notificationManager.cancel(id);
        callbackContext.success();
    }


}
