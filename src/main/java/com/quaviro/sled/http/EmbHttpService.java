/*
 * Resolves the merged-forward message detail through a separately configured HTTP endpoint.
 * getInstance lazily builds the Retrofit service for ATCompileUtil.EMB_HTTP_URI, first loading the
 * remote server config when that URI is not yet known. getForwardMsgDetail calls the service
 * synchronously and returns the data string. Failures are turned into localized RuntimeExceptions
 * for the offline, timeout and 413 cases; other failures give null.
 */
package com.quaviro.sled.http;

import android.text.TextUtils;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.httpclient.CMOkHttpClientFactory;
import com.quaviro.sled.httpclient.RetrofitRequestClient;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.util.NetworkUtil;
import com.quaviro.sled.util.ServerConfigManager;
import com.quaviro.sled.util.UITools;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.extension.RxHelper;

public class EmbHttpService {

    /**
     * The URI the cached service was built for; it is compared against the current URI to decide
     * whether to build again.
     */
    private static String embHttpUrl;
    private static IEmbHttpService Instance;

    private static IEmbHttpService _getInstance(){
        if(ATCompileUtil.EMB_HTTP_URI == null) return null;
        // A service is built only while none exists; once built, it is reused even if EMB_HTTP_URI
        // changes.
        if(Instance == null && !ATCompileUtil.EMB_HTTP_URI.equals(embHttpUrl)) {
            embHttpUrl = ATCompileUtil.EMB_HTTP_URI;
            // This endpoint gets its own client, with 60-second connect and read timeouts.
            Retrofit retrofit = RetrofitRequestClient.createRetrofitBuilder(ATCompileUtil.EMB_HTTP_URI)
                    .client(CMOkHttpClientFactory.getInstance()
                            .createOkHttpClientBuilder()
                            .connectTimeout(60, TimeUnit.SECONDS)
                            .readTimeout(60, TimeUnit.SECONDS)
                            .build())
                    .build();
            Instance = retrofit.create(IEmbHttpService.class);
        }
        return Instance;
    }

    /**
     * 获取合并转发消息资源地址
     * @param forwardMsgDetail
     * @return
     */
    public static String getForwardMsgDetail(String forwardMsgDetail) {
        // Null or empty input returns null without making any request.
        if(TextUtils.isEmpty(forwardMsgDetail)) return null;
        try {
            IEmbHttpService instance = RxHelper.getNextFirstResult(getInstance());
            if(instance == null) return null;
            JsonObject jobj = RxHelper.getNextFirstResult(instance.forwardMsgDetail(forwardMsgDetail));
            return jobj.get("data").getAsString();
        } catch (Exception e) {
            e.printStackTrace();
            // The offline check comes first, so when there is no network, its message wins over
            // the timeout or size message. Any other failure falls through, and the method returns
            // null.
            if (!NetworkUtil.checkNetwork(BaseApplication.Instance)) {
                throw new RuntimeException(UITools.getLocaleTextResource(R.string.problem_with_network_please_check_and_retry));
            }
            if (e instanceof SocketTimeoutException) {
                throw new RuntimeException(UITools.getLocaleTextResource(R.string.request_timeout_try_later));
            } else if (e instanceof HttpException) {
                HttpException httpException = (HttpException)e;
                // HTTP 413 means the forwarded payload was rejected as too large.
                if(httpException.code() == 413 ){
                    throw new RuntimeException(UITools.getLocaleTextResource(R.string.message_request_entity_too_large));
                }

            }
        }
        return null;
    }
    public static Observable<IEmbHttpService> getInstance(){
        return Observable.create(new ObservableOnSubscribe<IEmbHttpService>() {
            @Override
            public void subscribe(ObservableEmitter<IEmbHttpService> observableEmitter) throws Exception {
                try {
                    // Runs on every subscription. If the URI is still unknown,
                    // ServerConfigManager.loadRemote() is called first. Then the cached or newly
                    // built service is emitted through onNext, with no onComplete, or an error is
                    // emitted if no URI is available.
                    if (ATCompileUtil.EMB_HTTP_URI == null) {
                        ServerConfigManager.loadRemote();
                    }
                    Instance = _getInstance();
                    if(Instance != null) {
                        observableEmitter.onNext(Instance);
                    } else {
                        observableEmitter.onError(new RuntimeException("emb Http Uri is empty"));
                    }

                }catch (Throwable e){
                    // A throw from loadRemote or client creation is printed and then
                    // delivered to the subscriber as an error.
                    e.printStackTrace();
                    observableEmitter.onError(e);
                }
            }
        });

    }

    public interface IEmbHttpService {
        @FormUrlEncoded
        @POST("emb/upload/forwardMsgDetail")
        Observable<JsonObject> forwardMsgDetail(@Field("forwardMsgDetail") String forwardMsgDetail);
    }
}
