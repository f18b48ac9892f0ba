/*
 * Counts installed apps that have a newer version on the app service. load collects the code of
 * every installed app, asks the service for those codes and, matching results by code, counts each
 * remote entry whose version number is higher than the local one. The count is written to
 * newAppNum only at the end. A load that throws therefore leaves the previous count for
 * getNewAppNum.
 */
package com.quaviro.sled.app;

import com.quaviro.app.AppDataHandler;
import com.quaviro.app.AppDataServiceApi;
import com.quaviro.app.IAppModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 检测已安装应用是否有新版本：load联网比较版本，getNewAppNum给出上次检测到的新版本数。
 */
public class AppVersionChecker {
    private static final AppVersionChecker instance = new AppVersionChecker();

    public static AppVersionChecker getInstance() {
        return instance;
    }

    /**
     * volatile so that a count written by load on a worker thread is seen by getNewAppNum on any
     * other thread.
     */
    protected volatile int newAppNum;

    /**
     * 阻塞的网络请求，不可在主线程调用
     */
    public void load() throws Throwable {
        List<IAppModel> installed = AppDataHandler.getAppDataHandlerImpl().getList();
        if (installed.isEmpty()) {
            newAppNum = 0;
            return;
        }
        // Keyed by code, so if two installed entries share a code, the later one is compared,
        // while codes lists that code twice.
        Map<String, IAppModel> localByCode = new HashMap<>();
        List<String> codes = new ArrayList<>();
        for (IAppModel app : installed) {
            localByCode.put(app.getCode(), app);
            codes.add(app.getCode());
        }
        int num = 0;
        for (IAppModel remote : AppDataServiceApi.getInstance().getApps(codes)) {
            IAppModel local = localByCode.get(remote.getCode());
            // Remote entries with no local match are skipped. For example, local 3 and remote 5
            // adds one, while equal versions add nothing.
            if (local != null && remote.getVersionNumber() > local.getVersionNumber()) {
                num++;
            }
        }
        newAppNum = num;
    }

    public int getNewAppNum() {
        return newAppNum;
    }
}
