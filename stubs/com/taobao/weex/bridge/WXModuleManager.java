// Stand-in for the Weex SDK (com.taobao.weex; native core, not served here): plain, no rendering
// and no script engine; modules are registered and their methods called from Java.
package com.taobao.weex.bridge;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.Destroyable;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.utils.WXLogUtils;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Keeps the registered module factories and each instance's modules, and runs module methods. */
public class WXModuleManager {
    private static final String TAG = "WXModuleManager";
    private static final Map<String, ModuleFactory> factories = new ConcurrentHashMap<>();
    private static final Map<String, Boolean> globalFlags = new ConcurrentHashMap<>();
    private static final Map<String, WXModule> globalModules = new ConcurrentHashMap<>();
    private static final Map<String, WXSDKInstance> instances = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, WXModule>> instanceModules = new ConcurrentHashMap<>();

    public static void registerModule(String moduleName, ModuleFactory factory, boolean global) {
        factories.put(moduleName, factory);
        globalFlags.put(moduleName, global);
        globalModules.remove(moduleName);
    }

    public static boolean containsModule(String moduleName) {
        return factories.containsKey(moduleName);
    }

    public static void registerInstance(WXSDKInstance instance) {
        instances.put(instance.getInstanceId(), instance);
    }

    /**
     * Finds (or makes) the instance's module and calls the method with the page's arguments, each
     * turned into the parameter's type; a string where a JSCallback is wanted is a callback id.
     * A uiThread method called off the main thread runs later on it and answers null.
     */
    public static Object callModuleMethod(final String instanceId, String moduleStr, String methodStr, JSONArray args) {
        ModuleFactory factory = factories.get(moduleStr);
        if (factory == null) {
            WXLogUtils.d(TAG, "module " + moduleStr + " not registered");
            return null;
        }
        try {
            final WXModule module = findModule(instanceId, moduleStr, factory);
            final Invoker invoker = factory.getMethodInvoker(methodStr);
            if (invoker == null) {
                WXLogUtils.d(TAG, "method " + methodStr + " not found in module " + moduleStr);
                return null;
            }
            Type[] paramTypes = invoker.getParameterTypes();
            final Object[] params = new Object[paramTypes.length];
            for (int i = 0; i < paramTypes.length; i++) {
                Object value = args != null && i < args.size() ? args.get(i) : null;
                params[i] = toParam(instanceId, value, paramTypes[i]);
            }
            if (invoker.isRunOnUIThread() && Looper.myLooper() != Looper.getMainLooper()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            invoker.invoke(module, params);
                        } catch (Exception e) {
                            WXLogUtils.e("callModuleMethod " + moduleStr + "." + methodStr, e);
                        }
                    }
                });
                return null;
            }
            return invoker.invoke(module, params);
        } catch (Exception e) {
            WXLogUtils.e("callModuleMethod " + moduleStr + "." + methodStr, e);
            return null;
        }
    }

    private static WXModule findModule(String instanceId, String moduleStr, ModuleFactory factory) throws InstantiationException, IllegalAccessException {
        WXSDKInstance instance = instances.get(instanceId);
        WXModule module;
        if (Boolean.TRUE.equals(globalFlags.get(moduleStr))) {
            module = globalModules.get(moduleStr);
            if (module == null) {
                module = factory.buildInstance();
                globalModules.put(moduleStr, module);
            }
        } else {
            Map<String, WXModule> modules = instanceModules.get(instanceId);
            if (modules == null) {
                modules = new ConcurrentHashMap<>();
                instanceModules.put(instanceId, modules);
            }
            module = modules.get(moduleStr);
            if (module == null) {
                module = factory.buildInstance();
                modules.put(moduleStr, module);
            }
        }
        module.mWXSDKInstance = instance;
        return module;
    }

    private static Object toParam(String instanceId, Object value, Type type) {
        if (type == JSCallback.class) {
            if (value == null || value instanceof JSCallback) {
                return value;
            }
            return new SimpleJSCallback(instanceId, value.toString());
        }
        if (value == null || (type instanceof Class && ((Class<?>) type).isInstance(value))) {
            return value;
        }
        return TypeUtils.cast(value, type, ParserConfig.getGlobalInstance());
    }

    public static void onActivityResult(String instanceId, int requestCode, int resultCode, Intent data) {
        Map<String, WXModule> modules = instanceModules.get(instanceId);
        if (modules != null) {
            for (WXModule module : modules.values()) {
                module.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public static void onActivityCreate(String instanceId) {
        Map<String, WXModule> modules = instanceModules.get(instanceId);
        if (modules != null) {
            for (WXModule module : modules.values()) {
                module.onActivityCreate();
            }
        }
    }

    /** The instance's modules go; each hears onActivityDestroy, a Destroyable one is destroyed too. */
    public static void destroyInstanceModules(String instanceId) {
        Map<String, WXModule> modules = instanceModules.remove(instanceId);
        instances.remove(instanceId);
        if (modules != null) {
            for (WXModule module : modules.values()) {
                module.onActivityDestroy();
                if (module instanceof Destroyable) {
                    ((Destroyable) module).destroy();
                }
            }
        }
    }
}
