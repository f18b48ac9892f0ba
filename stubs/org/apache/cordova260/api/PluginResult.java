// Stand-in for PluginResult of the older Cordova line this app bundles as org.apache.cordova260
// (no registry serves it): a status and a JSON-encoded message for the page's callback.
package org.apache.cordova260.api;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

public class PluginResult {
    private final int status;
    private final String encodedMessage;
    private boolean keepCallback = false;

    public enum Status {
        NO_RESULT, OK, CLASS_NOT_FOUND_EXCEPTION, ILLEGAL_ACCESS_EXCEPTION, INSTANTIATION_EXCEPTION,
        MALFORMED_URL_EXCEPTION, IO_EXCEPTION, INVALID_ACTION, JSON_EXCEPTION, ERROR
    }

    public PluginResult(Status status) {
        // The library sends the status's readable text from its StatusMessages table (e.g.
        // "Invalid action"); this stub sends the enum name instead (e.g. "INVALID_ACTION").
        this(status, status.name());
    }

    public PluginResult(Status status, String message) {
        this.status = status.ordinal();
        this.encodedMessage = message == null ? "null" : JSONObject.quote(message);
    }

    public PluginResult(Status status, JSONArray message) {
        this.status = status.ordinal();
        this.encodedMessage = message.toString();
    }

    public PluginResult(Status status, JSONObject message) {
        this.status = status.ordinal();
        this.encodedMessage = message.toString();
    }

    public PluginResult(Status status, int i) {
        this.status = status.ordinal();
        this.encodedMessage = "" + i;
    }

    public PluginResult(Status status, boolean b) {
        this.status = status.ordinal();
        this.encodedMessage = Boolean.toString(b);
    }

    /** Binary data goes to the page base64-encoded. */
    public PluginResult(Status status, byte[] data) {
        this(status, Base64.encodeToString(data, Base64.NO_WRAP));
    }

    public void setKeepCallback(boolean b) {
        this.keepCallback = b;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return encodedMessage;
    }

    public boolean getKeepCallback() {
        return keepCallback;
    }
}
