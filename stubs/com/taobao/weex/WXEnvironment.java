// Stand-in for the Weex SDK (com.taobao.weex; native core, not served here): plain, no rendering
// and no script engine; modules are registered and their methods called from Java.
package com.taobao.weex;

import android.app.Application;
import android.content.pm.ApplicationInfo;

public class WXEnvironment {
    public static Application sApplication;
    public static String sRemoteDebugProxyUrl = "";
    public static boolean sDebugServerConnectable = false;

    /** True when the app is built debuggable. */
    public static boolean isApkDebugable() {
        return sApplication != null && (sApplication.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
