/*
 * Maps an action name to a @NativeMethod method of a class, scanning the class and its
 * superclasses once and keeping the result per class. Native views resolve their exec actions
 * through the same lookup. Access is synchronized because the cache is a plain HashMap.
 */
package com.quaviro.nativeplugin.plugins;

import com.quaviro.nativeplugin.NativeMethod;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 按插件类与action名缓存带@NativeMethod注解的方法，包括非public方法与父类中的方法。
 */
public class PluginActionsCache {
    private static final PluginActionsCache instance = new PluginActionsCache();

    public static PluginActionsCache getInstance() {
        return instance;
    }

    private final Map<Class<?>, Map<String, Method>> cache = new HashMap<>();

    public synchronized Method getActionMethod(Class<?> cls, String action) {
        Map<String, Method> actions = cache.get(cls);
        if (actions == null) {
            actions = new HashMap<>();
            for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Method method : c.getDeclaredMethods()) {
                    // Subclasses are scanned first and a name already taken is skipped, so an
                    // override hides the superclass method. Overloads collapse to a single entry.
                    if (method.isAnnotationPresent(NativeMethod.class) && !actions.containsKey(method.getName())) {
                        method.setAccessible(true);
                        actions.put(method.getName(), method);
                    }
                }
            }
            cache.put(cls, actions);
        }
        // An unknown action, or a class with no annotated methods, gives null.
        return actions.get(action);
    }
}
