/*
 * Launches the QR scanner activity and routes the scanned text. Depending on the flags and the
 * text, the result is returned through successCallback, opened as a URL, dispatched as an action,
 * or used for a QR login. Cancelling calls failCallback, and exceptions call exceptionCallback.
 */
package com.quaviro.sled.service.action;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.quaviro.sled.activity.CMBaseActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.http.RequestContext;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.zxing.CaptureActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class BuiltInActionBusiness {
    /**
     * All callbacks may be null. The URL, action and login branches do not call successCallback.
     */
    public static void scanQRCodeCore(final CMBaseActivity context,final boolean isHandleResult,final boolean onlyHandleLogin,final Properties params,final Object extra,
                                      final Method.Action1<String> successCallback, final Method.Action1<String> failCallback, final Method.Action1<String> exceptionCallback){
        try{
            Intent intent = new Intent(context, CaptureActivity.class);
            intent.setAction("com.google.zxing.client.android.SCAN");
            // The scan window is a square 200 dp wide, converted to pixels for this device.
            int size = UnitConverter.dip2px(context, 200.0F);
            intent.putExtra("SCAN_HEIGHT", size);
            intent.putExtra("SCAN_WIDTH", size);
            context.startActivityForResult(intent, context.new ActivityResultAction() {
                @Override
                public void run(Integer requestCode, Integer resultCode, Intent data) {
                    try{
                        // Cancelling reports "cancel" to failCallback. Any exception below,
                        // including one from a missing data intent, goes to exceptionCallback as
                        // e.toString().
                        if(resultCode == Activity.RESULT_CANCELED){
                            if(failCallback != null)
                                failCallback.invoke("cancel");
                            return;
                        }

                        String result = data.getStringExtra("result");
                        // An empty scan still counts as success and passes the empty string.
                        if(TextUtils.isEmpty(result)){
                            if(successCallback != null)
                                successCallback.invoke("");
                            return;
                        }

                        // With isHandleResult false, the raw text is always passed back
                        // unprocessed.
                        if(!isHandleResult){
                            if(successCallback != null)
                                successCallback.invoke(result);
                        }else{
                            // In login-only mode, any text that is not a login link is passed back
                            // unprocessed.
                            if(onlyHandleLogin && !result.toLowerCase().startsWith("link://cgi-bin/login/qrcode")){
                                if(successCallback != null)
                                    successCallback.invoke(result);
                                return;
                            }
                            // http and https links open through the OpenUrl action with
                            // useCordova=1 and the web view engine appended.
                            if(result.toLowerCase().startsWith("http://") || result.toLowerCase().startsWith("https://")) {
                                result = RequestContext.appendQueryParam(result, "useCordova=1");
                                result = RequestContext.appendQueryParam(result,"webView=" + ATCompileUtil.ATGlobal.WEB_VIEW_ENGINE);
                                String actionParams = new StringBuilder("[OpenUrl]\n").append("url=" + result).toString();
                                ModuleApiManager.getDiscoveryApi().invoke(context, actionParams, null);
                            }else if(ActionInvokerManager.isAction(result)) {
                                // params are copied into the defaults map, and extra is passed
                                // through unchanged. No listener is given.
                                ActionInvokerManager.invoke(context, result, new HashMap(params), extra, null);
                            } else if (result.toLowerCase().startsWith("link://cgi-bin/login/qrcode")) {
                                // Takes the "key" query parameter from the login link and logs in
                                // with it.
                                Map<?, ?> map = RequestContext.getUrlParams(result);
                                String key = (String) map.get("key");
                                ModuleApiManager.getAuthApi().loginByQcode(context,key);
                            } else{
                                if(successCallback != null)
                                    successCallback.invoke(result);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if(exceptionCallback != null)
                            exceptionCallback.invoke(e.toString());
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            if(exceptionCallback != null)
                exceptionCallback.invoke(e.toString());
        }
    }

}
