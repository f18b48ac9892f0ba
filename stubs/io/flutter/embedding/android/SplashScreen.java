// Stand-in for the Flutter embedding (io.flutter; native engine, not served here): plain, no Dart
// and no rendering; enough for the app's plugin and channel code to run.
package io.flutter.embedding.android;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

public interface SplashScreen {
    View createSplashView(Context context, Bundle savedInstanceState);

    void transitionToFlutter(Runnable onTransitionComplete);
}
