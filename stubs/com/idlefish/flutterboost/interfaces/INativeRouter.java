// Stand-in for FlutterBoost (com.idlefish.flutterboost; needs the Flutter engine, not served here):
// plain, starts the app's engine hooks and routes page opens; no Dart, no rendering.
package com.idlefish.flutterboost.interfaces;

import android.content.Context;

import java.util.Map;

public interface INativeRouter {
    void openContainer(Context context, String url, Map<String, Object> urlParams, int requestCode, Map<String, Object> exts);
}
