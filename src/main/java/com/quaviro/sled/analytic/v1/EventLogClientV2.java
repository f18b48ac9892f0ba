/*
 * Version 2 event log client, using the logs base URI from ServerConfigManager. toEventString maps
 * a narrower set of event fields under opt-prefixed names. putFile streams a file to
 * v1/operations/stream/collect and decodes the reply into DataResult2 with Gson. collect posts one
 * LogV2Model, wrapped in a JSON array, to v1/operations/collect.
 */
package com.quaviro.sled.analytic.v1;

import com.quaviro.sled.analytic.Event;
import com.quaviro.sled.analytic.EventFileUploader;
import com.quaviro.sled.analytic.IEventLogClient;
import com.quaviro.sled.analytic.LogV2Model;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.file.storage.PutFileRequestBuilder;
import com.quaviro.sled.http.HttpRequest;
import com.quaviro.sled.http.file.FileUploader;
import com.quaviro.sled.httpclient.CMOkHttpClientFactory;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.ServerConfigManager;
import com.google.gson.extension.GsonFactory;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class EventLogClientV2 implements IEventLogClient {

    EventFileUploaderV2 uploaderV2 = new EventFileUploaderV2();

    @Override
    public String toEventString(Event event) {

        JSONObject json = new JSONObject();

        try {
            json.put("optCategory", event.getModuleCategory());
            // optName takes the event type, and moduleName and eventEntry are not sent.
            json.put("optName", event.getEventType());
            json.put("optTime", event.getEventTime());
            json.put("parameters", event.getEventParams());
            json.put("targetId", event.getTargetId());
            json.put("targetName", event.getTargetName());
        } catch (JSONException e) {
            LogPrint.error("Got exception converting an Event to JSON");
        }

        return json.toString();
    }

    @Override
    public void putFile(final String fileName, final File file) throws Exception {
        FileUploader fileUploader = uploaderV2.putLogFile(fileName, file, null);
        Response response = fileUploader.getResponse();
        String responseText = fileUploader.getResponseText();
        // A non-2xx status fails with both the code and the raw body in the message.
        if (!response.isSuccessful()) {
            throw new CustomException("code:"+response.code()+",responseText:"+responseText);
        }
        // Gson yields null for an empty body, which is treated as a failure like a bad status.
        DataResult2 dataResult2 = GsonFactory.getGson().fromJson(responseText, DataResult2.class);
        if (dataResult2 == null)
            throw new CustomException("code:"+response.code()+",responseText:"+responseText);
        if (!dataResult2.isSuccess())
            throw new com.quaviro.sled.exception.CustomException(dataResult2.getMessage());
    }

    //发送日志详情到日志服务接口
    public void collect(LogV2Model log) throws IOException {
        // Runs the HTTP call synchronously on the calling thread.
        String url = HttpRequest.packUrl(ServerConfigManager.getServerConfigModel().getLogsUri(), "v1/operations/collect");

        OkHttpClient httpClient = CMOkHttpClientFactory.getGlobalOkHttpClient();
        // fastjson serializes the one-element list, so the body is a JSON array such as [{...}].
        String body = com.alibaba.fastjson.JSONObject.toJSONString(Arrays.asList(log));
        Request.Builder reqBuilder = new Request.Builder()
                .url(url)
                .post(RequestBody.create(MediaType.parse("application/json"), body));
        // The response is closed unread, so only transport failures surface, as IOException.
        httpClient.newCall(reqBuilder.build()).execute().close();
    }

    /**
     * Points the shared upload logic at the version 2 stream endpoint under the logs URI.
     */
    class EventFileUploaderV2 extends EventFileUploader {

        @Override
        public PutFileRequestBuilder createPutFileRequestContext() {
            String Url = "v1/operations/stream/collect";
            PutFileRequestBuilder putFileRequestBuilder = super.createPutFileRequestContext();
            putFileRequestBuilder.url(HttpRequest.packUrl(ServerConfigManager.getServerConfigModel().getLogsUri(), Url));
            return putFileRequestBuilder;
        }
    }
}
