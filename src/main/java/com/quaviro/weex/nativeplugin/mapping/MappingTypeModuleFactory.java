/*
 * Supplies Weex with a module's callable methods by merging two sources into one name-to-Invoker
 * map: methods of the module class marked with JSMethod or WXModuleAnno, and methods marked with
 * NativeMethod on the plugin handler registered under nativePluginName. The map is built lazily on
 * the first getMethods or getMethodInvoker call and then reused. Handler methods get a generated
 * Invoker that does not call them directly. Instead, it hands the plugin name, method name,
 * parameters and both JS callbacks to the module instance's executeChannel method.
 */
package com.quaviro.weex.nativeplugin.mapping;

import android.text.TextUtils;

import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.nativeplugin.plugins.NativePluginManager;
import com.quaviro.utils.reflect.Reflector;
import com.taobao.weex.WXEnvironment;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.Invoker;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.bridge.MethodInvoker;
import com.taobao.weex.bridge.ModuleFactory;
import com.taobao.weex.common.WXModule;
import com.taobao.weex.common.WXModuleAnno;
import com.taobao.weex.utils.WXLogUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * ModuleFactory that builds a WXModule and maps the methods of a registered native plugin handler onto it
 */
public class MappingTypeModuleFactory<T extends WXModule> implements ModuleFactory<T> {
    public static final String TAG = "MappingTypeModuleFactory";

    /**
     * Module class that buildInstance instantiates and whose annotated methods are mapped first.
     */
    Class<T> mClazz;
    /**
     * Null until generateMethodMap completes.
     */
    Map<String, Invoker> mMethodMap;
    /**
     * Handler registration name; when empty or null, only module class methods are mapped.
     */
    String nativePluginName;

    /**
     * construct the ModuleFactory instance for the specified {@code Clazz}
     *
     */
    public MappingTypeModuleFactory(Class<T> mappingCls, String nativePluginName) {
        mClazz = mappingCls;
        this.nativePluginName = nativePluginName;
    }

