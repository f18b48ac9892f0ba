// Stand-in for CallbackMap of the older Cordova line this app bundles as org.apache.cordova260
// (no registry serves it): maps permission request codes to the plugin that asked.
package org.apache.cordova260;

import android.util.Pair;
import android.util.SparseArray;

import org.apache.cordova260.api.CordovaPlugin;

public class CallbackMap {
    private int currentCallbackId = 0;
    private final SparseArray<Pair<CordovaPlugin, Integer>> callbacks = new SparseArray<>();

    /** Returns the request code to pass to the framework for this plugin's own code. */
    public synchronized int registerCallback(CordovaPlugin receiver, int requestCode) {
        int mappedId = currentCallbackId++;
        callbacks.put(mappedId, new Pair<>(receiver, requestCode));
        return mappedId;
    }

    public synchronized Pair<CordovaPlugin, Integer> getAndRemoveCallback(int mappedId) {
        Pair<CordovaPlugin, Integer> callback = callbacks.get(mappedId);
        callbacks.remove(mappedId);
        return callback;
    }
}
