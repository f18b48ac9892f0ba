/*
 * Declares the contract for a real-time call service: a one-time init with the Application,
 * session preparation and release, per-participant controls keyed by room and employee ids,
 * factories for call-screen Intents, handlers for incoming call invites and replies, and hooks for
 * app login and logout. Implementations are not shown, so only the signatures define what callers
 * can rely on.
 */
package com.quaviro.sled.chatrtc;

import android.app.Application;
import android.content.Intent;

import com.quaviro.sled.activity.BaseActivity;

public interface ChatRtcApi {

    void init(Application app);

    /**
     * All six values are supplied in one call, so callers must have the room, module, identity and
     * token ready before preparing a session.
     */
    void prepareSessionInit(int callType, String roomId, int module, String employeeId, String nickName, String token);

    void prepareSessionRelease();

    void rejoin(String roomId, String employeeId);

    boolean isEnable(int callType,String roomId);

    void setSpeakOpen(String roomId, String employeeId,boolean isOpen);

    void setCameraOpen(String roomId, String employeeId,boolean isOpen);

    void forceJustLookSomeOne(String roomId, String employeeId,boolean fromChannel);

    void forceMuteSomeOne(String roomId, String employeeId,boolean fromChannel);

    void outRoom(String roomId, String employeeId,String toUserId);

    void endSession(String roomId,String employeeId);

    /**
     * No parameters are passed, so whatever a returned Intent carries comes from the
     * implementation.
     */
    Intent createPrivateVoiceCallIntent();

    Intent createVoiceCallReceiveIntent();

    Intent createPrivateVideoCallIntent();

    Intent createVideoCallReceiveIntent();

    Intent createGroupVideoCallIntent();

    Intent createGroupVoiceCallIntent();

    void receiveVideoCallInvite(String userId,String roomId);

    /**
     * Agree variants carry the roomId, while the matching Reject variants carry an isMobile flag
     * in its place.
     */
    void receiveVideoCallRepAgree(String groupId,String userId,String initiator,String roomId);

    void receiveVideoCallRepReject(String groupId,String userId,String initiator,boolean isMobile);

    void receiveVoiceCallInvite(String userId,String roomId);

    void receiveVoiceCallRepAgree(String groupId,String userId,String initiator,String roomId);

    void receiveVoiceCallRepReject(String groupId,String userId,String initiator,boolean isMobile);

    int getCallState();

    void onAppLogout();

    void onAppLogin();

    boolean startThirdApp(BaseActivity activity, String appId, int callType, String serverCallID, String callID);
}
