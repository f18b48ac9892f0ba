package com.quaviro.sled.apns.processor;

import android.content.Context;

import com.quaviro.sled.model.DMessageModel;

/**
 * Messages of one-to-one chats (talk-with type 1): control and revoke messages take the common
 * path, everything else is kept as a chat message.
 */
public class PrivateProcessor extends ProcessorBase {
    public PrivateProcessor(Context context) {
        super(context);
    }

    @Override
    public boolean onProcess(DMessageModel msg) {
        if (processCommon(mContext, msg))
            return false;
        super.onProcess(msg);
        return false;
    }
}
