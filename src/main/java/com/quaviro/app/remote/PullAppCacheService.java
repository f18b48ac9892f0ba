/*
 * Keeps the latest app records fetched from the server, keyed by app code, in a lazily created
 * singleton. pull fetches the given codes and overwrites their cache entries; getCacheApp reads
 * them back without a network call.
 */
package com.quaviro.app.remote;

import com.quaviro.app.AppDataServiceApi;
import com.quaviro.app.IAppModel;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 从服务器拉取的应用信息缓存，用于检测更新。
 */
public class PullAppCacheService {
    private static PullAppCacheService instance;

    public static synchronized PullAppCacheService createInstance() {
        if (instance == null) {
            instance = new PullAppCacheService();
        }
        return instance;
    }

    public static PullAppCacheService getInstance() {
        return createInstance();
    }

    /**
     * After reset, the next getInstance builds a new instance with an empty cache.
     */
    public static synchronized void reset() {
        instance = null;
    }

    protected final Map<String, IAppModel> cache = new ConcurrentHashMap<>();

    /**
     * 拉取应用信息并更新缓存
     */
    public List<IAppModel> pull(String... codes) throws Throwable {
        List<String> codeList = new java.util.ArrayList<>();
        Collections.addAll(codeList, codes);
        List<IAppModel> apps = AppDataServiceApi.getInstance().getApps(codeList);
        // A null answer from the service returns an empty list and leaves the cache as it was.
        if (apps == null) return Collections.emptyList();
        for (IAppModel app : apps) {
            cache.put(app.getCode(), app);
        }
        return apps;
    }

    public IAppModel getCacheApp(String code) {
        return cache.get(code);
    }
}
