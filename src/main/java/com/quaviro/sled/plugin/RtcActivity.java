/*
 * Hosts the call screen in a fragment activity that can show over the lock screen, dismiss the
 * keyguard, turn the display on and keep it on. onResume and onPause update BaseActivity's
 * active-activity count and forward the same events to ChatRtcApiImpl.activityLifecycleCallbacks.
 */
package com.quaviro.sled.plugin;

import android.os.Bundle;
import android.view.WindowManager;

import chat.rtc.ChatRtcApiImpl;

import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.activity.NormalFragmentActivity;

public class RtcActivity extends NormalFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initTintStatusBar(0xFF233A54);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This increment pairs with the decrement in onPause, so this screen adds one to the count
        // only while it is resumed.
        BaseActivity.increaseActiveActivityNumber();
        ChatRtcApiImpl.activityLifecycleCallbacks.onActivityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaseActivity.reduceActiveActivityNumber();
        ChatRtcApiImpl.activityLifecycleCallbacks.onActivityPaused(this);
    }
}