    private void generateMethodMap() {
        if (WXEnvironment.isApkDebugable()) {
            WXLogUtils.d(TAG, "extractMethodNames:" + mClazz.getSimpleName());
        }

        Map<String, Invoker> methodMap = new HashMap<>();
        try {
            // getMethods includes inherited public methods, so annotated superclass methods are
            // exposed too.
            Method[] methods = mClazz.getMethods();
            for (Method method : methods) {
                Annotation[] anns = method.getDeclaredAnnotations();
                for (Annotation ann : anns) {
                    if (ann != null) {
                        if (ann instanceof JSMethod) {
                            JSMethod methodAnnotation = (JSMethod) ann;
                            // "_" means no alias, so the method name is the key
                            String name;
                            if ("_".equals(methodAnnotation.alias())) {
                                name = method.getName();
                            } else {
                                name = methodAnnotation.alias();
                            }
                            methodMap.put(name, new MethodInvoker(method, methodAnnotation.uiThread()));

                            // Only the first recognized annotation on a method is used.
                            break;
                        } else if (ann instanceof WXModuleAnno) {
                            WXModuleAnno methodAnnotation = (WXModuleAnno) ann;
                            methodMap.put(method.getName(), new MethodInvoker(method, methodAnnotation.runOnUIThread()));
                            break;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // A reflection failure is logged and the map keeps whatever was collected before it;
            // plugin mapping still follows.
            WXLogUtils.e("[WXModuleManager] extractMethodNames:", e);
        }

        if (!TextUtils.isEmpty(nativePluginName)) {
            Class nativePluginHandler = NativePluginManager.getRegistPluginHandlerCls(nativePluginName);
            if (nativePluginHandler == null) {
                // Thrown before mMethodMap is assigned, so the map stays null and the next lookup
                // tries the build again.
                throw new RuntimeException("Not Register PluginHandler For Name " + nativePluginName);
            }
            List<Method> pubMethods = new ArrayList<Method>();
            pubMethods.addAll(Arrays.asList(nativePluginHandler.getMethods()));
            // Public methods, inherited ones included, come first, then declared methods of any
            // visibility; a public declared method appears twice, but the containsKey check keeps
            // the first.
            pubMethods.addAll(Arrays.asList(nativePluginHandler.getDeclaredMethods()));
            for (Method method : pubMethods) {
                final String name = method.getName();
                // Names already taken by a module method, or by an earlier handler method such as
                // an overload, are not replaced, so module methods win on a name clash.
                if (methodMap.containsKey(name)) {
                    continue;
                }
                final NativeMethod annotation = method.getAnnotation(NativeMethod.class);
                if (annotation != null) {
                    Invoker invoker = new Invoker() {
                        @Override
                        public Object invoke(Object target, Object... args) throws InvocationTargetException, IllegalAccessException {
                            Object params = null;
                            try {
                                // When the module class is named LinkModule, the first argument is
                                // an array and only its first element becomes params; an empty
                                // array leaves params null.
                                if (isLinkModule()) {
                                    if (args[0] instanceof Object[]) {
                                        Object[] wrappedArgs = (Object[]) args[0];
                                        if (wrappedArgs.length > 0) {
                                            params = wrappedArgs[0];
                                        }
                                    }
                                } else {
                                    params = args[0];
                                }
                                // Arguments 1 and 2 are expected to be the success and error
                                // callbacks, matching the types getParameterTypes reports.
                                JSCallback success = (JSCallback) args[1];
                                JSCallback error = (JSCallback) args[2];
                                // The handler method itself is not called here; Reflector is asked
                                // to call executeChannel on the module instance with plugin name,
                                // method name, params and callbacks, and its result is dropped.
                                Reflector.tryGet(target, "executeChannel({0},{1},{2},{3},{4})", new Object[]{nativePluginName, name, params, success, error}, new Class[]{String.class, String.class, Object.class, JSCallback.class, JSCallback.class});
                            } catch (Throwable throwable) {
                                throwable.printStackTrace();
                                // Any failure is rethrown wrapped, so Weex sees it like an
                                // exception from a reflected method call.
                                throw new InvocationTargetException(throwable);
                            }
                            return null;
                        }

                        @Override
                        public Type[] getParameterTypes() {
                            if (isLinkModule()) {
                                Method compatTestParamsMethod = null;
                                // Reads this anonymous class's own compatTestParams as a signature
                                // template, giving Object[], JSCallback, JSCallback.
                                for (Method method : getClass().getDeclaredMethods()) {
                                    if (method.getName().equals("compatTestParams")) {
                                        compatTestParamsMethod = method;
                                    }
                                }
                                return compatTestParamsMethod.getGenericParameterTypes();
                            } else {
                                // the ICallbackContext parameter is exposed to JS as success and error callbacks
                                List<Type> paramsList = new ArrayList<>(Arrays.asList(method.getGenericParameterTypes()));
                                // Example: a handler method (Map params, ICallbackContext ctx)
                                // yields [Map, ICallbackContext]; index becomes 1, that entry is
                                // removed and two JSCallback types are inserted there, giving
                                // [Map, JSCallback, JSCallback]. With several ICallbackContext
                                // parameters only the last is replaced; with none the types are
                                // returned unchanged.
                                int index = -1;
                                for (int i = 0, len2 = paramsList.size(); i < len2; i++) {
                                    Class<ICallbackContext> c = ICallbackContext.class;
                                    Type v = paramsList.get(i);
                                    if (c.equals(v)) {
                                        index = i;
                                    }
                                }
                                if (0 <= index) {
                                    paramsList.remove(index);
                                    paramsList.add(index, JSCallback.class);
                                    paramsList.add(index, JSCallback.class);
                                }
                                return paramsList.toArray(new Type[0]);
                            }
                        }

                        @Override
                        public boolean isRunOnUIThread() {
                            // Thread choice comes from the handler method's NativeMethod
                            // annotation.
                            return annotation.uiThread();
                        }

                        protected boolean isLinkModule() {
                            return "LinkModule".equals(mClazz.getSimpleName());
                        }

                        // Has no body; only its parameter list is read by getParameterTypes.
                        public void compatTestParams(Object[] args, JSCallback success, JSCallback error) {
                        }
                    };
                    methodMap.put(method.getName(), invoker);
                }
            }
        }

        mMethodMap = methodMap;
    }

    @Override
    public T buildInstance() throws IllegalAccessException, InstantiationException {
        // Uses the no-argument constructor; each call yields a new module instance.
        return mClazz.newInstance();
    }

    @Override
    public String[] getMethods() {
        if (mMethodMap == null) {
            // Builds the map on first use, so a missing handler registration surfaces here as a
            // RuntimeException.
            generateMethodMap();
        }
        Set<String> set = mMethodMap.keySet();
        return set.toArray(new String[set.size()]);
    }

    @Override
    public Invoker getMethodInvoker(String methodName) {
        if (mMethodMap == null) {
            generateMethodMap();
        }
        // Returns null for a name found in neither source.
        return mMethodMap.get(methodName);
    }
}
