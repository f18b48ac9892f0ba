/*
 * Builds the error payload map for plugins, pairing a numeric code with an optional message.
 */
package com.quaviro.nativeplugin.plugins;

import android.text.TextUtils;

import java.util.HashMap;

public class PluginContract {

    public static final int ERROR_CODE_ILLEGAL_ARGUMENT = 10001;

    public static HashMap createError(int errorCode, String errorMsg) {
        HashMap errorData = new HashMap();
        errorData.put("errorCode", errorCode);
        // A null or empty message is left out; for example, createError(10001, null) gives only
        // {errorCode=10001}.
        if (!TextUtils.isEmpty(errorMsg))
            errorData.put("errorMsg", errorMsg);
        return errorData;
    }
}
