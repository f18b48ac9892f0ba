/*
 * Wires a Flutter engine's plugins and native views into the host app. It reflectively calls the
 * generated plugin registrant, trying each known registerWith signature in turn. It then registers
 * one platform view factory per builder held by NativeViewManager. Built from an engine, it wraps
 * that engine in a BoostPluginRegistry, so both fields are set. Built from a registry,
 * flutterEngine stays null. Each factory creates a FlutterNativeViewTemplate bound to the channel
 * given to registViews.
 */
package com.quaviro.flutter.nativeplugin;

import android.content.Context;

import com.quaviro.flutter.nativeplugin.channel.FlutterNativePluginChannel;
import com.quaviro.flutter.nativeplugin.view.FlutterNativeViewTemplate;
import com.quaviro.nativeplugin.view.INativeView;
import com.quaviro.nativeplugin.view.INativeViewChannel;
import com.quaviro.nativeplugin.view.NativeViewManager;
import com.google.common.base.Function;
import com.idlefish.flutterboost.BoostPluginRegistry;

import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.lang.reflect.Method;
import java.util.Map;

public class DefaultPluginRegistry {
    protected PluginRegistry pluginRegistry;
    protected io.flutter.embedding.engine.FlutterEngine flutterEngine;


    public DefaultPluginRegistry(PluginRegistry pluginRegistry) {
        this.pluginRegistry = pluginRegistry;
    }


    public DefaultPluginRegistry(io.flutter.embedding.engine.FlutterEngine flutterEngine) {
        this.flutterEngine = flutterEngine;
        BoostPluginRegistry shimPluginRegistry = new BoostPluginRegistry(flutterEngine);
        this.pluginRegistry = shimPluginRegistry;
    }


    /**
     * Tries three registerWith signatures in a fixed order: engine, then registry, then engine
     * plus registry. It returns on the first call that succeeds. Each failure is printed and the
     * next signature is tried. If all three fail, no plugin is registered and nothing is thrown to
     * the caller.
     */
    public void registGenerated() {

        try {
            Method m1 = Class.forName("io.flutter.plugins.GeneratedPluginRegistrant").getDeclaredMethod("registerWith", io.flutter.embedding.engine.FlutterEngine.class);
            m1.invoke(null, flutterEngine);
            return;
        } catch (Throwable e1) {
            e1.printStackTrace();


        }
        try {
            Method m2 = Class.forName("io.flutter.plugins.GeneratedPluginRegistrant").getDeclaredMethod("registerWith", PluginRegistry.class);
            m2.invoke(null, pluginRegistry);
            return;
        } catch (Throwable e2) {
            e2.printStackTrace();


        }


        try {
            Method m3 = Class.forName("io.flutter.plugins.GeneratedPluginRegistrant").getDeclaredMethod("registerWith", io.flutter.embedding.engine.FlutterEngine.class, PluginRegistry.class);
            m3.invoke(null, flutterEngine, pluginRegistry);
            return;
        } catch (Throwable e3) {
            e3.printStackTrace();


        }


    }

    /**
     * Registers one registrar per view type under the key "nativePluginView:" plus the type. For
     * example, viewType "map" gets the registrar "nativePluginView:map" and its factory is
     * registered under "map".
     */
    public void registViews(FlutterNativePluginChannel nativePluginChannel) {
        for (Map.Entry<String, Function<INativeViewChannel, INativeView>> entry : NativeViewManager.getRegistNativeViewBuilderMap().entrySet()) {
            String viewType = entry.getKey();
            String pluginKey = "nativePluginView:" + viewType;
            Function<INativeViewChannel, INativeView> nativeViewBuilder = entry.getValue();

            PluginRegistry.Registrar registrar = pluginRegistry.registrarFor(pluginKey);
            // Creation arguments from Dart are decoded with StandardMessageCodec before they reach
            // create as o.
            registrar.platformViewRegistry().registerViewFactory(viewType, new PlatformViewFactory(StandardMessageCodec.INSTANCE) {
                @Override
                public PlatformView create(Context context, int i, Object o) {
                    // Each Flutter view request gets its own new template, initialised with its
                    // view id i, the decoded args and this type's builder.
                    FlutterNativeViewTemplate flutterNativeViewTemplate = new FlutterNativeViewTemplate(nativePluginChannel);
                    flutterNativeViewTemplate.init(viewType, i, o, nativeViewBuilder);
                    return flutterNativeViewTemplate;
                }
            });
        }
    }

}
