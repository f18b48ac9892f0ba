package com.quaviro.push;

import android.content.Intent;

/**
 * The push entry of the app: the listener the app gives is told when the user opens a pushed
 * notification.
 */
public class PushSdk {
    protected static Listener listener;

    public interface Listener {
        void onPushClick(ReceivePushParams params);
    }

    public static void init(Listener listener) {
        PushSdk.listener = listener;
    }

    /**
     * Called by the channel that received the click, with the notification's intent.
     */
    public static void notifyPushClick(Intent intent) {
        if (listener != null)
            listener.onPushClick(ReceivePushParams.fromIntent(intent));
    }
}
