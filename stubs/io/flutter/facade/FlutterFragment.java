// Stand-in for the Flutter embedding (io.flutter; native engine, not served here): plain, no Dart
// and no rendering; enough for the app's plugin and channel code to run.
package io.flutter.facade;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import io.flutter.app.FlutterPluginRegistry;

/** A Flutter page in a fragment: plugins register on creation; the view stays empty. */
public class FlutterFragment extends Fragment {
    private FlutterPluginRegistry pluginRegistry;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pluginRegistry = new FlutterPluginRegistry(getContext());
        doPluginRegistry(pluginRegistry);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(getContext());
    }

    /** Subclasses register their plugins here. */
    protected void doPluginRegistry(FlutterPluginRegistry pluginRegistry) {
    }
}
