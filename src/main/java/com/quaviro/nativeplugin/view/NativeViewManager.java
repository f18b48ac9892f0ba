/*
 * Registry mapping a view type name to a builder that creates the native view for a channel.
 */
package com.quaviro.nativeplugin.view;

import com.google.common.base.Function;

import java.lang.reflect.Constructor;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 按视图类型名登记原生视图的构造方法，各引擎据此注册组件。
 */
public class NativeViewManager {
    /**
     * Insertion order is kept; registering a type again replaces its builder but keeps its first
     * position.
     */
    protected static final Map<String, Function<INativeViewChannel, INativeView>> registNativeViewBuilderMap = new LinkedHashMap<>();

    public static void registNativeViewBuilderType(String viewType, Class<? extends INativeView> cls) {
        registNativeViewBuilderMap.put(viewType, channel -> {
            try {
                // The builder needs a public constructor taking INativeViewChannel. Any reflection
                // failure surfaces as a RuntimeException when a view is built, not at
                // registration.
                Constructor<? extends INativeView> constructor = cls.getConstructor(INativeViewChannel.class);
                return constructor.newInstance(channel);
            } catch (Throwable e) {
                throw new RuntimeException(e);
            }
        });
    }

    public static Map<String, Function<INativeViewChannel, INativeView>> getRegistNativeViewBuilderMap() {
        // Callers get the live map, not a copy.
        return registNativeViewBuilderMap;
    }
}
