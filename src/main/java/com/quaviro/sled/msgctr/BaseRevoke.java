package com.quaviro.sled.msgctr;

import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.tcp.link.ChatConversationManager;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ProgressDialog;

/**
 * Revoking another member's message in a conversation where the current user may do so (a
 * group's owner or admins). Conversations without such a role have no instance.
 */
public abstract class BaseRevoke {
    protected int talkWithType;
    protected String talkWithId;

    protected BaseRevoke(int talkWithType, String talkWithId) {
        this.talkWithType = talkWithType;
        this.talkWithId = talkWithId;
    }

    public static BaseRevoke getRevokeInstance(int talkWithType, String talkWithId) {
        if (talkWithType == DChatConversationModel.TALK_WITH_TYPE_GROUP)
            return new GroupRevoke(talkWithId);
        return null;
    }

    /** May the current user revoke a message of fromId here. */
    public abstract boolean isAllowRevoke(String fromId);

    /** Revokes with a progress dialog; on success the message shows as revoked by the current user. */
    public void revokeWithUI(Context context, final DMessageModel msgEntity) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(UITools.getLocaleTextResource(com.quaviro.sled.messagecenter.R.string.being_withdrawn));
        progressDialog.setCancelable(false);
        progressDialog.show();
        MessageHelper.cancelMessage(msgEntity, new Method.Action() {
            @Override
            public void invoke() {
                DUserModel self = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();
                GroupRevoke.changeMessageToRevokeState(self.getUserId(), self.getName(), msgEntity);
                msgEntity.save();
                ChatConversationManager.getInstance().reloadMsg(msgEntity.getTalkWithType(), msgEntity.getTalkWithId());
                Intent intent = new Intent(CommonStatic.ACTION_REFRESH_ONE_MSG);
                intent.putExtra("msgId", msgEntity.getMsgId());
                CMBaseApplication.Instance.sendLocalBroadcast(intent);
                progressDialog.success(UITools.getLocaleTextResource(com.quaviro.sled.messagecenter.R.string.withdrawn_success), null);
            }
        }, new Method.Action1<String>() {
            @Override
            public void invoke(String errorMsg) {
                progressDialog.error(errorMsg, null);
            }
        });
    }
}
