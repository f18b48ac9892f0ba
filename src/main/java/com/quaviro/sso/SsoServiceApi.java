package com.quaviro.sso;

import android.text.TextUtils;

/**
 * Points the SSO client at another SSO server, when the server config changes.
 */
public class SsoServiceApi {

    public static void changeSsoSetting(String ssoUri) {
        if (TextUtils.isEmpty(ssoUri))
            return;
        SsoConfig.Companion.getInstance().setBaseUrl(ssoUri);
    }
}
