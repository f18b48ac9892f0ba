package com.quaviro.sled.contact;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.util.LogPrint;

/**
 * Shows who is calling when an incoming number belongs to a stored contact: a small window over
 * the call screen with the contact's name and department, removed when the call is answered or
 * ends, or when the app comes to the front.
 */
public class ContactPhoneStateListener extends PhoneStateListener {
    private static final String TAG = "ContactPhoneStateListener";
    private static ContactPhoneStateListener instance;

    protected TextView callerView;
    protected boolean started;

    public static synchronized ContactPhoneStateListener getInstance() {
        if (instance == null)
            instance = new ContactPhoneStateListener();
        return instance;
    }

    /** Starts listening to the phone's call state; without the phone permission it stays off. */
    public void start() {
        if (started)
            return;
        TelephonyManager telephonyManager = (TelephonyManager) BaseApplication.Instance.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null)
            return;
        try {
            telephonyManager.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
            started = true;
        } catch (SecurityException e) {
            LogPrint.debug(TAG, "no phone state permission: " + e);
        }
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        if (state == TelephonyManager.CALL_STATE_RINGING && !TextUtils.isEmpty(phoneNumber)) {
            DUserModel user = DUserModel.getByMobile(phoneNumber);
            if (user != null)
                show(user);
        } else {
            hide();
        }
    }

    /** Puts the caller's name and department over the screen when the app may draw there. */
    protected void show(DUserModel user) {
        Context context = BaseApplication.Instance;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context))
            return;
        hide();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP;
        TextView view = new TextView(context);
        view.setBackgroundColor(0xCC000000);
        view.setTextColor(0xFFFFFFFF);
        view.setPadding(40, 30, 40, 30);
        view.setText(TextUtils.isEmpty(user.getOrgName()) ? user.getName() : user.getName() + "\n" + user.getOrgName());
        windowManager.addView(view, params);
        callerView = view;
    }

    /** Removes the caller window, if one is shown. */
    public void hide() {
        if (callerView == null)
            return;
        WindowManager windowManager = (WindowManager) BaseApplication.Instance.getSystemService(Context.WINDOW_SERVICE);
        try {
            windowManager.removeView(callerView);
        } catch (IllegalArgumentException ignored) {
        }
        callerView = null;
    }
}
