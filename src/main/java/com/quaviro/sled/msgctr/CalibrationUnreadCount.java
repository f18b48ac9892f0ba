package com.quaviro.sled.msgctr;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.tcp.link.ChatConversationManager;

import io.reactivex.schedulers.Schedulers;

/**
 * Recounts every conversation's unread messages from the message table when the app comes back
 * to the front, so counts kept in memory while it was away are put right. Switching between the
 * app's own screens (a pause closely followed by a resume) does not recount.
 */
public class CalibrationUnreadCount {
    protected static final long DELAY = 1000;
    protected static final Handler handler = new Handler(Looper.getMainLooper());
    protected static boolean isPaused = true;

    protected static final Runnable markPaused = new Runnable() {
        @Override
        public void run() {
            isPaused = true;
        }
    };

    public static void onActivityResume() {
        handler.removeCallbacks(markPaused);
        if (!isPaused)
            return;
        isPaused = false;
        if (!ModuleApiManager.getAuthApi().isLogin())
            return;
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                try {
                    ChatConversationManager manager = ChatConversationManager.getInstance();
                    boolean changed = false;
                    for (DChatConversationModel model : manager.copy2()) {
                        int before = model.getUnreadCount();
                        manager.reloadUnreadCount(model.getTalkWithId());
                        changed |= before != model.getUnreadCount();
                    }
                    if (changed) {
                        ModuleApiManager.getMsgCenterApi().notifyMessageReaded();
                        BaseApplication.Instance.sendLocalBroadcast(new Intent(CommonStatic.ACTION_MESSAGE_READED));
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void onActivityPause() {
        handler.removeCallbacks(markPaused);
        handler.postDelayed(markPaused, DELAY);
    }
}
