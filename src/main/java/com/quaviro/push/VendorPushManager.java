package com.quaviro.push;

import android.content.Context;
import android.util.Log;

/**
 * A maker's channel whose push service is reached through the maker's SDK. Without that service
 * on the device (as here), registration fails and the app keeps its own connection.
 */
public abstract class VendorPushManager extends AbstractPushManager {

    @Override
    public void init(Context context, PushManagerListener listener) {
        Log.w("PushManager", getDeviceOs() + " push service is not available on this device");
        if (listener != null)
            listener.onInitFail();
    }
}
