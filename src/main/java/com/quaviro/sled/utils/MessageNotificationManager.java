/*
 * Posts one status bar notification per conversation, using the talkWithId as tag and the shared
 * NOTIFY_ID. shownTalkWithIds records each conversation shown together with its category, so
 * cancelNotification can clear either one conversation or every conversation in a category.
 * Notifications for failed sends use a prefixed tag, so they sit beside the received-message
 * notification of the same conversation. Sound and vibration follow once a batch has been posted.
 */
package com.quaviro.sled.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Vibrator;
import android.text.TextUtils;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.tcp.link.ChatConversationManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Status-bar notifications for received messages, one per conversation (tagged with its
 * talkWithId), plus the notify sound and vibration the settings allow.
 */
public class MessageNotificationManager {
    /**
     * The same id names the channel created on O and later and the channel given to the builder.
     */
    public static final String CHANNEL_ID = "message";
    /**
     * The system tells notifications apart by tag plus id, so this prefix keeps a send failure
     * from replacing the conversation's received-message notification.
     */
    protected static final String TAG_SEND_FAIL = "send_fail:";
    protected static final int NOTIFY_ID = 1;

    /** talkWithId -> category id of the conversations with a notification showing. */
    protected final Map<String, String> shownTalkWithIds = new HashMap<String, String>();

    protected static Context getContext() {
        return BaseApplication.Instance;
    }

    protected static NotificationManager getNotificationManager() {
        NotificationManager manager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created only when it is missing, with the app label as its name and high
        // importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getContext().getApplicationInfo().loadLabel(getContext().getPackageManager()),
                    NotificationManager.IMPORTANCE_HIGH));
        }
        return manager;
    }

    /**
     * One notification per conversation with the newest message. A ring level above 0 (or an
     * important account) always sounds; otherwise sound and vibration follow the settings.
     */
    public synchronized void pushNotification(Map<String, DMessageModel> notifyMessageList, int ringLevel) {
        NotificationManager manager = getNotificationManager();
        for (Map.Entry<String, DMessageModel> entry : notifyMessageList.entrySet()) {
            DMessageModel msg = entry.getValue();
            DChatConversationModel conversation = ChatConversationManager.getInstance().find(msg.getTalkWithId());
            // A conversation that cannot be found counts as 0 unread, so its text gets no count
            // prefix.
            int unread = conversation == null ? 0 : conversation.getUnreadCount();
            String text = TextUtils.isEmpty(msg.getKeyword()) ? msg.getContent() : msg.getKeyword();
            // With 3 unread, "hello" is shown as "[3] hello". With 1 unread, the text stays as it
            // is.
            if (unread > 1)
                text = "[" + unread + "] " + text;
            Notification notification = buildNotification(msg.getTalkWithName(), text,
                    makeChatPendingIntent(msg), msg.getSendTime() == null ? System.currentTimeMillis() : msg.getSendTime().getTime());
            // The same tag and id replace the conversation's earlier notification, so only the
            // newest message shows.
            manager.notify(msg.getTalkWithId(), NOTIFY_ID, notification);
            // The category is null when the conversation is unknown, so only its own id can cancel
            // it.
            shownTalkWithIds.put(msg.getTalkWithId(), conversation == null ? null : conversation.getCategoryId());
        }
        // Sound plays once per call after the loop, even when the map is empty.
        if (ringLevel > 0 || ModuleApiManager.getSettingApi().getSoundState(getContext()))
            playMedia();
        // A ring level above 0 forces vibration; otherwise the vibrate setting decides.
        vibrate(ringLevel > 0);
    }

    /** A message this user sent could not be delivered. */
    public synchronized void pushSendFailNotification(DMessageModel msg) {
        String text = TextUtils.isEmpty(msg.getKeyword()) ? msg.getContent() : msg.getKeyword();
        // Send failures are not recorded in shownTalkWithIds.
        Notification notification = buildNotification(msg.getTalkWithName(), "! " + text,
                makeChatPendingIntent(msg), System.currentTimeMillis());
        getNotificationManager().notify(TAG_SEND_FAIL + msg.getTalkWithId(), NOTIFY_ID, notification);
    }

    public synchronized void cancelNotification() {
        // cancelAll also removes the send-failure notifications.
        getNotificationManager().cancelAll();
        shownTalkWithIds.clear();
    }

    /** Cancels the notifications of one conversation, or of every conversation in a category. */
    public synchronized void cancelNotification(String chatIdOrCategoryId) {
        NotificationManager manager = getNotificationManager();
        // The loop runs over a copy because entries are removed from shownTalkWithIds inside it.
        for (Map.Entry<String, String> entry : new HashMap<String, String>(shownTalkWithIds).entrySet()) {
            // A category id matches every conversation stored under it: "c1" cancels both
            // conversations recorded with category "c1".
            if (TextUtils.equals(entry.getKey(), chatIdOrCategoryId) || TextUtils.equals(entry.getValue(), chatIdOrCategoryId)) {
                manager.cancel(entry.getKey(), NOTIFY_ID);
                manager.cancel(TAG_SEND_FAIL + entry.getKey(), NOTIFY_ID);
                shownTalkWithIds.remove(entry.getKey());
            }
        }
        // Cancelling by the argument itself also covers notifications that were never recorded in
        // the map, such as send failures.
        manager.cancel(chatIdOrCategoryId, NOTIFY_ID);
        manager.cancel(TAG_SEND_FAIL + chatIdOrCategoryId, NOTIFY_ID);
    }

    protected PendingIntent makeChatPendingIntent(DMessageModel msg) {
        Intent intent = ModuleApiManager.getMsgCenterApi().makeChatIntent(getContext(), msg.getTalkWithCompany(),
                msg.getTalkWithId(), msg.getTalkWithName(), msg.getTalkWithType());
        // NEW_TASK is needed because the activity is started from the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The talkWithId hash gives each conversation its own PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes its extras. A null id uses request code 0.
        return PendingIntent.getActivity(getContext(), msg.getTalkWithId() == null ? 0 : msg.getTalkWithId().hashCode(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    protected Notification buildNotification(String title, String text, PendingIntent contentIntent, long when) {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(getContext(), CHANNEL_ID)
                : new Notification.Builder(getContext());
        // With auto cancel, the notification is removed when the user taps it.
        return builder.setSmallIcon(getContext().getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setWhen(when)
                .setShowWhen(true)
                .setAutoCancel(true)
                .build();
    }

    /** Plays the default notification sound. */
    public static void playMedia() {
        try {
            // Plays the default notification sound. A null ringtone is skipped, and any failure is
            // only printed.
            Ringtone ringtone = RingtoneManager.getRingtone(getContext(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            if (ringtone != null)
                ringtone.play();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /** Vibrates when forced or when the vibrate setting is on. */
    public static void vibrate(boolean force) {
        if (!force && !ModuleApiManager.getSettingApi().getVibrateState(getContext()))
            return;
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // The pattern waits 0 ms, vibrates 200 ms, pauses 100 ms and vibrates 200 ms; -1 means it
        // does not repeat.
        if (vibrator != null && vibrator.hasVibrator())
            vibrator.vibrate(new long[]{0, 200, 100, 200}, -1);
    }
}
