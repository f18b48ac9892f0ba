/*
 * Stores and replays the text of GET responses while CacheManager has a folder, keyed by the
 * request's full URL string, with the media type stored beside it under the key plus "#type". A
 * network success may be stored; a network failure is answered from the store.
 */
package okhttp3.extension.cache;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Keeps the text of each successful GET response (JSON, XML, text) in CacheManager and, when
 * the network fails, answers the same GET from there. Such an answer carries the header
 * "Cache-Control: only-if-cache", so a caller can tell it from a fresh one.
 */
public class CacheInterceptor implements Interceptor {
    public static final String HEADER_FROM_CACHE = "only-if-cache";
    private static final long MAX_CACHED_LENGTH = 2 * 1024 * 1024;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Non-GET requests, and any request before CacheManager.init, pass straight through and
        // are neither stored nor replayed.
        if (!"GET".equals(request.method()) || CacheManager.getCacheDir() == null)
            return chain.proceed(request);
        String key = request.url().toString();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            String text = CacheManager.get(key);
            // With nothing stored for this URL the original network failure propagates unchanged.
            if (text == null)
                throw e;
            String contentType = CacheManager.get(key + "#type");
            return new Response.Builder()
                    .request(request)
                    .protocol(Protocol.HTTP_1_1)
                    .code(200)
                    .message("OK")
                    .header("Cache-Control", HEADER_FROM_CACHE)
                    .body(ResponseBody.create(contentType == null ? null : MediaType.parse(contentType), text))
                    .build();
        }
        ResponseBody body = response.body();
        // Only a 200 with a text body of at most 2 MiB is stored; a length of -1 means unknown, so
        // peekBody reads up to MAX_CACHED_LENGTH + 1 bytes without consuming them, e.g. an
        // unknown-length 3 MiB body peeks as 2097153 bytes and is skipped.
        if (response.code() == 200 && body != null && isText(body.contentType())
                && body.contentLength() <= MAX_CACHED_LENGTH
                && (body.contentLength() >= 0
                        || response.peekBody(MAX_CACHED_LENGTH + 1).contentLength() <= MAX_CACHED_LENGTH)) {
            // string() consumes the body, so the response handed on gets a new body built from the
            // same text.
            String text = body.string();
            MediaType contentType = body.contentType();
            try {
                CacheManager.put(key, text);
                CacheManager.put(key + "#type", String.valueOf(contentType));
            } catch (IOException e) {
                e.printStackTrace();
            }
            return response.newBuilder().body(ResponseBody.create(contentType, text)).build();
        }
        return response;
    }

    protected boolean isText(MediaType mediaType) {
        if (mediaType == null)
            return false;
        String subtype = mediaType.subtype();
        return "text".equals(mediaType.type()) && !"html".equals(subtype)
                || subtype.equals("json") || subtype.equals("xml") || subtype.endsWith("+json") || subtype.endsWith("+xml");
    }
}
