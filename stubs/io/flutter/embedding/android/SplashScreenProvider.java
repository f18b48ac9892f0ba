// Stand-in for the Flutter embedding (io.flutter; native engine, not served here): plain, no Dart
// and no rendering; enough for the app's plugin and channel code to run.
package io.flutter.embedding.android;

public interface SplashScreenProvider {
    SplashScreen provideSplashScreen();
}
