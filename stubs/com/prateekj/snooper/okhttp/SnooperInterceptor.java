// Stand-in for Android Snooper's OkHttp interceptor (com.prateekj.snooper; not served here):
// records each call (method, URL, status, time) with AndroidSnooper.
package com.prateekj.snooper.okhttp;

import com.prateekj.snooper.AndroidSnooper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.GzipSource;
import okio.Okio;

public class SnooperInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.currentTimeMillis();
        String when = new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(start));
        try {
            Response response = chain.proceed(request);
            AndroidSnooper.getInstance().record(when + " " + request.method() + " " + request.url() + " -> "
                    + response.code() + " (" + (System.currentTimeMillis() - start) + " ms)");
            return response;
        } catch (IOException e) {
            AndroidSnooper.getInstance().record(when + " " + request.method() + " " + request.url() + " -> " + e);
            throw e;
        }
    }

    /** A gzip-encoded response comes back with its body unzipped and the encoding headers gone. */
    public static Response proceedGzip(Response response) {
        ResponseBody body = response.body();
        if (body == null || !"gzip".equalsIgnoreCase(response.header("Content-Encoding"))) {
            return response;
        }
        ResponseBody unzipped = ResponseBody.create(body.contentType(), -1L, Okio.buffer(new GzipSource(body.source())));
        return response.newBuilder()
                .removeHeader("Content-Encoding")
                .removeHeader("Content-Length")
                .body(unzipped)
                .build();
    }
}
