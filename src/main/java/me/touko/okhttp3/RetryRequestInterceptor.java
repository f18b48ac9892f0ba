package me.touko.okhttp3;

import android.content.Context;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.touko.core.storage.Storage;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

/**
 * Keeps requests that could not reach the server and sends them again later. A request that the
 * config marks as retryable and that fails with an I/O error is stored (the caller still gets
 * the error); each retryTrigger sends the stored ones again, at most once per minRetryDuration
 * each, until the server answers, they are older than life, or they were tried maxRetryTimes
 * (a negative life or maxRetryTimes means no limit).
 */
public class RetryRequestInterceptor implements Interceptor {
    private static final RetryRequestInterceptor instance = new RetryRequestInterceptor();

    public static RetryRequestInterceptor getInstance() {
        return instance;
    }

    /**
     * What is retried, how often, and where it is kept.
     */
    public static abstract class RetryConfig {
        /** Milliseconds to wait at least between two tries of one request. */
        public abstract long minRetryDuration();

        /** Milliseconds a stored request is kept, negative for ever. */
        public abstract long life();

        /** Tries of a stored request, negative for no limit. */
        public abstract int maxRetryTimes();

        public abstract boolean isRetryRequest(Request request);

        protected abstract Storage storage(Context context);

        protected abstract OkHttpClient okHttpClient();
    }

    /** Marks a request sent again by this interceptor, so that it is not stored twice. */
    private static final class Replay {
    }

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private volatile RetryConfig config;
    private volatile Storage storage;

    protected RetryRequestInterceptor() {
    }

    public synchronized void init(Context context, RetryConfig config) {
        this.storage = config.storage(context);
        this.config = config;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        RetryConfig config = this.config;
        Storage storage = this.storage;
        if (config == null || storage == null || request.tag(Replay.class) != null || !config.isRetryRequest(request))
            return chain.proceed(request);
        try {
            return chain.proceed(request);
        } catch (IOException e) {
            try {
                save(storage, request);
            } catch (Exception saveError) {
                saveError.printStackTrace();
            }
            throw e;
        }
    }

    /**
     * Sends the stored requests again, in the background.
     */
    public void retryTrigger() {
        if (config == null || storage == null)
            return;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                retryAll();
            }
        });
    }

    protected void retryAll() {
        RetryConfig config = this.config;
        Storage storage = this.storage;
        if (config == null || storage == null)
            return;
        long now = System.currentTimeMillis();
        for (String key : storage.keys()) {
            try {
                String text = storage.get(key);
                if (text == null)
                    continue;
                JSONObject record = new JSONObject(text);
                int tries = record.optInt("tries");
                if ((config.life() >= 0 && now - record.getLong("created") > config.life())
                        || (config.maxRetryTimes() >= 0 && tries >= config.maxRetryTimes())) {
                    storage.remove(key);
                    continue;
                }
                if (now - record.optLong("lastTry") < config.minRetryDuration())
                    continue;
                Request request = toRequest(record);
                record.put("tries", tries + 1);
                record.put("lastTry", now);
                try {
                    Response response = config.okHttpClient().newCall(request).execute();
                    response.close();
                    // the server answered: sending it again would not do better
                    storage.remove(key);
                } catch (IOException e) {
                    storage.put(key, record.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
                storage.remove(key);
            }
        }
    }

    protected void save(Storage storage, Request request) throws Exception {
        JSONObject record = new JSONObject();
        record.put("method", request.method());
        record.put("url", request.url().toString());
        JSONArray headers = new JSONArray();
        Headers requestHeaders = request.headers();
        for (int i = 0; i < requestHeaders.size(); i++)
            headers.put(new JSONArray().put(requestHeaders.name(i)).put(requestHeaders.value(i)));
        record.put("headers", headers);
        RequestBody body = request.body();
        if (body != null) {
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            record.put("body", Base64.encodeToString(buffer.readByteArray(), Base64.NO_WRAP));
            if (body.contentType() != null)
                record.put("contentType", body.contentType().toString());
        }
        long now = System.currentTimeMillis();
        record.put("created", now);
        record.put("lastTry", now);
        record.put("tries", 0);
        storage.put(now + "-" + Integer.toHexString(System.identityHashCode(request)), record.toString());
    }

    protected Request toRequest(JSONObject record) throws Exception {
        Request.Builder builder = new Request.Builder().url(record.getString("url"));
        JSONArray headers = record.getJSONArray("headers");
        for (int i = 0; i < headers.length(); i++) {
            JSONArray header = headers.getJSONArray(i);
            builder.addHeader(header.getString(0), header.getString(1));
        }
        RequestBody body = null;
        if (record.has("body")) {
            MediaType contentType = record.has("contentType") ? MediaType.parse(record.getString("contentType")) : null;
            body = RequestBody.create(contentType, Base64.decode(record.getString("body"), Base64.NO_WRAP));
        }
        builder.method(record.getString("method"), body);
        builder.tag(Replay.class, new Replay());
        return builder.build();
    }
}
