/*
 * Collects one-shot interceptors and passes the next activity result to all of them, whatever the
 * request code.
 */
package com.quaviro.nativeplugin.activity.result;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存插件等待的活动结果拦截器；下一个活动结果交给它们，每个拦截器只触发一次。
 */
public class ActivityResultHandler {
    protected final List<IActivityResultIntercept> intercepts = new ArrayList<>();

    /**
     * Synchronized with the snapshot in onActivityResult so adds from other threads are not lost.
     */
    public synchronized void addActivityResultIntercept(IActivityResultIntercept intercept) {
        intercepts.add(intercept);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        List<IActivityResultIntercept> pending;
        synchronized (this) {
            // The list is copied and cleared under the lock, and the callbacks run outside it. An
            // interceptor added during a callback therefore waits for the next result.
            pending = new ArrayList<>(intercepts);
            intercepts.clear();
        }
        for (IActivityResultIntercept intercept : pending) {
            intercept.onActivityResult(requestCode, resultCode, data);
        }
    }
}
