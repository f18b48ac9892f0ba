/*
 * Keeps switches that share a key in step. sendValueChangedBroadcast posts a local broadcast
 * carrying a key and a boolean, and each SwitchItemView that is attached to a window sets its
 * checked state when that key equals its own. The receiver is registered on attach and
 * unregistered on detach, so detached switches ignore changes. A switch whose key was never set
 * ignores every broadcast.
 */
package com.quaviro.sled.view.extend.itemview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.widget.Switch;

import com.quaviro.sled.BaseApplication;

/**
 * 开关项。开关值在别处改变时（sendValueChangedBroadcast，按key），显示中的同key开关随之更新。
 */
public class SwitchItemView extends Switch {
    public static final String ACTION_VALUE_CHANGED = "com.quaviro.sled.view.extend.itemview.SwitchItemView.VALUE_CHANGED";

    public static void sendValueChangedBroadcast(String key, boolean value) {
        Intent intent = new Intent(ACTION_VALUE_CHANGED);
        intent.putExtra("key", key);
        intent.putExtra("value", value);
        BaseApplication.Instance.sendLocalBroadcast(intent);
    }

    protected String key;

    protected final BroadcastReceiver valueChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without a "key" extra gives null, which never equals the key, so it is
            // ignored.
            if (key != null && key.equals(intent.getStringExtra("key"))) {
                // Falling back to isChecked() leaves the state unchanged when the broadcast has no
                // "value" extra.
                setChecked(intent.getBooleanExtra("value", isChecked()));
            }
        }
    };

    public SwitchItemView(Context context) {
        super(context);
    }

    public SwitchItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        BaseApplication.Instance.registerLocalBroadcastReceiver(valueChangedReceiver, new IntentFilter(ACTION_VALUE_CHANGED));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Each attach registers the receiver again, so it must be unregistered on every detach to
        // keep one registration at a time.
        BaseApplication.Instance.unregisterLocalBroadcastReceiver(valueChangedReceiver);
        super.onDetachedFromWindow();
    }
}
