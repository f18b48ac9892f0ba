package com.quaviro.sled.http;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.httpclient.RetrofitRequestClient;

/**
 * Holds the Retrofit proxy of the settings module's server (the user account server) in the
 * static Instance; init rebuilds it for the current UAM_API_URL, as the module does when the
 * server configuration changes.
 */
public class SettingService {
    public static ISettingService Instance;

    public interface ISettingService {
    }

    public static void init() {
        Instance = ATCompileUtil.UAM_API_URL == null ? null
                : RetrofitRequestClient.getInstance().createService(ATCompileUtil.UAM_API_URL, ISettingService.class);
    }
}
