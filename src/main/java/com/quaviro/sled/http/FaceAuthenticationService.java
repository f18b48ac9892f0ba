/*
 * Sends a face picture to the UAM API face-verify endpoint as a base64 JPEG inside a JSON body,
 * waits on the calling thread for the answer, and turns it into a boolean. An HTTP error status
 * and a DataResult2 that is not a success both become a CustomException that carries the status
 * and body or the server's message.
 */
package com.quaviro.sled.http;

import android.graphics.Bitmap;
import android.util.Base64;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.httpclient.CMOkHttpClientFactory;
import com.quaviro.sled.httpclient.DataResult2;
import com.google.gson.extension.GsonFactory;

import java.io.ByteArrayOutputStream;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Checks a face picture against the signed-in user's registered face, on the UAM API server.
 */
public class FaceAuthenticationService {

    /** true when the face is the signed-in user's; a refused or failed check is an error. */
    public boolean verifyLoginUser(Bitmap faceImage) throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // JPEG quality 80 of 100; the whole compressed picture is held in memory before it is
        // encoded.
        faceImage.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        JSONObject body = new JSONObject();
        // NO_WRAP keeps the base64 text on one line, with no line breaks inside the JSON string
        // value.
        body.put("image", Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP));
        Request request = new Request.Builder()
                .url(HttpRequest.packUrl(ATCompileUtil.UAM_API_URL, "v1/face/verify"))
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString()))
                .build();
        // execute() blocks the calling thread until the server answers or the call fails with an
        // IOException.
        Response response = CMOkHttpClientFactory.getGlobalOkHttpClient().newCall(request).execute();
        // The body is read into text once, before the status check, so the error message below can
        // include it.
        String text = response.body() == null ? "" : response.body().string();
        if (!response.isSuccessful())
            throw new CustomException("code:" + response.code() + ",body:" + text);
        DataResult2<?> result = GsonFactory.getGson().fromJson(text, DataResult2.class);
        if (!result.isSuccess())
            throw new CustomException(result.getMessage());
        // Only data equal to Boolean.TRUE gives true; null or any other data gives false.
        return Boolean.TRUE.equals(result.getData());
    }
}
