// Stand-in for CordovaWebView of the older Cordova line this app bundles as org.apache.cordova260
// (no registry serves it): a WebView whose page reaches the plugins through _cordovaNative.exec,
// and whose plugin results go back to the page's cordova.callbackFromNative.
package org.apache.cordova260;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.apache.cordova260.api.CordovaInterface;
import org.apache.cordova260.api.PluginManager;
import org.apache.cordova260.api.PluginResult;
import org.json.JSONObject;

public class CordovaWebView extends WebView {
    public PluginManager pluginManager;
    protected CordovaInterface cordova;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public CordovaWebView(Context context) {
        super(context);
        setup(context);
    }

    /** context is the CordovaInterface (a context wrapper); the view itself lives in parent. */
    public CordovaWebView(Context context, Context parent) {
        super(parent);
        setup(context);
    }

    public CordovaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public CordovaWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    public CordovaWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
        setup(context);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void setup(Context context) {
        if (context instanceof CordovaInterface) {
            cordova = (CordovaInterface) context;
        }
        pluginManager = new PluginManager(this, cordova);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new ExposedJsApi(), "_cordovaNative");
    }

    /** Runs the script in the page, on the main thread. */
    public void sendJavascript(final String statement) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(statement, null);
            }
        });
    }

    public void sendPluginResult(PluginResult result, String callbackId) {
        int status = result.getStatus();
        boolean success = status == PluginResult.Status.OK.ordinal() || status == PluginResult.Status.NO_RESULT.ordinal();
        sendJavascript("cordova.callbackFromNative(" + JSONObject.quote(callbackId) + "," + success + "," + status
                + ",[" + result.getMessage() + "]," + result.getKeepCallback() + ");");
    }

    /** The object the page's cordova.js calls as window._cordovaNative. */
    class ExposedJsApi {
        @JavascriptInterface
        public String exec(String service, String action, String callbackId, String arguments) {
            pluginManager.exec(service, action, callbackId, arguments);
            // Results go to the page by sendPluginResult, never in this return value.
            return "";
        }

        @JavascriptInterface
        public void setNativeToJsBridgeMode(int value) {
            // Only one native-to-JS way exists here (script evaluation), whatever the page asks.
        }

        @JavascriptInterface
        public String retrieveJsMessages() {
            return "";
        }
    }
}
