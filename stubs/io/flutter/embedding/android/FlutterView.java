// Stand-in for the Flutter embedding (io.flutter; native engine, not served here): plain, no Dart
// and no rendering; enough for the app's plugin and channel code to run.
package io.flutter.embedding.android;

/** Only the render mode setting is used; nothing is drawn. */
public class FlutterView {
    public enum RenderMode {
        surface, texture
    }
}
