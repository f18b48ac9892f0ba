/*
 * Started with ACTION_RECEIVE_ONE_BLOG_MSG, the service saves the one blog message carried in the
 * intent, refreshes the unread hint and stops again; nothing binds to it.
 */
package com.quaviro.sled.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.model.BlogMessageModel;
import com.quaviro.sled.util.NotifyUtil;

/**
 * 微刊消息不进会话：收到的一条（extra "blog_message_service_data"）存下，并刷新未读提示。
 */
public class BlogMessageService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && CommonStatic.ACTION_RECEIVE_ONE_BLOG_MSG.equals(intent.getAction())) {
            BlogMessageModel blogMessageModel = (BlogMessageModel) intent.getSerializableExtra("blog_message_service_data");
            if (blogMessageModel != null) {
                blogMessageModel.save();
                NotifyUtil.refreshDcDynamicText();
            }
        }
        // Stops only if no newer start came in meanwhile; START_NOT_STICKY means a killed service
        // is not restarted without an intent.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
