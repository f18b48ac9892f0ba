// Stand-in for the Flutter embedding (io.flutter; native engine, not served here): plain, no Dart
// and no rendering; enough for the app's plugin and channel code to run.
package io.flutter.app;

import android.content.Context;

import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.platform.PlatformViewFactory;
import io.flutter.plugin.platform.PlatformViewRegistry;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Registrars by plugin key, all sharing one platform view registry. */
public class FlutterPluginRegistry implements PluginRegistry {
    private final Context context;
    private final Set<String> pluginKeys = new HashSet<>();
    private final Map<String, PlatformViewFactory> viewFactories = new HashMap<>();
    private final PlatformViewRegistry platformViewRegistry = new PlatformViewRegistry() {
        @Override
        public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
            if (viewFactories.containsKey(viewTypeId)) {
                return false;
            }
            viewFactories.put(viewTypeId, factory);
            return true;
        }
    };

    public FlutterPluginRegistry(Context context) {
        this.context = context;
    }

    /** A plugin key may take its registrar once. */
    @Override
    public Registrar registrarFor(String pluginKey) {
        if (!pluginKeys.add(pluginKey)) {
            throw new IllegalStateException("Plugin key " + pluginKey + " is already in use");
        }
        return new Registrar() {
            @Override
            public PlatformViewRegistry platformViewRegistry() {
                return platformViewRegistry;
            }
        };
    }
}
