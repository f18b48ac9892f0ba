// Stand-in for CordovaPlugin of the older Cordova line this app bundles as org.apache.cordova260
// (no registry serves it): the base of every plugin; the hooks do nothing unless overridden.
package org.apache.cordova260.api;

import android.content.Intent;

import org.apache.cordova260.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin {
    public String id;
    public CordovaWebView webView;
    public CordovaInterface cordova;

    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        this.cordova = cordova;
        this.webView = webView;
    }

    /** Called with the page's raw JSON argument string; returns false for an unknown action. */
    public boolean execute(String action, String rawArgs, CallbackContext callbackContext) throws JSONException {
        return execute(action, new JSONArray(rawArgs), callbackContext);
    }

    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onDestroy() {
    }
}
