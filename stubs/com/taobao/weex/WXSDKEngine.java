// Stand-in for the Weex SDK (com.taobao.weex; native core, not served here): plain, no rendering
// and no script engine; modules are registered and their methods called from Java.
package com.taobao.weex;

import android.app.Application;

import com.taobao.weex.appfram.navigator.INavigator;
import com.taobao.weex.bridge.ModuleFactory;
import com.taobao.weex.bridge.TypeModuleFactory;
import com.taobao.weex.bridge.WXModuleManager;
import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.utils.WXLogUtils;

import java.util.HashMap;
import java.util.Map;

public class WXSDKEngine {
    private static final String TAG = "WXSDKEngine";
    private static final Map<String, Class<? extends WXComponent>> components = new HashMap<>();
    private static volatile boolean initialized;
    private static InitConfig config;
    private static INavigator navigator;

    public static void initialize(Application application, InitConfig config) {
        WXEnvironment.sApplication = application;
        WXSDKEngine.config = config;
        initialized = true;
    }

    public static boolean registerModule(String moduleName, Class<? extends WXModule> moduleClass) throws WXException {
        return registerModule(moduleName, new TypeModuleFactory<>(moduleClass), false);
    }

    /** global modules are shared by all instances; others are made once per instance. */
    public static boolean registerModule(String moduleName, ModuleFactory factory, boolean global) throws WXException {
        if (moduleName == null || factory == null) {
            throw new WXException("module name or factory is null");
        }
        WXModuleManager.registerModule(moduleName, factory, global);
        return true;
    }

    public static boolean registerComponent(String type, Class<? extends WXComponent> clazz) throws WXException {
        if (type == null || clazz == null) {
            throw new WXException("component type or class is null");
        }
        components.put(type, clazz);
        return true;
    }

    /** Restarts the script side, of which there is none here: only noted. */
    public static void reload() {
        WXLogUtils.d(TAG, "reload: no script engine in this build");
    }

    public static void setNavigator(INavigator navigator) {
        WXSDKEngine.navigator = navigator;
    }
}
