/*
 * Voice version of the incoming call screen, reusing the video receive flow and asking only for
 * microphone permission. Accepting opens ChatVoiceActivity in place of this screen, a cancel by
 * the caller marks the invite failed, and a timeout sends a voice-call timeout message.
 */
package com.quaviro.sled.call.voice;

import android.Manifest;
import android.content.Intent;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.call.ChatCallHelper;
import com.quaviro.sled.call.video.VideoCallReceiveFragment;
import com.quaviro.sled.model.message.VoiceCallMessageContent;
import com.quaviro.sled.util.UITools;

public class VoiceCallReceiveFragment extends VideoCallReceiveFragment{

    @Override
    protected String[] forRequestPermissions() {
        // Only the microphone is requested, since a voice call has no camera.
        return new String[] { Manifest.permission.RECORD_AUDIO};
    }

    @Override
    protected int type() {
        return 22;
    }

    @Override
    protected void setInvitingJoinTipView() {
        invitingJoinTipView.setText(UITools.getString("inviting_you_to_join_voice_conference"));
    }

    @Override
    protected String getUsersStringFromInviteMsg() {
        // The invite content must be a VoiceCallMessageContent, otherwise this cast throws.
        VoiceCallMessageContent content = (VoiceCallMessageContent)inviteMsg.getMessageContent();
        return content.getUsers();
    }

    @Override
    protected void startTalkingActivity() {
        // Set before finish() so the closing screen treats the call as accepted.
        isAgree = true;
        Intent intent = new Intent(getContext(), ChatVoiceActivity.class);
        //activity之间数据传递类intent
        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
        getActivity2().overridePendingTransition(0, 0);
    }

    @Override
    protected void cancelByOwner() {
        ChatCallHelper.updateMsgFailState(inviteMsg);
        // The toast goes through the application, since this fragment is finishing right after.
        BaseApplication.Instance.postToast(UITools.getString("cancel_voice_conference"), Toast.LENGTH_LONG);

        finish();
    }

    @Override
    protected void onTimeout() {
        // The timeout is reported with a message rather than only marking the invite failed,
        // unlike a cancel by the caller.
        ChatCallHelper.sendVoiceCallTimeoutMsg(inviteMsg);
        finish();
    }
}
