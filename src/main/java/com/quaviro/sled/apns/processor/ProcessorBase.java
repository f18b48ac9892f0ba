/*
 * Handles incoming message-center messages in two layers. Instances run process(), which gives an
 * optional before-listener the first chance to consume a message, then the subclass hook
 * onProcess, and the finish-listener only when neither consumed it. The static helpers intercept
 * control and withdrawal messages by type. They find the target message by id, rewrite it in place
 * as a withdrawn notice that keeps its original JSON, save it, hide the control message and send
 * local broadcasts so the message screens refresh.
 */
package com.quaviro.sled.apns.processor;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.msgctr.GroupRevoke;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;

public class ProcessorBase implements ProcessInterface {
    protected Context mContext;

    public ProcessorBase(Context context) {
        mContext = context;
    }

    /**
     * Optional hook consulted before onProcess; a true result from it ends processing of the
     * message.
     */
    private BeforProcessListener beforListener = null;

    @Override
    public final void setBeforProcessListener(BeforProcessListener listener) {
        this.beforListener = listener;
    }

    /**
     * Optional hook run only for messages that nothing consumed; its return value is ignored.
     */
    private FinishProcessListener finishListener = null;

    @Override
    public final void setFinishProcessListener(FinishProcessListener listener) {
        this.finishListener = listener;
    }

    /**
     * Returns true when the before-listener or onProcess consumed the message, otherwise false,
     * even after the finish-listener ran.
     */
    @Override
    public final boolean process(DMessageModel bean) {
        boolean result = false;
        if (beforListener != null) {
            result = beforListener.process(bean);
            if (result) return result;
        }
        result = onProcess(bean);
        if (result) return result;
        if (finishListener != null)
            finishListener.process(bean);
        return result;
    }

    /**
     * The default hook consumes nothing, so without an override every message goes on to the
     * finish-listener.
     */
    public boolean onProcess(DMessageModel msg) {
        return false;
    }

    /**
     * Value of the cmd field in a type-0 control message that asks for messages to be withdrawn.
     */
    protected static final int CMD_MSG_REVOKE = 99;

    /**
     * 调用这个方法一般在消息中心对新消息的 拦截中 完成一些处理, 如果返回了 true 则不在进行其他的处理<br>
     * 以下消息不在正常的消息流程中进行处理<br>
     *      "界面控制消息", <br>
     *      "消息撤消 消息", <br>
     */
    public static boolean processCommon(Context context, DMessageModel msg) {

        // Types handled here: 0 is a JSON control command, 66 carries in its content the id of one
        // message to withdraw, and 67 carries a JSON object with the msgId of a group message to
        // revoke. Any other type returns false and goes through the normal flow.
        if (msg.getMsgType() == 0) {
            // 界面控制消息
            LogPrint.debug(msg.getContent());
            return processCtr(context, msg);
        } else if (msg.getMsgType() == 66) {
            // 消息撤消消息
            cancelMessage(msg.getContent());
            // The withdrawal message itself is hidden once it has been applied.
            ModuleApiManager.getMsgCenterApi().setMessageVisible(msg, false);
            return true;
        } else if (msg.getMsgType() == 67){
            // 群消息撤回
            revokeMessage(msg);
            ModuleApiManager.getMsgCenterApi().setMessageVisible(msg, false);
            return true;
        }
        return false;
    }

