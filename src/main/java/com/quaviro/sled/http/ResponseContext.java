package com.quaviro.sled.http;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer to a RequestContext: status, headers and the body, read as text on first use.
 */
public class ResponseContext {
    protected int statusCode;
    protected JSONObject headers = new JSONObject();
    protected String requestUrl;
    protected String charset;
    protected ResponseBody responseBody;
    protected String responseText;
    protected boolean cache;

    public int getStatusCode() { return statusCode; }

    public void setStatusCode(int statusCode) { this.statusCode = statusCode; }

    public boolean isSuccess() {
        return statusCode >= 200 && statusCode < 300;
    }

    public JSONObject getHeaders() { return headers; }

    public void addHeader(String name, String value) {
        try {
            headers.put(name, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getRequestUrl() { return requestUrl; }

    public void setRequestUrl(String requestUrl) { this.requestUrl = requestUrl; }

    public String getCharset() { return charset; }

    public void setCharset(String charset) { this.charset = charset; }

    public ResponseBody getResponseBody() { return responseBody; }

    public void setResponseBody(ResponseBody responseBody) { this.responseBody = responseBody; }

    /** The body as text; the body can be read only once, so the text is kept. */
    public String getResponseText() throws IOException {
        if (responseText == null && responseBody != null) {
            responseText = responseBody.string();
            responseBody = null;
        }
        return responseText;
    }

    public void setResponseText(String responseText) { this.responseText = responseText; }

    /** Whether the answer came from the cache. */
    public boolean isCache() { return cache; }

    public void setCache(boolean cache) { this.cache = cache; }
}
