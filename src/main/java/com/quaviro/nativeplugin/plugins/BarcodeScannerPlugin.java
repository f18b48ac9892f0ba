/*
 * Launches the scanner CaptureActivity with the SCAN action and answers the page from an
 * activity-result interceptor registered on the channel before the launch. RESULT_OK with a
 * non-empty result string succeeds with that string, while an empty string or any other result
 * code reports an error. An exception while launching is reported with its message.
 */
package com.quaviro.nativeplugin.plugins;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;
import com.quaviro.zxing.CaptureActivity;

import java.util.Map;

@NativePluginHandlerRegister(pluginName = BarcodeScannerPlugin.PLUGIN_CODE)
public class BarcodeScannerPlugin extends PluginHandlerAbstract {
    public static final String PLUGIN_CODE = "barcodeScanner";

    @NativeMethod
    public void scan(Map<String, Object> params, ICallbackContext callbackContext) {
        try {
            Intent intent = new Intent(getActivity(), CaptureActivity.class);
            intent.setAction("com.quaviro.zxing.client.android.SCAN");
            // Registered before startActivityForResult so it is in place when the result returns.
            // It does not look at newRequestCode, so it handles whatever result the channel passes
            // to it.
            nativePluginChannel.addActivityResultIntercept((newRequestCode, newResultCode, newIntent) -> {
                if (Activity.RESULT_OK == newResultCode) {
                    String result = newIntent.getStringExtra("result");
                    if (TextUtils.isEmpty(result)) {
                        callbackContext.error("抱歉,什么都没扫描到");
                    } else {
                        callbackContext.success(result);
                    }
                } else {
                    // Any code other than RESULT_OK, such as RESULT_CANCELED, is reported as the
                    // plain string "cancel".
                    callbackContext.error("cancel");
                }
            });
            getActivity().startActivityForResult(intent, 0);
        } catch (Exception e) {
            e.printStackTrace();
            callbackContext.error(e.getMessage());
        }
    }
}
