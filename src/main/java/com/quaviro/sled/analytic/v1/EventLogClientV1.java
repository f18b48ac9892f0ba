/*
 * Version 1 event log client. toEventString flattens an Event, device details and the logged-in
 * operator into one JSON string. putFile uploads a log file through the nested uploader, which
 * targets the commitAnalysisLogs path under ATCompileUtil.UAM_URL. It then checks the response
 * envelope and throws CustomException when the upload is rejected.
 */
package com.quaviro.sled.analytic.v1;

import android.os.Build;
import android.text.TextUtils;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.analytic.Event;
import com.quaviro.sled.analytic.EventFileUploader;
import com.quaviro.sled.analytic.IEventLogClient;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.file.storage.PutFileRequestBuilder;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.http.file.FileUploader;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.DeviceUniqueIdFactory;
import com.quaviro.sled.util.LogPrint;

import java.io.File;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class EventLogClientV1 implements IEventLogClient {

    EventFileUploaderV1 uploaderV1 = new EventFileUploaderV1();

    @Override
    public String toEventString(Event event) {

        JSONObject json = new JSONObject();

        try {
            // Only JSONException is caught below, so an exception from reading the login info or
            // operator propagates to the caller.
            DUserModel operator = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();
            // Device id and model are recomputed on every call instead of reading Event's cached
            // static values.
            json.put("deviceId", DeviceUniqueIdFactory.generateDeviceUniqueId(CMBaseApplication.Instance));
            json.put("deviceType", DeviceUniqueIdFactory.getPhoneModel());
            json.put("deviceName", Build.MODEL);
            json.put("moduleCategory", event.getModuleCategory());
            json.put("moduleName", event.getModuleName());
            json.put("eventType", event.getEventType());
            json.put("eventTime", event.getEventTime());
            json.put("eventEntry", event.getEventEntry());
            json.put("eventParams", event.getEventParams());
            json.put("targetId", event.getTargetId());
            json.put("targetName", event.getTargetName());
            json.put("operatorId", operator.getUserId());
            json.put("operatorName", operator.getName());
            json.put("eCode", operator.getECode());
        } catch (JSONException e) {
            // On failure, fields put before the exception stay, so a partial JSON object is
            // returned.
            LogPrint.error("Got exception converting an Event to JSON");
        }

        return json.toString();
    }

    @Override
    public void putFile(final String fileName, final File file) throws Exception {
        FileUploader fileUploader = uploaderV1.putLogFile(fileName, file, null);
        Response response = fileUploader.getResponse();
        String responseText = fileUploader.getResponseText();
        JSONObject result = null;
        // The body is parsed only for a successful HTTP status with a non-empty body; a "d"
        // wrapper is unwrapped, so {"d":{...}} yields the inner object, otherwise the top level is
        // used.
        if (response.isSuccessful() && !TextUtils.isEmpty(responseText)) {
            result = new JSONObject(responseText);
            if (result.has("d")) {
                result = result.getJSONObject("d");
            }
        }
        // Reached when the status failed or the body was empty; the HTTP code is put in the
        // message.
        if (result == null) {
            throw new CustomException("Log upload failed: " + response.code());
        }
        // The chosen object is re-serialized into DataResult, and a false isS fails with the
        // server's getM message.
        DataResult<JSONObject> dataResult = new DataResult<>(result.toString());
        if (!dataResult.isS()) {
            throw new CustomException(dataResult.getM());
        }
    }

    /**
     * Points the shared upload logic at the version 1 endpoint.
     */
    class EventFileUploaderV1 extends EventFileUploader {

        @Override
        public PutFileRequestBuilder createPutFileRequestContext() {
            String Url = "analysisLoging/commitAnalysisLogs";
            PutFileRequestBuilder putFileRequestBuilder = super.createPutFileRequestContext();
            putFileRequestBuilder.url(HttpRequest.packUrl(ATCompileUtil.UAM_URL, Url));
            return putFileRequestBuilder;
        }
    }
}
