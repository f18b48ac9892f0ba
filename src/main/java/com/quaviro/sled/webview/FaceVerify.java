/*
 * Starts a face-verification capture for a web page and reports the result back by running a
 * JavaScript function whose name the page supplies. start first checks that name and the hosting
 * activity. It then hands the capture to the face-verify module on the UI thread, along with three
 * callbacks. The success, failure and cancel callbacks each build a result object and call the
 * page function with it as its single argument.
 */
package com.quaviro.sled.webview;

import android.app.Activity;
import android.text.TextUtils;

import bingo.touch.link.FaceRecognition.FaceVerifyPlugin;

import com.quaviro.sled.common.R;
import com.quaviro.sled.module.IFaceVerifyApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;

import org.json.JSONObject;

import java.util.regex.Pattern;

public class FaceVerify {
    /**
     * Accepts only dotted JavaScript identifier paths such as "app.onFace". Anything containing
     * brackets, spaces, quotes, parentheses or semicolons is refused.
     */
    private static final Pattern CALLBACK_NAME_PATTERN =
            Pattern.compile("^[A-Za-z_$][A-Za-z0-9_$]*(\\.[A-Za-z_$][A-Za-z0-9_$]*)*$");
    protected LinkCordovaWebViewFragment cordovaWebviewFragment;

    public FaceVerify(LinkCordovaWebViewFragment cordovaWebviewFragment) {
        this.cordovaWebviewFragment = cordovaWebviewFragment;
    }

    /**
     * success names the page function and openByUser goes to the module unchanged. When func is
     * non-null, it turns the module's data into the value placed under "data" in the success
     * result. An invalid name or a finishing activity makes this return silently, so the page gets
     * no callback at all.
     */
    public void start(final String success, final JSONObject openByUser, final Method.Func1<JSONObject, String> func) {
        //1、判空
        if(TextUtils.isEmpty(success)) return;
        // The name is concatenated into script text, so a value such as "cb();x" fails here and
        // nothing is evaluated. Because "%" is also refused, it can never reach the format string.
        if (!CALLBACK_NAME_PATTERN.matcher(success).matches()) return;
        //2、判断页面是否已经销毁；
        if (cordovaWebviewFragment.getActivity() == null ||
                cordovaWebviewFragment.getActivity().isFinishing()
                || cordovaWebviewFragment.getActivity().isDestroyed()) {
            return;
        }
        //3、调当前页面方法，启动刷脸核身环境；
        cordovaWebviewFragment.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ModuleApiManager.getFaceVerifyApi().getFaceData(cordovaWebviewFragment.getActivity2(), IFaceVerifyApi.UseFor.Security, openByUser, new Method.Action2<Activity, JSONObject>() {
                    @Override
                    public void invoke(Activity activity, JSONObject jsonObject) {
                        // This default result is used when func is null.
                        String resultJson = FaceVerifyPlugin.getResuleObject(UITools.getLocaleTextResource(R.string.success), 0).toString();
                        if (func != null) {
                            try {
                                JSONObject resultObject = FaceVerifyPlugin.getResuleObject("", 0);
                                // If func.invoke or put throws, the catch leaves resultJson as the
                                // default success text, so the page still receives code 0.
                                resultObject.put("data", func.invoke(jsonObject));
                                resultJson = resultObject.toString();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // With success "app.onFace", this evaluates "app.onFace({...});", where
                        // {...} is resultJson.
                        cordovaWebviewFragment.webView.evaluateJavascript(StringUtil.format(success + "(%s);", resultJson), null);
                    }
                }, new Method.Action2<Integer, String>() {
                    // 失败回调
                    @Override
                    public void invoke(Integer code, String message) {
                        // The module's code and message pass through as they are. Cancel, by
                        // contrast, always reports code 1 with localized text.
                        String resultJson = FaceVerifyPlugin.getResuleObject(message, code).toString();
                        cordovaWebviewFragment.webView.evaluateJavascript(StringUtil.format(success + "(%s);", resultJson), null);
                    }
                }, new Method.Action() {
                    // 取消
                    @Override
                    public void invoke() {
                        String resultJson = FaceVerifyPlugin.getResuleObject(UITools.getLocaleTextResource(R.string.canceled), 1).toString();
                        cordovaWebviewFragment.webView.evaluateJavascript(StringUtil.format(success + "(%s);", resultJson), null);
                    }
                });
            }
        });

    }

}
