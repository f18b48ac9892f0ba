/*
 * Client for the room service of real-time calls. It uses Retrofit endpoints at the configured RTC
 * base URL. The calls that create a room or read one first check that the URL is configured, then
 * wait for the response and return its data. The member operations return the raw Observable for
 * the caller to subscribe to. Ending a room is sent in the background.
 */
package com.quaviro.sled.call.service;

import android.text.TextUtils;

import com.quaviro.sled.call.UserInfo;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.httpclient.CMOkHttpClientFactory;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.httpclient.RetrofitRequestClient;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.rx.EmptyNextAction;
import com.quaviro.sled.rx.EmptyThrowableAction;
import com.quaviro.sled.util.ServerConfigManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.extension.RxHelper;

public class RoomServiceApi {

    /**
     * Each response is wrapped in DataResult2. Member operations identify the room with the roomId
     * query parameter.
     */
    public interface IRoomService {
        @POST("v1/init")
        Observable<DataResult2<ServiceRoomInfo>> init(@Body JsonArray users);

        @POST("v1/member/invite")
        Observable<DataResult2<ServiceRoomInfo>> invite(@Query("roomId") String roomId, @Body JsonArray users);

        @GET("v1/member/list")
        Observable<DataResult2<ServiceRoomInfo>> getRoomInfo(@Query("roomId") String roomId);

        @POST("v1/member/focus")
        Observable<DataResult2> setJustLookUser(@Query("roomId") String roomId, @Query("userId") String userId);

        @POST("v1/member/camera")
        Observable<DataResult2> setCameraOpen(@Query("roomId") String roomId, @Query("userId") String userId, @Query("openCamera") boolean openCamera);

        @POST("v1/member/remove")
        Observable<DataResult2> removeUser(@Query("roomId") String roomId, @Query("userId") String userId);

        @POST("v1/member/silent/set")
        Observable<DataResult2> setSilent(@Query("roomId") String roomId, @Query("userId") String userId, @Query("isSilent") boolean isSilent);

        @POST("v1/end")
        Observable<DataResult2> end(@Query("roomId") String roomId);
    }

    /**
     * Shared by every method and replaced whenever initServiceApi runs, so a rebuilt client takes
     * effect for later calls.
     */
    public static IRoomService Instance;

    static {
        // Builds the client when the class loads, using whatever RTC URI is configured at that
        // moment.
        initServiceApi();
    }

    public static void initServiceApi() {
        // Both the connect timeout and the read timeout are 15 seconds.
        Instance = RetrofitRequestClient.createRetrofitBuilder(ServerConfigManager.getServerConfigModel().getRtcUri())
                .client(CMOkHttpClientFactory.getInstance().createOkHttpClientBuilder()
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .readTimeout(15, TimeUnit.SECONDS)
                        .build())
                .build()
                .create(IRoomService.class);
    }

    /**
     * Does nothing when the RTC URI is already set. Otherwise it loads the remote configuration,
     * fails with CustomException if the URI is still empty, and rebuilds Instance so requests go
     * to the new base URL.
     */
    protected static void checkRtcUri() throws Throwable {
        if (!TextUtils.isEmpty(ServerConfigManager.getServerConfigModel().getRtcUri())) {
            return;
        }
        ServerConfigManager.loadRemote();
        if (TextUtils.isEmpty(ServerConfigManager.getServerConfigModel().getRtcUri())) {
            throw new CustomException("RtcUri不能为空!");
        }
        initServiceApi();
    }

    /**
     * Sends only the other participants. The logged-in user is skipped, so a list that holds just
     * that user sends an empty array.
     */
    public static ServiceRoomInfo init(List<UserInfo> userInfos) throws Throwable {
        checkRtcUri();
        JsonArray users = new JsonArray();
        for(UserInfo userInfo : userInfos) {
            if (userInfo.getUserId().equals(ModuleApiManager.getAuthApi().getLoginInfo().getUserId())) {
                continue;
            }
            JsonObject user = new JsonObject();
            user.addProperty("userId", userInfo.getUserId());
            user.addProperty("userName", userInfo.getUserName());
            users.add(user);
        }
        // Blocks the calling thread until RxHelper yields a result, then unwraps the room data.
        return RxHelper.getNextFirstResult(Instance.init(users)).getData();
    }

    /**
     * Unlike init, this sends every listed user, including the logged-in one. It also skips
     * checkRtcUri and relies on Instance being already built.
     */
    public static Observable<DataResult2<ServiceRoomInfo>> invite(String roomId, List<UserInfo> userInfos) {
        JsonArray users = new JsonArray();
        for(UserInfo userInfo : userInfos) {
            JsonObject user = new JsonObject();
            user.addProperty("userId", userInfo.getUserId());
            user.addProperty("userName", userInfo.getUserName());
            users.add(user);
        }
        // Retrofit Observables are cold, so nothing is sent until the caller subscribes.
        return Instance.invite(roomId, users);
    }

    public static ServiceRoomInfo getRoomInfo(String roomId) throws Throwable {
        checkRtcUri();
        // Throws whatever checkRtcUri or the request raises. It returns the data field of the
        // first result.
        return RxHelper.getNextFirstResult(Instance.getRoomInfo(roomId)).getData();
    }

    /**
     * The pass-throughs below leave subscription and scheduling to the caller.
     */
    public static Observable<DataResult2> setJustLookUser(String roomId, String userId) {
        return Instance.setJustLookUser(roomId, userId);
    }

    public static Observable<DataResult2> setCameraOpen(String roomId, String userId, boolean openCamera) {
        return Instance.setCameraOpen(roomId, userId, openCamera);
    }

    public static Observable<DataResult2> removeUser(String roomId, String userId) {
        return Instance.removeUser(roomId, userId);
    }

    public static Observable<DataResult2> setSilent(String roomId, String userId, boolean isSilent) {
        return Instance.setSilent(roomId, userId, isSilent);
    }

    /**
     * Sends the request without blocking, and the caller gets no result back.
     */
    public static void end(String roomId) {
        Instance.end(roomId)
                .subscribeOn(Schedulers.io())
                .subscribe(new EmptyNextAction(), new EmptyThrowableAction());

    }
}
