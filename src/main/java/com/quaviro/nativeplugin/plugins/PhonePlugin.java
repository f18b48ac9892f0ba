/*
 * Bridges phone features: opening the SMS composer, placing a call once CALL_PHONE is granted,
 * checking and requesting exemption from battery optimizations, and holding a wake lock. The
 * plugin keeps at most one WakeLock in its field. acquireWakeLock replaces any lock already held,
 * and releaseWakeLock and destroy release the lock and clear the field.
 */
package com.quaviro.nativeplugin.plugins;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.quaviro.aspects.PermissionAnnotation;
import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.utils.MapUtil;
import com.quaviro.utils.permissions.PermissionDetector;

import java.util.Map;

@NativePluginHandlerRegister(pluginName = PhonePlugin.PLUGIN_CODE)
public class PhonePlugin extends PluginHandlerAbstract {

    public static final String PLUGIN_CODE = "phone";

    /**
     * null means no lock is held.
     */
    private PowerManager.WakeLock wakeLock;

    @Override
    public void destroy() {
        // Releasing here keeps the lock from outliving the plugin.
        super.destroy();
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    @NativeMethod
    public void sendMessage(Map<String, Object> params, ICallbackContext callbackContext) {
        final String phoneNum = (String) params.get("phoneNum");
        final String content = (String) params.get("content");
        if (TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(content)) {
            callbackContext.error("phoneNum and content require!");
            return;
        }
        // Opens the messaging app with the number and body filled in; success means the activity
        // was started, not that a message was sent.
        Uri smsToUri = Uri.parse("smsto:" + phoneNum);
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", content);
        // getActivity casts the channel context, so this needs the channel to be hosted by an
        // Activity.
        getActivity().startActivity(intent);
        callbackContext.success();
    }

    @PermissionAnnotation(permissions = Manifest.permission.CALL_PHONE)
    @NativeMethod
    public void call(Map<String, Object> params, ICallbackContext callbackContext) {
        // The number is read and checked only after the permission request succeeds; a denied
        // permission goes to the fail callback with its message.
        new PermissionDetector(getActivity())
                .setSuccessCallback(() -> {
                    final String phoneNum = (String) params.get("phoneNum");
                    if (TextUtils.isEmpty(phoneNum)) {
                        callbackContext.error("phoneNum require!");
                        return;
                    }
                    // ACTION_CALL places the call directly rather than opening the dialer, which
                    // is why CALL_PHONE is requested first.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
                    getActivity().startActivity(intent);
                    callbackContext.success();
                })
                .setFailCallback(msg -> {
                    callbackContext.error(msg);
                })
                .requestEach(Manifest.permission.CALL_PHONE);
    }

    @NativeMethod
    public void isIgnoringBatteryOptimizations(Map<String, Object> params, ICallbackContext callbackContext) {
        // Battery-optimization APIs exist from Android 6.0 (M); older devices get an
        // unsupported-device error.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager powerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
            boolean hasIgnored = powerManager.isIgnoringBatteryOptimizations(getContext().getPackageName());
            callbackContext.success(hasIgnored);
        } else {
            callbackContext.error("该设备不支持");
        }
    }

    @NativeMethod
    public void settingIgnoringBatteryOptimizations(Map<String, Object> params, ICallbackContext callbackContext) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Opens the system prompt asking the user to exempt this package; success means the
            // prompt was opened, not that the user agreed.
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + getContext().getPackageName()));
            getContext().startActivity(intent);
            callbackContext.success();
        } else {
            callbackContext.error("该设备不支持");
        }
    }

    @NativeMethod
    public void acquireWakeLock(Map<String, Object> params, ICallbackContext callbackContext) {
        // Releasing the previous lock first keeps repeated acquire calls from stacking locks.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
        // levelAndFlags defaults to PARTIAL_WAKE_LOCK, which keeps the CPU running but lets the
        // screen turn off; any given value goes straight to newWakeLock.
        int levelAndFlags = (int) MapUtil.getOrDefault(params, "levelAndFlags", PowerManager.PARTIAL_WAKE_LOCK);
        PowerManager pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(levelAndFlags, "PhonePlugin");
        // acquire with no timeout holds the lock until releaseWakeLock or destroy.
        wakeLock.acquire();
        callbackContext.success();
    }

    @NativeMethod
    public void releaseWakeLock(Map<String, Object> params, ICallbackContext callbackContext) {
        // Releasing when no lock is held throws, and execMethod reports it as an error.
        if (wakeLock == null)
            throw new RuntimeException("wakeLock is null!");
        wakeLock.release();
        wakeLock = null;
        callbackContext.success();
    }

}
