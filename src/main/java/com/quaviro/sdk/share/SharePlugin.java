/*
 * Handles share requests coming from JavaScript through Cordova, one call to execute per request.
 * execute reads the JSON argument object into a ShareParam and a channel, then builds a callback
 * that turns cancel, success and failure into Cordova results. It then branches on the action:
 * "uishare" opens the system share sheet, "channel" returns the available channels, and any other
 * action is used as the share type. The Share made for the latest call is kept so that new intents
 * and activity results reach it.
 */
package com.quaviro.sdk.share;

import android.content.Intent;
import android.util.Log;

import java.util.Iterator;

import org.apache.cordova260.api.CallbackContext;
import org.apache.cordova260.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharePlugin extends CordovaPlugin {

    private static final String TAG = "SharePlugin";

    private static final String UISHARE = "uishare";

    private static final String SHARE_CHANNEL = "channel";

    /**
     * Replaced on every execute call, so only the most recent share receives forwarded intents and
     * activity results.
     */
    private Share mShare;

    private ShareUI mUIShare;

    @Override
    public boolean execute(String action, String rawArgs,
                           final CallbackContext callbackContext) throws JSONException {
        Log.i(TAG, "#execute rawArgs = " + rawArgs);
        // Returning false without using callbackContext reports the call as unhandled.
        if (rawArgs == null)
            return false;
        ShareParam shareParam = new ShareParam();
        String channel = null;
        {
            Log.i(TAG, "#execute 解析参数开始...");
            // Malformed JSON makes execute throw JSONException; keys other than the recognised
            // ones are ignored.
            JSONObject json = new JSONObject(rawArgs);
            Log.i(TAG, "#execute json = " + json);
            Iterator<String> keyIt = json.keys();
            if (keyIt != null) {
                while (keyIt.hasNext()) {
                    String key = keyIt.next();
                    String value = json.getString(key);
                    Log.i(TAG, "#execute key = " + key + " and value = " + value);
                    if (SHARE_CHANNEL.equals(key)) {
                        channel = value;
                    } else if ("type".equals(key)) {
                        shareParam.setType(value);
                    } else if ("title".equals(key)) {
                        shareParam.setTitle(value);
                    } else if ("desc".equals(key)) {
                        shareParam.setDesc(value);
                    } else if ("imageUrl".equals(key)) {
                        shareParam.setThumbUrl(value);
                    } else if ("targetUrl".equals(key)) {
                        shareParam.setTargetUrl(value);
                    } else if ("jumpUrl".equals(key)) {
                        shareParam.setJumpUrl(value);
                    }
                }
            }
            Log.i(TAG, "#execute 解析参数完成。");
        }
        Share.Callback cb = new Share.Callback() {

            @Override
            public void onCancel() {
                // A user cancel is delivered to JavaScript as an error with the text "user
                // cancel".
                if (callbackContext != null) {
                    callbackContext.error("user cancel");
                    Log.i(TAG, "user cancel");
                } else {
                    Log.i(TAG, "callbackContext == null");
                }
            }

            @Override
            public void onSuccess() {
                if (callbackContext != null) {
                    callbackContext.success("");
                } else {
                    Log.i(TAG, "callbackContext == null");
                }
                Log.i(TAG, "success");
            }

            @Override
            public void onFail(String message) {
                if (callbackContext != null) {
                    callbackContext.error(message);
                } else {
                    Log.i(TAG, "callbackContext == null");
                }
                Log.i(TAG, "fail:" + message);
            }
        };
        Log.i(TAG, "#execute action = " + action);
        if (UISHARE.equals(action)) {
            // 弹出系统分享框
            mShare = new Share(cordova.getActivity());
            int ret = mShare.shareWithUI(shareParam.getType(),
                    shareParam, cb);
            Log.i(TAG, "#execute UIShare.share = " + ret);
            // A nonzero return code reports the action as unhandled.
            if (ret != 0)
                return false;
        } else {
            mShare = new Share(cordova.getActivity());
            // Listing channels answers synchronously and ignores any channel argument; only the
            // type argument is used.
            if (SHARE_CHANNEL.equals(action)) {
                String[] channels = mShare.availableChannel(shareParam.getType());
                // When no channels come back, an empty array is sent.
                JSONArray jsonArray = new JSONArray();
                if (channels != null) {
                    for (String chan : channels) {
                        jsonArray.put(chan);
                    }
                }
                callbackContext.success(jsonArray);
            } else {
                // The action overrides any "type" argument; channel stays null if the arguments
                // lacked one.
                shareParam.setType(action);
                int ret = mShare.share(channel, action, shareParam, cb);
                if (ret != 0)
                    return false;
            }
        }

        // True only means the request was accepted; the share outcome arrives later through the
        // callback.
        return true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mShare != null) {
            mShare.onNewIntent(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mShare != null) {
            mShare.onActivityResult(requestCode, resultCode, data);
        }
    }
}
