// Stand-in for the Weex SDK (com.taobao.weex; native core, not served here): plain, no rendering
// and no script engine; modules are registered and their methods called from Java.
package com.taobao.weex.bridge;

import com.alibaba.fastjson.JSONArray;
import com.taobao.weex.utils.WXLogUtils;

public class WXBridgeManager {
    private static final String TAG = "WXBridgeManager";
    private static final WXBridgeManager instance = new WXBridgeManager();
    private boolean useSingleProcess;

    public static WXBridgeManager getInstance() {
        return instance;
    }

    public void setUseSingleProcess(boolean flag) {
        useSingleProcess = flag;
    }

    /** A page's call of a module method: it reaches the module registered under that name. */
    public Object callModuleMethod(String instanceId, String moduleStr, String methodStr, JSONArray args) {
        return WXModuleManager.callModuleMethod(instanceId, moduleStr, methodStr, args);
    }

    /** A module's answer to a page function; with no script engine it is only logged. */
    public void callbackJavascript(String instanceId, String callbackId, Object data, boolean keepAlive) {
        WXLogUtils.d(TAG, "callback " + callbackId + " of instance " + instanceId + ": " + data + (keepAlive ? " (kept)" : ""));
    }
}
