// Stand-in for FlutterBoost (com.idlefish.flutterboost; needs the Flutter engine, not served here):
// plain, starts the app's engine hooks and routes page opens; no Dart, no rendering.
package com.idlefish.flutterboost;

import android.app.Application;
import android.content.Context;

import com.idlefish.flutterboost.interfaces.INativeRouter;

import io.flutter.embedding.android.FlutterView;

import java.util.Map;

/** The settings FlutterBoost runs with, made by FlutterBoost.ConfigBuilder. */
public class Platform {
    final Application application;
    final INativeRouter router;
    final boolean isDebug;
    final int whenEngineStart;
    final FlutterView.RenderMode renderMode;
    final FlutterBoost.BoostLifecycleListener lifecycleListener;

    Platform(Application application, INativeRouter router, boolean isDebug, int whenEngineStart,
             FlutterView.RenderMode renderMode, FlutterBoost.BoostLifecycleListener lifecycleListener) {
        this.application = application;
        this.router = router;
        this.isDebug = isDebug;
        this.whenEngineStart = whenEngineStart;
        this.renderMode = renderMode;
        this.lifecycleListener = lifecycleListener;
    }

    /** A page open asked for by Flutter goes to the app's router. */
    public void openContainer(Context context, String url, Map<String, Object> urlParams, int requestCode, Map<String, Object> exts) {
        router.openContainer(context, url, urlParams, requestCode, exts);
    }
}
