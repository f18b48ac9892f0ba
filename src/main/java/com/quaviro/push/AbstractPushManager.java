package com.quaviro.push;

import android.content.Context;
import android.os.Build;

/**
 * A phone maker's push channel. init registers the device; the push id it gets is what the
 * message server sends notifications to while the app is not connected.
 */
public abstract class AbstractPushManager {
    protected String pushId;

    public interface PushManagerListener {
        void onInitSuccess();

        void onInitFail();
    }

    public abstract void init(Context context, PushManagerListener listener);

    /** The maker's name of the system, sent with the push id. */
    public abstract String getDeviceOs();

    public String getDeviceOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getPushId() {
        return pushId;
    }

    /** Whether the server is to push through this channel: only once a push id is known. */
    public boolean isPushNotification() {
        return pushId != null && pushId.length() > 0;
    }

    public void clearNotification() {
    }
}
