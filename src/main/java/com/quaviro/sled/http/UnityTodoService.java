package com.quaviro.sled.http;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.httpclient.RetrofitRequestClient;

/**
 * Holds the Retrofit proxy for the unified to-do server in the static Instance; init rebuilds it
 * for the current UNITY_TODO_URL (no address, no proxy).
 */
public class UnityTodoService {
    public static IUnityTodoService Instance;

    public interface IUnityTodoService {
    }

    public static void init() {
        Instance = ATCompileUtil.UNITY_TODO_URL == null ? null
                : RetrofitRequestClient.getInstance().createService(ATCompileUtil.UNITY_TODO_URL, IUnityTodoService.class);
    }
}
