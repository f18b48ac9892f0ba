package com.quaviro.sled.module.empty;

import android.app.Activity;
import android.content.Context;
import com.quaviro.sled.module.IFaceVerifyApi;
import com.quaviro.sled.util.Method;
import org.json.JSONObject;

/**
 * Stands where no face verification provider is configured; it keeps the provider settings read from the safe-client asset.
 */
public class EmptyFaceVerifyApi extends EmptyApi implements IFaceVerifyApi {

    @Override
    public String getModuleName() {
        return "FaceVerify";
    }

    @Override
    public void getFaceData(Activity activity, UseFor useFor, JSONObject options, Method.Action2<Activity, JSONObject> success, Method.Action2<Integer, String> fail, Method.Action cancel) {
        doNothing();
        if (fail != null)
            fail.invoke(-1, getModuleName() + " is not enabled");
    }

    @Override
    public boolean isLoginByFace(Context context) {
        doNothing();
        return false;
    }

    @Override
    public boolean isOpenFaceLogin(Context context) {
        doNothing();
        return false;
    }

    @Override
    public boolean hasFaceRegisterData(Context context) {
        doNothing();
        return false;
    }

    protected String faceAppId;
    protected String faceAppSer;
    protected String faceLicence;
    protected String faceServer;

    public void setFaceAppId(String faceAppId) {
        this.faceAppId = faceAppId;
    }

    public void setFaceAppSer(String faceAppSer) {
        this.faceAppSer = faceAppSer;
    }

    public void setFaceLicence(String faceLicence) {
        this.faceLicence = faceLicence;
    }

    public void setFaceServer(String faceServer) {
        this.faceServer = faceServer;
    }

}