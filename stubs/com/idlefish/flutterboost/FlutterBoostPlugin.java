// Stand-in for FlutterBoost (com.idlefish.flutterboost; needs the Flutter engine, not served here):
// plain, starts the app's engine hooks and routes page opens; no Dart, no rendering.
package com.idlefish.flutterboost;

import java.util.ArrayList;
import java.util.List;

/** The Boost channel; actions added before it registers run when it does. */
public class FlutterBoostPlugin {
    private static FlutterBoostPlugin sInstance;
    private static final List<ActionAfterRegistered> actions = new ArrayList<>();

    public interface ActionAfterRegistered {
        void onChannelRegistered(FlutterBoostPlugin channel);
    }

    public static void addActionAfterRegistered(ActionAfterRegistered action) {
        if (action == null) {
            return;
        }
        if (sInstance != null) {
            action.onChannelRegistered(sInstance);
        } else {
            actions.add(action);
        }
    }

    static void registerWith() {
        sInstance = new FlutterBoostPlugin();
        for (ActionAfterRegistered action : actions) {
            action.onChannelRegistered(sInstance);
        }
        actions.clear();
    }
}
