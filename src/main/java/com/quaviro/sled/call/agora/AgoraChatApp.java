package com.quaviro.sled.call.agora;

import android.text.TextUtils;

import com.quaviro.sled.call.RealTimeChatAppAbstract;

/**
 * The call app for the RTC engine sessions (AgoraChatSession): the engine needs no start-up or
 * login of its own, so calls are possible whenever the server config holds its app id.
 */
public class AgoraChatApp extends RealTimeChatAppAbstract {
    public AgoraChatApp() {
    }

    @Override
    public boolean isEnable(int type, String talkWithId) {
        return !TextUtils.isEmpty(AgoraChatContract.getInstance().getAppId());
    }
}
