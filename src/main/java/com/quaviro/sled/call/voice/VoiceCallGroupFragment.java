/*
 * Voice version of the outgoing group call screen, reusing the video group flow and overriding
 * only texts, the cancel message, the accept step and rejection counting. When someone accepts, it
 * replaces itself with ChatVoiceActivity without animation. Timeout, cancel and full rejection
 * each mark the invite message as failed and end the screen.
 */
package com.quaviro.sled.call.voice;

import android.content.Intent;
import android.widget.Toast;

import com.quaviro.sled.call.ChatCallHelper;
import com.quaviro.sled.call.video.VideoCallGroupFragment;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.tcp.link.LinkMessageClient;
import com.quaviro.sled.util.UITools;
import com.google.gson.JsonObject;

public class VoiceCallGroupFragment extends VideoCallGroupFragment{

    @Override
    protected void initRealTimeChatSession() {
        super.initRealTimeChatSession();
    }

    @Override
    protected void setBeginLaunchedTipView() {
        beginLaunchedTipView.setText(UITools.getString("voice_conference_is_being_launched"));
    }

    @Override
    protected String getInviteBrief() {
        return "语音会议邀请";
    }

    @Override
    protected void onTimeout() {
        // The invite is marked failed and finishPrompt is set before finish() so the cancel text
        // is already in place when the screen closes.
        ChatCallHelper.updateMsgFailState(realTimeChatSession.getInviteMsg());
        finishPrompt = UITools.getString("cancel_voice_conference");
        finish();
    }

    @Override
    protected void sendCancelMsg(String rid) {
        // Cancel payload: command 10 with the call session id and a user-click flag, sent as
        // message type 15 to the current conversation.
        JsonObject content = new JsonObject();
        content.addProperty("cmd", 10);
        content.addProperty("videoSessionId", rid);
        content.addProperty("isUserClick", true);
        DMessageModel msgEntity = LinkMessageClient
                .createMsgModelStatic(
                        talkWithCompany,
                        talkWithId, talkWithName,
                        talkWithType,
                        15, content.toString()).toDModel();
        // A cancel should not raise the unread count.
        msgEntity.setCountUnread(false);
        ChatCallHelper.setReceiveUsers(realTimeChatSession, msgEntity);
        ModuleApiManager.getMsgCenterApi().saveAndSendMessage(msgEntity);
        // Marked failed only after the cancel has been handed to the message center.
        ChatCallHelper.updateMsgFailState(realTimeChatSession.getInviteMsg());
    }

    @Override
    protected void postCancelToast() {
        finishPrompt =  UITools.getString("cancel_voice_conference");
    }

    @Override
    protected void onOtherAgree() {
        // Set before finish() so the closing screen knows the call was accepted.
        isAgree = true;
        Intent intent = new Intent(getContext(), ChatVoiceActivity.class);
        //activity之间数据传递类intent
        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
        // Called after finish() to suppress the exit animation; NO_ANIMATION covers the entry of
        // the call screen.
        getActivity2().overridePendingTransition(0, 0);
    }

    @Override
    protected void onOtherReject(String entity) {
        // The same user rejecting twice is counted once.
        if(!rejectUserList.contains(entity))
            rejectUserList.add(entity);
        // Ends when all members but one have rejected; with 5 group users the screen closes on the
        // 4th distinct rejection.
        if(rejectUserList.size() >= realTimeChatSession.getGroupUsers().size() - 1)
        {
            ChatCallHelper.updateMsgFailState(realTimeChatSession.getInviteMsg());
            Toast.makeText(getContext(), UITools.getString("cancel_voice_conference"), Toast.LENGTH_SHORT).show();
            finish();
        }
    }


}
