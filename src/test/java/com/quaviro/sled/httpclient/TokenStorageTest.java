/*
 * Checks two parts of the HTTP layer, running under Robolectric with BaseApplication as the
 * application. First, a sign-in token answer is parsed with Gson and given an absolute expiry,
 * then saved through HttpRequestClient.saveToken and read back from the SharedPrefManager
 * singleton. updateToken must keep a fresh token, and logout must clear the token and the static
 * isAuthed flag. Those calls share that stored state, so the order save, check, logout matters.
 * Second, a CacheInterceptor is placed ahead of an interceptor that answers each call itself, and
 * a 3 MiB body with no declared length must stay out of CacheManager.
 */
package com.quaviro.sled.httpclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.authentication.TokenModel;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.sled.util.SharedPrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.extension.cache.CacheInterceptor;
import okhttp3.extension.cache.CacheManager;
import okio.Buffer;

/**
 * The tokens of a sign-in answer kept by HttpRequestClient, checked before use, and dropped at
 * sign-out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class TokenStorageTest {

    @Test
    public void signInTokensAreKeptUsedWhileFreshAndDroppedAtSignOut() throws Exception {
        TokenModel tokenModel = new Gson().fromJson(
                "{\"access_token\":\"a1\",\"refresh_token\":\"r1\",\"expires_in\":7200}", TokenModel.class);
        assertEquals(7200, tokenModel.getExpiresIn());
        // expires_in is in seconds, so the expiry is now plus 7200 × 1000 = 7,200,000 ms. The
        // 1000L literal makes the product long, so an int expires_in above about 2,147,483 seconds
        // cannot overflow.
        tokenModel.setExpiresTime(System.currentTimeMillis() + tokenModel.getExpiresIn() * 1000L);
        HttpRequestClient.saveToken(tokenModel);

        SharedPrefManager spm = SharedPrefManager.getInstance(BaseApplication.Instance);
        assertEquals("a1", spm.getAccessToken().token);
        // Comparing with the model's own expiry checks that saving keeps that exact time instead
        // of working out another one.
        assertEquals(tokenModel.getExpiresTime(), spm.getAccessToken().expiresTime);
        assertEquals("r1", spm.getRefreshToken().token);
        // A token just saved is used as it is: nothing is renewed.
        assertTrue(HttpRequestClient.updateToken());
        assertEquals("a1", spm.getAccessToken().token);

        HttpRequestClient.logout();
        assertFalse(HttpRequestClient.isAuthed);
        assertTrue(spm.isEmptyAccessToken());
        // Without a session there is nothing to renew.
        assertFalse(HttpRequestClient.updateToken());
    }

    @Test
    public void chunkedTextAnswerOverTheCacheCapIsNotCached() throws Exception {
        // CacheManager is pointed at the app's OkHttp cache directory before the call, so the
        // CacheManager.get lookup below reads the same store the interceptor would write to.
        CacheManager.init(new File(DirectoryUtil.getOkhttpCacheDir()));
        String url = "http://localhost/big.json";
        // 3 × 1024 × 1024 = 3,145,728 bytes, a size over the cache cap that the test name refers
        // to.
        final int size = 3 * 1024 * 1024;
        // Interceptors run in the order added. CacheInterceptor sees the request first and the
        // answer last. The second interceptor never calls proceed, so no network is touched.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new CacheInterceptor())
                .addInterceptor(chain -> new Response.Builder().request(chain.request())
                        .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                        // No declared length, as a chunked answer has.
                        .body(ResponseBody.create(MediaType.parse("application/json"), -1,
                                new Buffer().write(new byte[size])))
                        .build())
                .build();

        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            // The caller still gets every one of the 3,145,728 bytes, even though the answer is
            // not cached.
            assertEquals(size, response.body().bytes().length);
        }
        // null means nothing was stored under the URL.
        assertNull(CacheManager.get(url));
    }
}
