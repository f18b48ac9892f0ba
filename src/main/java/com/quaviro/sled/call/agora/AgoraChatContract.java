package com.quaviro.sled.call.agora;

import com.quaviro.sled.model.SystemConfigModel;

/** What an RTC engine session needs from the server config: the engine's app id. */
public class AgoraChatContract {
    protected static AgoraChatContract instance;

    public static synchronized AgoraChatContract getInstance() {
        if (instance == null)
            instance = new AgoraChatContract();
        return instance;
    }

    /** The configured key (VIDEO_SERVER_AGORA_KEY); empty when calls are not set up. */
    public String getAppId() {
        return SystemConfigModel.getVideoServerAgoraKey();
    }
}
