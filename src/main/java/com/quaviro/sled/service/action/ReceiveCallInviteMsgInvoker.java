/*
 * Handles a received call invite by message id. It loads the stored message and checks that no
 * call is in progress and the session has not ended. It then hands the session id and invite
 * message id to the RTC plugin as a video or voice call invite.
 */
package com.quaviro.sled.service.action;

import android.content.Context;

import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.message.VideoCallMessageContent;
import com.quaviro.sled.model.message.VoiceCallMessageContent;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.plugin.ChatRtcPlugin;

import org.json.JSONObject;

public class ReceiveCallInviteMsgInvoker extends BaseActionInvoker {

	public ReceiveCallInviteMsgInvoker(Context context) {
		super(context);
	}

	@Override
	public void invoke() throws Throwable {
		final String inviteMsgId = params.getProperty("inviteMsgId");
		DMessageModel msg = DMessageModel.getById(inviteMsgId);

		// An unknown message id ends the action silently, and so does an already active call.
		if(msg == null){
			return;
		}

		if(ChatRtcPlugin.isTalking())
			return;

		// Content that fails to parse as JSON is only printed. The ended-session check is then
		// skipped and the invite is still delivered.
		try{
			String content = msg.getContent();
			JSONObject jsonObject = new JSONObject(content);

			if(ModuleApiManager.getMsgCenterApi().isCallSessionEnd(msg.getMsgType(), msg.getFromId(), jsonObject.optString("videoSessionId"))){
				return;
			}
		} catch (Exception e){
			e.printStackTrace();
		}


		// 15: video call, 22: voice call
		if(msg.getMsgType() == 15){

			// The content is cast by message type, so a type-15 message must carry
			// VideoCallMessageContent and a type-22 one VoiceCallMessageContent. Other types do
			// nothing.
			VideoCallMessageContent videoCallMessageContent = (VideoCallMessageContent)msg.getMessageContent();
			ChatRtcPlugin.getChatRtcApi().receiveVideoCallInvite(videoCallMessageContent.getVideoSessionId(), inviteMsgId);

		} else if(msg.getMsgType() == 22){

			VoiceCallMessageContent voiceCallMessageContent = (VoiceCallMessageContent)msg.getMessageContent();
			ChatRtcPlugin.getChatRtcApi().receiveVoiceCallInvite(voiceCallMessageContent.getVideoSessionId(), inviteMsgId);

		}
	}
}
