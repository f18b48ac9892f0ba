/*
 * Routes plugin requests from one channel to cached plugin handlers. actionPluginObj dispatches on
 * opt to require, exec, snapshot or invokeMethodObj. Handlers are found in the manager's own cache
 * first, then built from a static builder map shared by every manager, then asked from the static
 * interceptor. Classes enter the builder map by explicit registration or by scanning annotated
 * IPluginHandler services. destroy forwards to every handler cached in this manager.
 */
package com.quaviro.nativeplugin.plugins;

import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.nativeplugin.channel.INativePluginChannel;
import com.quaviro.nativeplugin.methodobj.IMethodObj;
import com.quaviro.nativeplugin.methodobj.MethodObjManager;
import com.google.auto.service.ServiceClassLoader;
import com.google.common.base.Function;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 *NativePluginManager
 */
public class NativePluginManager implements INativePluginManager {

    /**
     * Maps a plugin code to a factory that builds a handler. The manager argument supplies the
     * channel to inject.
     */
    static Map<String, Function<NativePluginManager, ? extends IPluginHandler>> registPluginHandlerBuilderMap = new HashMap<>();
    /**
     * Maps a plugin code to its handler class. It is the table checked by
     * registPluginHandlerClsIfNotExists.
     */
    static Map<String, Class<? extends IPluginHandler>> registPluginHandlerClsMap = new HashMap<>();

    public NativePluginManager(INativePluginChannel nativeFlowControl) {
        this.nativePluginChannel = nativeFlowControl;
    }

    /**
     * Per-manager cache, so each plugin code gets at most one handler per channel and later calls
     * reuse it.
     */
    protected Map<String, IPluginHandler> pluginHandlerMap = new HashMap<>();
    /**
     * Static and shared by all managers. While it is null, lookups rely on the builder map alone
     * and snapshot does nothing.
     */
    public static IPluginInterceptor pluginInterceptor;
    protected INativePluginChannel nativePluginChannel;


    @Override
    public void actionPluginObj(String opt, Map<String, Object> pluginObj, ICallbackContext callbackContext) throws Throwable {
        // Read for every opt, although only require, exec and snapshot use it.
        String pluginCode = (String) pluginObj.get("code");
        switch (opt) {
            case "require":
                String versionCode = (String) pluginObj.get("versionCode");
                requirePlugin(pluginCode, versionCode, callbackContext);
                break;
            case "exec":
                String action = (String) pluginObj.get("action");
                Object params = pluginObj.get("params");
                execPlugin(pluginCode, action, params, callbackContext);
                break;
            case "snapshot":
                String engineString = (String) pluginObj.get("engine");
                // Enum.valueOf throws IllegalArgumentException for an unknown engine name and
                // NullPointerException for a missing one.
                EntryInfo.Engine engine = EntryInfo.Engine.valueOf(engineString);
                String snapshotUrl = (String) pluginObj.get("snapshotUrl");
                if (pluginInterceptor != null) {
                    // Dropping the cached handler makes the next require or exec build a fresh
                    // one.
                    pluginHandlerMap.remove(pluginCode);
                    pluginInterceptor.snapshotPlugin(nativePluginChannel, pluginCode, engine, snapshotUrl, callbackContext);
                }
                break;
            case "invokeMethodObj":
                String methodId = (String) pluginObj.get("methodId");
                Object methodParams = pluginObj.get("methodParams");
                // An unknown methodId is skipped, and no callback is answered on this path.
                IMethodObj methodObj = MethodObjManager.getInstance().get(methodId);
                if (methodObj != null) {
                    methodObj.invokeMethod(methodParams);
                }
                break;
            default:
                callbackContext.error("unknow plugin action,require or exec?");
        }
    }

    @Override
    public IPluginHandler requirePlugin(String pluginCode, String versionCode, ICallbackContext callbackContext) throws Throwable {
        // Lookup order: cache, registered builder plus interceptor.getPluginHandler, then
        // interceptor.requirePlugin with the version code. Only a non-null handler is cached, so a
        // failed require is retried in full next time.
        IPluginHandler pluginHandler = pluginHandlerMap.get(pluginCode);
        if (pluginHandler == null) {
            pluginHandler = tryRequirePluginByRegistMap(pluginCode);
            if (pluginHandler == null && pluginInterceptor != null) {
                pluginHandler = pluginInterceptor.requirePlugin(nativePluginChannel, pluginCode, versionCode);
            }

            if (pluginHandler != null) pluginHandlerMap.put(pluginCode, pluginHandler);
        }
        if (pluginHandler != null) {
            callbackContext.success();
        } else {
            callbackContext.error("plugin not regist!");
        }
        return pluginHandler;
    }

