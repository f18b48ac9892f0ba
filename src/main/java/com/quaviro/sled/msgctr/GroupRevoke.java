package com.quaviro.sled.msgctr;

import android.content.Intent;
import android.text.TextUtils;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.apns.processor.ProcessorBase;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;

/** A group's owner revokes anyone's message; its admins revoke the messages of everyone but the owner. */
public class GroupRevoke extends BaseRevoke {
    public GroupRevoke(String groupId) {
        super(2, groupId);
    }

    @Override
    public boolean isAllowRevoke(String fromId) {
        DGroupModel group = DGroupModel.getById(talkWithId);
        if (group == null)
            return false;
        String selfId = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
        if (group.isOwner(selfId))
            return true;
        return group.isAdmin(selfId) && !group.isOwner(fromId);
    }

    /**
     * Turns the message into the "revoked" notice: by the current user it reads as their own
     * revoke, otherwise it names the member who revoked it.
     */
    public static void changeMessageToRevokeState(String revokerId, String revokerName, DMessageModel msgModel) {
        String text;
        if (TextUtils.equals(revokerId, ModuleApiManager.getAuthApi().getLoginInfo().getUserId())) {
            text = UITools.getLocaleTextResource(R.string.you_withdraw_a_msg);
        } else if (!TextUtils.isEmpty(revokerName)) {
            text = StringUtil.format(UITools.getLocaleTextResource(R.string.msg_has_withdrawn_by_who), revokerName);
        } else {
            text = UITools.getLocaleTextResource(R.string.message_has_withdrawn);
        }
        ProcessorBase.changeMessageToControlMsg(msgModel, text);

        Intent intent = new Intent(CommonStatic.ACTION_CANCEL_MESSAGE);
        intent.putExtra("msg", msgModel);
        CMBaseApplication.Instance.sendLocalBroadcast(intent);
    }
}
