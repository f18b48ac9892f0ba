package com.quaviro.sled.http;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.httpclient.RetrofitRequestClient;

/**
 * Holds the Retrofit proxy for the UAM configuration services in the static Instance; init
 * rebuilds it for the current UAM_API_URL.
 */
public class ConfigService {
    public static IConfigService Instance;

    public interface IConfigService {
    }

    public static void init() {
        Instance = RetrofitRequestClient.getInstance().createService(ATCompileUtil.UAM_API_URL, IConfigService.class);
    }
}