    /**
     * Builds or obtains a handler without caching it; callers store the result themselves.
     */
    public IPluginHandler tryRequirePluginByRegistMap(String pluginCode) throws Throwable {
        Function<NativePluginManager, ? extends IPluginHandler> function = registPluginHandlerBuilderMap.get(pluginCode);
        IPluginHandler pluginHandler = null;
        if (function != null) {
            pluginHandler = function.apply(this);
        }
        if (pluginHandler == null && pluginInterceptor != null) {
            pluginHandler = pluginInterceptor.getPluginHandler(nativePluginChannel, pluginCode);
        }
        return pluginHandler;
    }

    @Override
    public void execPlugin(String pluginCode, String action, Object params, ICallbackContext callbackContext) throws Throwable {
        // Unlike requirePlugin, this path never calls interceptor.requirePlugin, and it signals a
        // missing plugin by throwing instead of answering the callback.
        IPluginHandler pluginHandler = pluginHandlerMap.get(pluginCode);
        if (pluginHandler == null) {
            pluginHandler = tryRequirePluginByRegistMap(pluginCode);
            if (pluginHandler == null) {
                throw new RuntimeException(String.format("plugin (%s) not be require!", pluginCode));
            } else {
                pluginHandlerMap.put(pluginCode, pluginHandler);
            }
        }
        pluginHandler.exec(action, params, callbackContext);
    }

    public static void registerPluginHandlerWithAnnotation() {
        // Iterates handler classes discovered as IPluginHandler services through the handler
        // interface's class loader.
        Iterator<Class<? extends IPluginHandler>> iterator = new ServiceClassLoader(IPluginHandler.class, IPluginHandler.class.getClassLoader());
        while (iterator.hasNext()) {
            Class<? extends IPluginHandler> cls = iterator.next();
            NativePluginHandlerRegister annotation = cls.getAnnotation(NativePluginHandlerRegister.class);
            // One unannotated class aborts the scan, leaving later classes unregistered.
            if (annotation == null) throw new RuntimeException(cls.getName() + " : NativePluginHandlerRegister Annotation Not Found!");
            registPluginHandlerClsIfNotExists(annotation.pluginName(), cls);
        }
    }

    public static void registPluginHandlerCls(String pluginCode, Class<? extends IPluginHandler> cls) {
        // Overwrites any earlier class and builder for the same code. Managers that already cached
        // a handler keep it.
        registPluginHandlerClsMap.put(pluginCode, (Class<? extends IPluginHandler>) cls);
        registPluginHandlerBuilderMap.put(pluginCode, (Function<NativePluginManager, IPluginHandler>) (nativePluginManager) -> {
            IPluginHandler pluginHandler = null;
            try {
                // The no-argument constructor path injects the channel and calls init, but only
                // for PluginHandlerAbstract subclasses.
                Constructor<? extends IPluginHandler> constructor = cls.getConstructor();
                pluginHandler = constructor.newInstance();
                if (pluginHandler instanceof PluginHandlerAbstract) {
                    PluginHandlerAbstract pluginHandlerAbstract = (PluginHandlerAbstract) pluginHandler;
                    pluginHandlerAbstract.setNativePluginChannel(nativePluginManager.nativePluginChannel);
                    pluginHandlerAbstract.init();
                }
            } catch (NoSuchMethodException e) {
                try {
                    // Fallback when no public no-argument constructor exists: the channel goes to
                    // the constructor, and neither setNativePluginChannel nor init is called.
                    Constructor<? extends IPluginHandler> constructor1 = cls.getConstructor(INativePluginChannel.class);
                    pluginHandler = constructor1.newInstance(nativePluginManager.nativePluginChannel);
                } catch (Throwable e1) {
                    e1.printStackTrace();
                    throw new RuntimeException(e1);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
            return pluginHandler;
        });

    }

    public static void registPluginHandlerClsIfNotExists(String pluginCode, Class<? extends IPluginHandler> cls) {
        // The first registration for a code wins; later annotated classes with the same pluginName
        // are ignored.
        if (registPluginHandlerClsMap.containsKey(pluginCode)) return;
        registPluginHandlerCls(pluginCode, cls);
    }


    /**
     * Removes both entries, so new lookups fail, while handlers already cached in managers stay
     * usable.
     */
    public static void unregistPluginHandlerCls(String pluginCode) {
        registPluginHandlerClsMap.remove(pluginCode);
        registPluginHandlerBuilderMap.remove(pluginCode);
    }

    public static Class<? extends IPluginHandler> getRegistPluginHandlerCls(String pluginCode) {
        return registPluginHandlerClsMap.get(pluginCode);
    }

    public void destroy() {
        for (IPluginHandler pluginHandler : pluginHandlerMap.values()) {
            pluginHandler.destroy();
        }
    }
}
