/*
 * Registers a wrapper callback that passes the auth result on to the caller's callback, skipping
 * it when null, and then starts the bridge activity.
 */
package com.quaviro.wiiauthbridge;

import android.content.Context;
import android.content.Intent;

public class WiiAuthBridgeClient {


    public static void launchAuth(Context context, WiiAuthCallback callback) {
        WiiAuthBridgeActivity.Companion.addCallback(new WiiAuthCallback() {
            @Override
            public void onResult(WiiAuthResult result) {
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });

        Intent intent = new Intent(context, WiiAuthBridgeActivity.class);
        // NEW_TASK lets a non-Activity context, such as an application context, start the
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
