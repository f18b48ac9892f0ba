package com.quaviro.sled.apns.processor;

import android.content.Context;

import com.quaviro.sled.model.DMessageModel;

/**
 * Messages of organisation groups (talk-with type 4). They share the group control commands
 * (members, names, admins), so a control message the common path leaves goes to the group
 * handling.
 */
public class OrgProcessor extends ProcessorBase {
    public OrgProcessor(Context context) {
        super(context);
    }

    @Override
    public boolean onProcess(DMessageModel msg) {
        if (processCommon(mContext, msg))
            return false;
        if (msg.getMsgType() == 0)
            GroupProcessor.processGroupCtr(mContext, msg);
        super.onProcess(msg);
        return false;
    }
}
