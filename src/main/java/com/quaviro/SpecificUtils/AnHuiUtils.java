package com.quaviro.SpecificUtils;

import android.content.Intent;
import android.text.TextUtils;

import com.quaviro.sled.util.Method;

/**
 * The Anhui variant can be started by the police-id app with the officer's id as the login name
 * (extra "policeId"); the sign-in screen then fills it in.
 */
public class AnHuiUtils {
    public static final String EXTRA_POLICE_ID = "policeId";
    protected static String policeId;

    public static void getIntentData(Intent intent) {
        if (intent == null)
            return;
        String id = intent.getStringExtra(EXTRA_POLICE_ID);
        if (!TextUtils.isEmpty(id))
            policeId = id;
    }

    public static boolean isEnablePoliceId() {
        return !TextUtils.isEmpty(policeId);
    }

    public static void loadLoginName(Method.Action1<String> callback) {
        if (isEnablePoliceId() && callback != null)
            callback.invoke(policeId);
    }
}
