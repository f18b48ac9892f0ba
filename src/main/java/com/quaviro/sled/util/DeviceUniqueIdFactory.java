/*
 * Works out the device id once per process and caches it in a static field. The first call also
 * stores it in private preferences, so later starts read the saved value instead of deriving it
 * again.
 */
package com.quaviro.sled.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import com.quaviro.sled.BaseApplication;

import java.util.UUID;

/**
 * The id the servers know this device by. It is made once from the Android id (a random id when
 * there is none) and kept, so it stays the same across starts.
 */
public class DeviceUniqueIdFactory {

    private static final String PREFERENCES_NAME = "device_unique_id";
    private static final String KEY_ID = "device_id";

    private static String deviceUniqueId;

    public static synchronized String generateDeviceUniqueId(Context context) {
        if (deviceUniqueId != null)
            return deviceUniqueId;
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String id = sp.getString(KEY_ID, null);
        if (StringUtil.isNullOrWhiteSpace(id)) {
            String androidId = getAndroidId(context);
            // The Android id is hashed into a name-based UUID, so the same Android id always gives
            // the same 32 hex characters. Without one a random UUID is used, and only the stored
            // copy keeps that id stable.
            id = StringUtil.isNullOrWhiteSpace(androidId)
                    ? UUID.randomUUID().toString().replace("-", "")
                    : UUID.nameUUIDFromBytes(androidId.getBytes()).toString().replace("-", "");
            sp.edit().putString(KEY_ID, id).apply();
        }
        deviceUniqueId = id;
        return id;
    }

    public static String getDeviceId(Context context) {
        return generateDeviceUniqueId(context);
    }

    public static String getAndroidId() {
        return getAndroidId(BaseApplication.Instance);
    }

    private static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Maker and model, e.g. "Google Pixel 7".
     */
    public static String getPhoneModel() {
        String model = Build.MODEL == null ? "" : Build.MODEL;
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        // A model that already begins with the maker's name, ignoring case, is returned alone. An
        // empty maker also matches here, so the model is returned without a leading space.
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase()))
            return model;
        return manufacturer + " " + model;
    }
}
