// Stand-in for FlutterBoost (com.idlefish.flutterboost; needs the Flutter engine, not served here):
// plain, starts the app's engine hooks and routes page opens; no Dart, no rendering.
package com.idlefish.flutterboost;

import io.flutter.app.FlutterPluginRegistry;
import io.flutter.embedding.engine.FlutterEngine;

/** The registry for plugins written against registrars, over an engine. */
public class BoostPluginRegistry extends FlutterPluginRegistry {
    public BoostPluginRegistry(FlutterEngine engine) {
        super(engine.getContext());
    }
}
