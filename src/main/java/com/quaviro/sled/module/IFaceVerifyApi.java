/*
 * Face verification: getFaceData answers through its success, fail or cancel callback rather than
 * a return value, and three boolean queries each take a Context.
 */
package com.quaviro.sled.module;

import android.app.Activity;
import android.content.Context;

import com.quaviro.sled.util.Method;

import org.json.JSONObject;

public interface IFaceVerifyApi {
    /**
     * Tells getFaceData which use the scan serves.
     */
    enum UseFor {
        Login,
        Security
    }

    /**
     * 刷脸取数据：成功回调人脸数据，失败回调错误码与信息，取消回调cancel
     */
    void getFaceData(Activity activity, UseFor useFor, JSONObject options,
                     Method.Action2<Activity, JSONObject> success,
                     Method.Action2<Integer, String> fail,
                     Method.Action cancel);

    boolean isLoginByFace(Context context);

    boolean isOpenFaceLogin(Context context);

    boolean hasFaceRegisterData(Context context);
}
