package com.quaviro.sled.baidu;

import com.baidu.mapapi.SDKInitializer;
import com.quaviro.sled.BaseApplication;

/**
 * Initialises the Baidu map SDK once, before the first location or map use.
 */
public class BaiduInit {
    private static boolean inited;

    public static synchronized void checkBdSdkInit() {
        if (inited)
            return;
        SDKInitializer.initialize(BaseApplication.Instance);
        inited = true;
    }
}