    public static boolean processCtr(Context context, DMessageModel msg) {
        boolean isHandle = true;
        boolean keepMsg = false;
        try {
            // Content must be JSON with an int cmd. For a withdrawal, params is read as a string
            // and parsed again; its msgIds field holds comma-separated ids, so "m1,m2" withdraws
            // m1 and then m2.
            JSONObject json = new JSONObject(msg.getContent());
            int cmd = json.getInt("cmd");
            LogPrint.debug("cmd->" + cmd);
            switch (cmd) {
                case CMD_MSG_REVOKE: {
                    JSONObject params = new JSONObject(json.getString("params"));

                    String[] msgIdArr = params.getString("msgIds").split(",");
                    for (String msgId: msgIdArr) {
                        cancelMessage(msgId);
                    }
                    keepMsg = false;
                    break;
                }
                // Unknown commands report not-handled, but the control message is still hidden
                // below because keepMsg stays false.
                default:
                    isHandle = false;
            }
            ModuleApiManager.getMsgCenterApi().setMessageVisible(msg, keepMsg);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return isHandle;
    }

    /**
     * 撤消已存在的消息
     */
    protected static void cancelMessage(String msgId) {
        // Ids with no stored message are skipped without an error or a broadcast.
        DMessageModel msgModel = DMessageModel.getById(msgId);
        if (msgModel != null) {
            changeMessageToCancelState(msgModel);
            // The message is saved before the broadcast so the refreshed screen loads the
            // rewritten message.
            msgModel.save();
            // 通知消息中心界面更新该条消息
            Intent intent = new Intent(CommonStatic.ACTION_REFRESH_ONE_MSG);
            intent.putExtra("msgId", msgModel.getMsgId());
            CMBaseApplication.Instance.sendLocalBroadcast(intent);
        }
    }

    /**
     * 撤回群消息
     * @param revokeMsg 撤回消息的消息体
     */
    protected static void revokeMessage(DMessageModel revokeMsg) {
        // Content is parsed with Gson; content that is not an object, or one without msgId, throws
        // to the caller.
        JsonObject obj = new JsonParser().parse(revokeMsg.getContent()).getAsJsonObject();
        String msgId = obj.get("msgId").getAsString();
        DMessageModel msgModel = DMessageModel.getById(msgId);
        if (msgModel != null) {
            // The revoker's id and name come from the revoke message, not from the target message.
            GroupRevoke.changeMessageToRevokeState(revokeMsg.getFromId(), revokeMsg.getFromName(), msgModel);
            msgModel.save();
            // 通知消息中心界面更新该条消息
            Intent intent = new Intent(CommonStatic.ACTION_REFRESH_ONE_MSG);
            intent.putExtra("msgId", msgModel.getMsgId());
            CMBaseApplication.Instance.sendLocalBroadcast(intent);
        }
    }

    public static void changeMessageToCancelState(DMessageModel msgModel) {
        // Chooses the notice text. The sender is the logged-in user: the own-withdrawal text. A
        // group or org chat with a name found in the message or in the stored user: a text naming
        // the sender. Otherwise: the generic withdrawn text.
        String text = UITools.getLocaleTextResource(R.string.message_has_withdrawn);
        if (msgModel.getFromId().equals(SharedPrefManager.getInstance(CMBaseApplication.Instance).getLoginUserId())) {
            text = UITools.getLocaleTextResource(R.string.you_withdraw_a_msg);
        }
        else if (msgModel.getTalkWithType() == DChatConversationModel.TALK_WITH_TYPE_GROUP
                || msgModel.getTalkWithType() == DChatConversationModel.TALK_WITH_TYPE_ORG) {
            String name = msgModel.getFromName();
            if (TextUtils.isEmpty(name)) {
                DUserModel fromUserModel = DUserModel.getUserById(msgModel.getFromId());
                if (fromUserModel != null)
                    name = fromUserModel.getName();
            }
            if (!TextUtils.isEmpty(name))
                text = StringUtil.format(UITools.getLocaleTextResource(R.string.msg_has_withdrawn_by_who), name);
        }

        // This only changes the model; callers such as cancelMessage must save it themselves.
        changeMessageToControlMsg(msgModel, text);

        // 通知界面修改消息为撤消消息
        Intent intent = new Intent(CommonStatic.ACTION_CANCEL_MESSAGE);
        intent.putExtra("msg", msgModel);
        CMBaseApplication.Instance.sendLocalBroadcast(intent);
    }

    public static void changeMessageToControlMsg(DMessageModel msgModel, String text) {
        // The snapshot is taken before any setter runs, so the stored extra info holds the message
        // as it was.
        JSONObject originMsg = msgModel.toJSON();

        // Type 66 matches the withdrawal type checked in processCommon. Burn-after-read, read
        // receipt and the reply link are cleared so the notice behaves as plain text.
        msgModel.setMsgType(66);
        msgModel.setContent(text);
        msgModel.setKeyword(text);
        msgModel.setDeleteAfterRead(false);
        msgModel.setNeedReadReceipt(false);
        msgModel.setReplyMsgId(null);
        msgModel.setReadOnScreen(1);
        msgModel.setLocalExtraInfo(originMsg);
    }
}
