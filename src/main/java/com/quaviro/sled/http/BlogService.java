package com.quaviro.sled.http;

import com.google.gson.JsonObject;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.httpclient.RetrofitRequestClient;

import io.reactivex.Observable;

import retrofit2.http.GET;

/**
 * The blog service's counts for the signed-in user, on the blog address. init() builds the service
 * anew when the server changes.
 */
public class BlogService {
    public static IBlogService Instance;

    static {
        init();
    }

    public static void init() {
        Instance = RetrofitRequestClient.getInstance().createService(ATCompileUtil.BLOG_URL, IBlogService.class);
    }

    public interface IBlogService {
        /** What the user has not read yet: comments, mentions, praises and the like, by name. */
        @GET("v1/blog/notread/count")
        Observable<DataResult2<JsonObject>> getNotReadCount();
    }
}
