/*
 * Wraps a Retrofit service on EMB_HTTP_URI that serves message history and pinned conversations.
 * getService creates the service on demand through init and throws when the address is empty.
 * Instance is static state shared by both, and both methods are synchronized on the class.
 * getHistoryMsgs turns the JSON answer into a stream of DMessageModel, one for each element of
 * "r", marked as read and set up for the current user. addMsgStick and deleteMsgStick start their
 * request on the io scheduler, return at once and only print failures.
 */
package com.quaviro.sled.http;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.httpclient.CMOkHttpClientFactory;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.httpclient.RetrofitRequestClient;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DMsgStickModel;
import com.quaviro.sled.model.MessageModel;
import com.quaviro.sled.module.ModuleApiManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The message service's HTTP side, on the EMB_HTTP_URI server: history messages of a
 * conversation and the pinned (stick) conversations. init() builds the client again after the
 * server config changed.
 */
public class MessageService {
    /**
     * Public, so code can read or swap it directly; null until init succeeds or after init sees an
     * empty address.
     */
    public static IMessageHttpService Instance;

    public interface IMessageHttpService {
        /** Messages of a conversation sent before beforeTime (newest first), in the link's JSON. */
        @GET("emb/message/history")
        Observable<JsonObject> getHistoryMsgs(@Query("talkWithType") int talkWithType, @Query("talkWithId") String talkWithId,
                                              @Query("beforeTime") Long beforeTime, @Query("pageSize") int pageSize);

        @GET("emb/msgStick/list")
        Observable<DataResult<List<DMsgStickModel>>> getMsgSticks();

        @FormUrlEncoded
        @POST("emb/msgStick/add")
        Observable<JsonObject> addMsgStick(@Field("stickId") String stickId, @Field("type") int type);

        @FormUrlEncoded
        @POST("emb/msgStick/delete")
        Observable<JsonObject> deleteMsgStick(@Field("stickId") String stickId);
    }

    /**
     * Synchronized with getService so two threads cannot build or clear Instance at the same time.
     */
    public static synchronized void init() {
        String baseUrl = ATCompileUtil.EMB_HTTP_URI;
        // An empty address clears Instance, so getService fails fast instead of using a service
        // built on an earlier address.
        if (TextUtils.isEmpty(baseUrl)) {
            Instance = null;
            return;
        }
        // Uses a client of its own, from the shared factory's builder, with 30-second connect and
        // read timeouts.
        Retrofit retrofit = RetrofitRequestClient.createRetrofitBuilder(baseUrl)
                .client(CMOkHttpClientFactory.getInstance()
                        .createOkHttpClientBuilder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .build())
                .build();
        Instance = retrofit.create(IMessageHttpService.class);
    }

    protected static synchronized IMessageHttpService getService() {
        // Tries init again on each call while Instance is null, so an address set later is picked
        // up.
        if (Instance == null)
            init();
        if (Instance == null)
            throw new IllegalStateException("emb Http Uri is empty");
        return Instance;
    }

    /**
     * Emits each history message as a stored-message model seen by the current user. beforeTime
     * null means from the newest.
     */
    public static Observable<DMessageModel> getHistoryMsgs(int talkWithType, String talkWithId, Long beforeTime, int pageSize) {
        // The request and the parsing run when the Observable is subscribed; getService runs at
        // once and can throw IllegalStateException.
        return getService().getHistoryMsgs(talkWithType, talkWithId, beforeTime, pageSize)
                .flatMap(new Function<JsonObject, ObservableSource<DMessageModel>>() {
                    @Override
                    public ObservableSource<DMessageModel> apply(JsonObject result) throws Exception {
                        // The answer is a wrapper: "s" false means failure and "m" holds the
                        // message. A missing "s" counts as success.
                        if (result.has("s") && !result.get("s").getAsBoolean())
                            throw new RuntimeException(result.has("m") ? result.get("m").getAsString() : "history request fail");
                        // The user id is read once per answer and used for every message in it.
                        String userId = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
                        // A missing or non-array "r" yields no messages instead of an error.
                        JsonArray array = result.has("r") && result.get("r").isJsonArray() ? result.getAsJsonArray("r") : new JsonArray();
                        // concatWith keeps the server's order. For example, an "r" with three
                        // elements emits three models in array order and then completes.
                        Observable<DMessageModel> msgs = Observable.empty();
                        for (JsonElement element : array) {
                            MessageModel msg = MessageModel.parseJsonToMessage(element.toString());
                            // History messages are marked read before conversion, so they never
                            // appear as unread.
                            msg.setIsRead(1);
                            DMessageModel dmsg = msg.toDModel();
                            dmsg.initWithCurrUser(userId);
                            // A message counts as received when someone else sent it: one from
                            // "u2", viewed by "u1", is received, and one from "u1" is not.
                            dmsg.setReceived(!userId.equals(dmsg.getFromId()));
                            msgs = msgs.concatWith(Observable.just(dmsg));
                        }
                        return msgs;
                    }
                });
    }

    public static void addMsgStick(String stickId, int type) {
        // subscribeOn(io) keeps the network call off the calling thread; the answer is ignored and
        // the caller gets no result.
        getService().addMsgStick(stickId, type).subscribeOn(Schedulers.io())
                .subscribe(new io.reactivex.functions.Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject jsonObject) {
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // A failure is only printed, so a pin that did not reach the server goes
                        // unreported to the caller.
                        throwable.printStackTrace();
                    }
                });
    }

    public static void deleteMsgStick(String stickId) {
        // Works like addMsgStick: the request runs on the io scheduler, the answer is ignored and
        // a failure is only printed.
        getService().deleteMsgStick(stickId).subscribeOn(Schedulers.io())
                .subscribe(new io.reactivex.functions.Consumer<JsonObject>() {
                    @Override
                    public void accept(JsonObject jsonObject) {
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }
}
