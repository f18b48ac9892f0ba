package com.quaviro.sled.apns.processor;

import android.content.Context;

import com.quaviro.sled.model.DMessageModel;

/**
 * Messages from the system itself: control messages take the common path, and system
 * notices are kept like chat messages.
 */
public class SystemProcessor extends ProcessorBase {
    public SystemProcessor(Context context) {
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
