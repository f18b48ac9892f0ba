/*
 * Queues action params per conversation under a lock on the shared map and drains them on the main
 * looper: add appends and posts a drain, and runPending takes one item at a time until the queue
 * is empty, then drops the map entry. Several drains posted for one conversation do no harm, since
 * a later one finds the entry gone and returns at once.
 */
package com.quaviro.sled.util;

import android.os.Handler;
import android.os.Looper;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.module.ModuleApiManager;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 自动回复：an auto-answer message carries actions (action params) for its conversation. They are
 * queued per conversation and run in order on the main thread, each with the conversation's id
 * as the "talkWithId" parameter.
 */
public class AutoAnswerManager {
    private static AutoAnswerManager instance;

    private final Map<String, LinkedList<String>> pending = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized AutoAnswerManager getInstance() {
        if (instance == null)
            instance = new AutoAnswerManager();
        return instance;
    }

    public void add(final String talkWithId, List<String> actionParams) {
        if (actionParams == null || actionParams.isEmpty())
            return;
        // The lock guards only the map and its queues; runPending lets go of it before invoking,
        // so add can append from another thread while an action is running.
        synchronized (pending) {
            LinkedList<String> queue = pending.get(talkWithId);
            if (queue == null) {
                queue = new LinkedList<>();
                pending.put(talkWithId, queue);
            }
            queue.addAll(actionParams);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                runPending(talkWithId);
            }
        });
    }

    protected void runPending(String talkWithId) {
        while (true) {
            String actionParams;
            synchronized (pending) {
                LinkedList<String> queue = pending.get(talkWithId);
                if (queue == null || queue.isEmpty()) {
                    // Removing the empty entry lets the next add start a fresh queue. An action
                    // that throws is only logged, and the loop goes on with the next one.
                    pending.remove(talkWithId);
                    return;
                }
                actionParams = queue.removeFirst();
            }
            Map<String, String> params = new HashMap<>();
            params.put("talkWithId", talkWithId);
            try {
                ModuleApiManager.getDiscoveryApi().invoke(BaseApplication.Instance, actionParams, params);
            } catch (Exception e) {
                LogPrint.error("AutoAnswerManager", "auto answer action failed: " + e);
            }
        }
    }
}
