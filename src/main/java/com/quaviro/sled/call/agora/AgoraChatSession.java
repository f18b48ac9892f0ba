/*
 * Runs a group voice or video call on the Agora RtcEngine by extending the shared real-time chat
 * session with engine setup, channel joining, mute and camera control, and video view binding. The
 * constructor builds one engine wired to the inner event handler. enterRoom and
 * initRoomBeforeLogin then block in joinChannel until the handler's onJoinChannelSuccess stores
 * the uid in waitEnterRoomObj and wakes them. Engine callbacks update UserInfo objects and
 * agoraVideoStates on the engine's thread, then post state changes and listener calls to
 * BaseApplication.uiHandler and send camera changes as local broadcasts. Users are matched to
 * engine uids through their integer ac user id.
 */
package com.quaviro.sled.call.agora;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.SurfaceView;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import chat.rtc.ChatRtcApiImpl;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.call.ChatCallContract;
import com.quaviro.sled.call.RealTimeChatSessionAbstract;
import com.quaviro.sled.call.UserInfo;
import com.quaviro.sled.call.service.ServiceRoomInfo;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.DirectoryUtil;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.OObject;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Session backed by a single RtcEngine; engine uids are the users' ac user ids, and
 * currentAcUserId is the uid this device joins with.
 */
public class AgoraChatSession extends RealTimeChatSessionAbstract{
    /**
     * Created in the constructor and destroyed in release; no call may use it after release.
     */
    protected RtcEngine rtcEngine;
    protected RtcEngineEventHandlerImpl eventHandler;
    protected AgoraChatContract agoraChatContract;
    protected final static String TAG = "AgoraChatSession";
    /**
     * Local guess at the active camera, starting at front; the engine is never asked, so
     * switchCamera flips this flag on each call.
     */
    protected  boolean isFrontCamera = true;

    /**
     * When true, login and onUserJoined mute audio and setSelfSpeakOpen always closes the
     * microphone.
     */
    protected static boolean isDebug = false;

    /**
     * Uses the shared contract instance for the app id.
     */
    public AgoraChatSession(Context applicationContext) throws Throwable
    {
        this(applicationContext,  AgoraChatContract.getInstance());
    }

    /**
     * The handler is built before the engine because RtcEngine.create needs it; any error from
     * create propagates out of the constructor.
     */
    public AgoraChatSession(Context applicationContext, AgoraChatContract agoraContract) throws Throwable {
        agoraChatContract = agoraContract;
        eventHandler = new RtcEngineEventHandlerImpl();
        rtcEngine=RtcEngine.create(applicationContext, agoraContract.getAppId(), eventHandler);
        rtcEngine.enableWebSdkInteroperability(true);
        rtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING);
        // Engine log goes under the SD card directory returned by DirectoryUtil.
        rtcEngine.setLogFile(DirectoryUtil.getSDCardDirectory() + File.separator + "/agora-rtc.log");
        // Publishes a high and a low quality stream so receivers can take the smaller one.
        rtcEngine.enableDualStreamMode(true);//双流模式
        // Broadcaster role in the live-broadcasting profile lets this device publish its own audio
        // and video.
        rtcEngine.setClientRole(IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_BROADCASTER);
        // Starts with both local streams muted; audio is unmuted later through changeSpeakControl
        // and video through setCameraControlEnable.
        rtcEngine.muteLocalAudioStream(true);
        rtcEngine.muteLocalVideoStream(true);

        // Stereo music audio profile; the scenario is passed as the raw value 3.
        rtcEngine.setAudioProfile(Constants.AudioProfile.getValue(Constants.AudioProfile.MUSIC_STANDARD_STEREO),
                3);

        // Raises recording and playback gain above the engine's default level of 100.
        rtcEngine.adjustRecordingSignalVolume(400);
        rtcEngine.adjustPlaybackSignalVolume(400);
    }

    @Override
    public void setType(int type){
        // Audio is always enabled; every type other than 15 disables video, so a voice call
        // neither sends nor renders video.
        super.setType(type);
        rtcEngine.enableAudio();
        // 15 为视频通话类型
        if(type == 15)
        {
            // 360P profile; the true argument swaps width and height for a portrait frame.
            rtcEngine.setVideoProfile(Constants.VIDEO_PROFILE_360P, true);
            rtcEngine.enableVideo();
        }
        else{
            rtcEngine.disableVideo();
        }
    }

    @Override
    public boolean isLoggedIn() {
        // There is no separate sign-in with the engine, so this always reports logged in; joining
        // the channel is the connection.
        return true;
    }

    @Override
    public void login(String userId) throws CustomException {
        // Besides the debug mute, login does nothing; the uid comes from bindServiceRoom.
        if(isDebug)
            rtcEngine.muteLocalAudioStream(true);
    }

    @Override
    public void logout(){
        // Leaves the channel, clears the ids, then wakes any thread blocked in joinChannel so it
        // rechecks its loop condition.
        rtcEngine.leaveChannel();
        currentAcUserId = null;
        roomId = null;
        synchronized (waitEnterRoomObj){
            waitEnterRoomObj.notifyAll();
        }
        LogPrint.debug(TAG, "logout");
    }

    @Override
    public void release() {
        // Runs the base release, then logout, then destroys the engine through the static
        // RtcEngine.destroy.
        super.release();
        logout();
        RtcEngine.destroy();
        LogPrint.debug(TAG, "release");
    }

    @Override
    public void initRoomBeforeLogin() throws Throwable {
        super.initRoomBeforeLogin();
        joinChannel();
    }

    @Override
    public void enterRoom(String roomId) throws Throwable {
        super.enterRoom(roomId);
        joinChannel();
    }

    @Override
    protected void bindServiceRoom(ServiceRoomInfo serviceRoom) throws Throwable {
        super.bindServiceRoom(serviceRoom);
        UserInfo currentUser = getUserInfoByUserId(ModuleApiManager.getAuthApi().getLoginInfo().getUserId());

        currentAcUserId = currentUser.getAcUserIdWithInt();
    }


    protected OObject<Integer> waitLoginObj = new OObject<>();
    /**
     * Monitor and result for joinChannel: null means still waiting, a uid means joined.
     * onJoinChannelSuccess sets it and logout wakes its waiters.
     */
    protected OObject<Integer> waitEnterRoomObj = new OObject<>();
    protected Integer currentAcUserId;

    /**
     * Video on/off per engine uid, filled from callbacks that can arrive before a UserInfo holds
     * that uid; setAcUserId applies it later.
     */
    protected Map<Integer, Boolean> agoraVideoStates = new HashMap<>();

    /**
     * Blocks the calling thread until the engine confirms the join or the session is released.
     */
    protected void joinChannel()
    {
        // Cleared so that a success from an earlier join cannot end this wait.
        waitEnterRoomObj.set(null);//等待进入频道
        while (waitEnterRoomObj.get() == null && !isReleased) {
            try {
                // Joining and waiting under the same monitor the success callback takes means the
                // callback cannot set and notify between join and wait, so no wakeup is lost.
                synchronized (waitEnterRoomObj) {
                    // No token, channel named after roomId, "OpenLive" as optional info, and
                    // currentAcUserId as the uid.
                    rtcEngine.joinChannel(null, roomId, "OpenLive", currentAcUserId);//根据roomid，userid建立连接
                    if (waitEnterRoomObj.get() == null && !isReleased)
                        waitEnterRoomObj.wait();    //等待收回事件
                }
            } catch (Throwable e) {
                // Any failure is only printed, and the loop calls joinChannel again.
                e.printStackTrace();
            }
        }
    }

    /**
     * Built from groupUsers rather than live engine presence; members without an ac id are
     * skipped, so no null reaches toIntArray.
     */
    @Override
    public int[] getRoomOnlineUsers() {
        List<Integer> acIds = new ArrayList<>();
        for (UserInfo user : groupUsers)
        {
            if(user.getAcUserId() == null)
                continue;
            acIds.add(user.getAcUserIdWithInt());
        }
        return toIntArray(acIds);
    }

    @Override
    public void setSpeakOpen(UserInfo userInfo, boolean isOpen) {
        userInfo.setSpeakOpen(isOpen);
        changeSpeakControl(userInfo);
    }

    @Override
    public void setSelfSpeakOpen(boolean isOpen)
    {
        if(isDebug){
            isOpen = false;
        }
        // The current user is found by the logged-in user id.
        UserInfo currentUser = getUserInfoByUserId(ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
        setSpeakOpen(currentUser, isOpen);
    }


    /**
     * Pushes a user's speak state to the engine. Users without an ac id are skipped because the
     * engine addresses streams only by uid.
     */
    protected void changeSpeakControl(UserInfo userInfo){
        if(userInfo.getAcUserId() == null)
            return;
        // Effective speak state as computed by UserInfo, which setForceMute and setSpeakOpen both
        // change before calling here.
        boolean isSpeakOpen = userInfo.isSpeakRealEnable();

        if(userInfo.getUserId().equals(ModuleApiManager.getAuthApi().getLoginInfo().getUserId()))
        {
            // For the local user the outgoing audio is muted whenever speaking is not enabled.
            rtcEngine.muteLocalAudioStream(!isSpeakOpen);
        }
        else{
            rtcEngine.muteRemoteAudioStream(userInfo.getAcUserIdWithInt(), false);
        }
    }

    @Override
    public void setCameraControlEnable(UserInfo userInfo, boolean isCameraOpen)
    {
        if(userInfo.getUserId().equals(ModuleApiManager.getAuthApi().getLoginInfo().getUserId()))
            rtcEngine.muteLocalVideoStream(!isCameraOpen);
        else
            rtcEngine.muteRemoteVideoStream(userInfo.getAcUserIdWithInt().intValue(), !isCameraOpen);
        userInfo.setCameraOpen(isCameraOpen);
    }


    @Override
    public void setSelfCameraControlEnable(boolean isCameraOpen)
    {
        UserInfo selfUser = getUserInfoByUserId(ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
        setCameraControlEnable(selfUser, isCameraOpen);
    }

    @Override
    public boolean isCameraControlEnable(UserInfo userInfo)
    {
        // Returns the stored flag, fed by setCameraControlEnable, setAcUserId and the video
        // callbacks; the engine is not queried.
        return userInfo.isCameraOpen();
    }

    @Override
    public boolean isSelfCameraControlEnable()
    {
        UserInfo selfUser = getUserInfoByUserId(ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
        return isCameraControlEnable(selfUser);
    }


    @Override
    public void bindUsersRelation() {

    }

    @Override
    public void onAttach(Context context) {

    }

    @Override
    public void onDetach() {

    }

    @Override
    public void setAcUserId(UserInfo userInfo, Integer acUserId) {
        // Applies a video state cached earlier for this uid. Example: onUserMuteVideo(1234, false)
        // stores 1234 as on; a later setAcUserId(user, 1234) marks the user's camera open.
        super.setAcUserId(userInfo, acUserId);
        Boolean isVideoEnable = agoraVideoStates.get(acUserId);
        if(isVideoEnable != null)
            userInfo.setCameraOpen(isVideoEnable);
    }

    @Override
    public void onReceiveChangeCameraOpenCtrl(String userId, boolean isOpen) {

    }

    /**
     * 切换摄象头
     */
    @Override
    public void switchCamera() {
        // The flag is flipped without checking the engine, so it stays correct only if every
        // switch succeeds.
        rtcEngine.switchCamera();
        isFrontCamera = !isFrontCamera;
    }

    /**
     * 是否是前置摄象头
     */
    @Override
    public boolean isFrontCamera(){
        return isFrontCamera;
    }

    @Override
    public void switchAudioPlayMode() {
        // Toggles between speakerphone and earpiece from the engine's current state.
        rtcEngine.setEnableSpeakerphone(!rtcEngine.isSpeakerphoneEnabled());
    }

    @Override
    public boolean isAudioSpeakerMode()
    {
        return rtcEngine.isSpeakerphoneEnabled();
    }

    @Override
    public void bindVideo(View videoView, UserInfo userInfo){
        SurfaceView appVideoSurfaceView = (SurfaceView) videoView;
        if(userInfo.getUserId().equals(ModuleApiManager.getAuthApi().getLoginInfo().getUserId()))
            bindSelfVideo(appVideoSurfaceView);
        else
            rtcEngine.setupRemoteVideo(new VideoCanvas(appVideoSurfaceView, VideoCanvas.RENDER_MODE_HIDDEN, userInfo.getAcUserIdWithInt()));
    }

    @Override
    public void bindSelfVideo(View videoView) {
        SurfaceView appVideoSurfaceView = (SurfaceView) videoView;
        UserInfo userInfo = getUserInfoByUserId(ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
        rtcEngine.setupLocalVideo(new VideoCanvas(appVideoSurfaceView, VideoCanvas.RENDER_MODE_HIDDEN, userInfo.getAcUserIdWithInt()));
    }

    @Override
    public void unbindVideo(View videoView, UserInfo userInfo) {
    }

    @Override
    protected String getUserIdByAcId(int uid) {
        return null;
    }

    @Override
    public Object getVideoUserId() {
        // The uid this device joined with, or null after logout.
        return currentAcUserId;
    }

    @Override
    public SurfaceView createVideoSurfaceView(Context context, UserInfo user) {
        // The user argument is not needed; the engine creates the renderer view.
        return RtcEngine.CreateRendererView(context);
    }

    @Override
    public void setForceMute(String userId, boolean isForceMute){
        UserInfo userInfo = this.getUserInfoByUserId(userId);
        if(userInfo == null)
            return;

        userInfo.setForceMute(isForceMute);
        changeSpeakControl(userInfo);
    }



    /**
     * Receives engine callbacks on the engine's thread; anything touching listeners or user state
     * is posted to the UI handler.
     */
    protected class RtcEngineEventHandlerImpl extends IRtcEngineEventHandler{

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            LogPrint.debug(TAG, String.format("onJoinChannelSuccess -> channel:%s ,uid:%s ,elapsed:%s", channel, uid, elapsed));
            super.onJoinChannelSuccess(channel, uid, elapsed);
            synchronized (waitEnterRoomObj)
            {
                waitEnterRoomObj.set(uid);
                waitEnterRoomObj.notifyAll();   //收到自己加入事件
            }
        }

        @Override
        public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
            LogPrint.debug(TAG, String.format("onRejoinChannelSuccess -> channel:%s ,uid:%s ,elapsed:%s", channel, uid, elapsed));
            onRecoverNetwork();
        }

        @Override
        public void onWarning(int warn) {
            LogPrint.debug(TAG, String.format("onWarning -> warn:%s", warn));
        }

        @Override
        public void onError(int err) {
            LogPrint.debug(TAG, String.format("onError -> err:%s", err));
        }

        @Override
        public void onApiCallExecuted(int error, String api, String result) {
            LogPrint.debug(TAG, String.format("onApiCallExecuted -> error:%s ,api:%s ,result:%s", error, api, result));
        }

        @Override
        public void onCameraReady() {
            LogPrint.debug(TAG, String.format("onCameraReady"));
        }

        @Override
        public void onCameraFocusAreaChanged(Rect rect) {
            LogPrint.debug(TAG, String.format("onCameraFocusAreaChanged -> rect:%s", rect));
        }

        @Override
        public void onVideoStopped() {
            LogPrint.debug(TAG, String.format("onVideoStopped"));
        }

        @Override
        public void onAudioQuality(int uid, int quality, short delay, short lost) {
        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            LogPrint.debug(TAG, String.format("onLeaveChannel -> stats:%s", stats));
        }

        @Override
        public void onRtcStats(RtcStats stats) {
        }

        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
        }

        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
        }

        @Override
        public void onLastmileQuality(int quality) {
        }

        @Override
        public void onUserJoined(int uid, int elapsed) {
            LogPrint.debug(TAG, String.format("onUserJoined -> uid:%s ,elapsed:%s", uid, elapsed));
            super.onUserJoined(uid, elapsed);
            if(isDebug)
            rtcEngine.muteAllRemoteAudioStreams(true);
            UserInfo userInfo = getUserInfoByAcUserId(uid);
            if(userInfo == null) {
                refreshServiceRoom();
                userInfo = getUserInfoByAcUserId(uid);
            }

            if(userInfo == null)
                return;
            LogPrint.debug(TAG, String.format("onUserJoined -> 用户%s已上线", userInfo.getUserName()));

            final UserInfo finalUserInfo = userInfo;
            BaseApplication.uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    changeUserState(finalUserInfo.getUserId(), UserInfo.State.TALKING);
                    for (IRealTimeChatSessionEventListener eventListener : eventListeners) {
                        eventListener.onUserAtRoomMessage(finalUserInfo, true);
                    }
                }
            });
            rtcEngine.muteRemoteAudioStream(userInfo.getAcUserIdWithInt(), false);
        }

        @Override
        public void onUserOffline(final int uid, final int reason) {
            // Only quit and dropped are handled, and any other reason is ignored. A drop sets
            // OFFLINE and a quit sets END, and listeners hear that the user left.
            if(reason==Constants.USER_OFFLINE_QUIT || reason == Constants.USER_OFFLINE_DROPPED){
                LogPrint.debug(TAG, String.format("onUserOffline -> uid:%s ,reason:%s", uid, reason));
                final UserInfo userInfo = getUserInfoByAcUserId(uid);
                UserInfo chatUserInfo = userInfo;

                if(userInfo == null)
                    return;
                LogPrint.debug(TAG, String.format("onUserOffline -> 用户%s已离线", userInfo.getUserName()));

                final UserInfo finalChatUserInfo = chatUserInfo;
                BaseApplication.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(reason == Constants.USER_OFFLINE_DROPPED)
                        {
                            changeUserState(userInfo.getUserId(), UserInfo.State.OFFLINE);
                        }
                        else{
                            changeUserState(userInfo.getUserId(), UserInfo.State.END);
                        }
                        for (IRealTimeChatSessionEventListener eventListener : eventListeners) {
                            eventListener.onUserAtRoomMessage(finalChatUserInfo, false);
                        }
                    }
                });
            }
        }

        @Override
        public void onUserMuteAudio(int uid, boolean muted) {
            LogPrint.debug(TAG, String.format("onUserMuteAudio -> uid:%s ,muted:%s", uid, muted));
        }

        @Override
        public void onUserMuteVideo(final int uid, final boolean muted) {
            LogPrint.debug(TAG, String.format("onUserMuteVideo -> uid:%s ,muted:%s", uid, muted));
            agoraVideoStates.put(uid, !muted);
            UserInfo userInfo = getUserInfoByAcUserId(uid);
            if(userInfo == null && !muted){//被邀请入会的
                userInfo = new UserInfo( "agora_" + UUID.randomUUID().toString(), "");
                userInfo.setAcUserId(uid);

                userInfo.setAcUserId(uid);
                userInfo.setState(UserInfo.State.TALKING);

                addUser(userInfo);
                final UserInfo finalUserInfo = userInfo;
                BaseApplication.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (IRealTimeChatSessionEventListener eventListener : eventListeners) {
                            eventListener.onUserAtRoomMessage(finalUserInfo, true);
                        }
                    }
                });
            }
            if(userInfo == null)
                return;
            // A placeholder whose video turns off is removed and announced as gone; ids from the
            // room never start with this prefix, so only placeholders go here.
            if(muted && userInfo.getUserId().startsWith("agora_")){ //断线
                removeUser(userInfo.getUserId());
                final UserInfo finalUserInfo = userInfo;
                BaseApplication.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (IRealTimeChatSessionEventListener eventListener : eventListeners) {
                            eventListener.onUserAtRoomMessage(finalUserInfo, false);
                        }
                    }
                });
            }
            // The camera flag and the broadcast below are still sent for a removed placeholder.
            userInfo.setCameraOpen(!muted);

            // Other components learn of camera changes through a local broadcast carrying "userId"
            // and "isOpen" extras.
            Intent intent = new Intent(ChatCallContract.ACTION_CHAT_CHANGE_CAMERA_OPEN);
            intent.putExtra("userId", userInfo.getUserId());
            intent.putExtra("isOpen", !muted);
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(ChatRtcApiImpl.app);
            localBroadcastManager.sendBroadcast(intent);
        }

        @Override
        public void onUserEnableVideo(int uid, boolean enabled) {
            LogPrint.debug(TAG, String.format("onUserEnableVideo -> uid:%s ,enabled:%s", uid, enabled));

            if(agoraVideoStates.containsKey(uid))
                return;
            agoraVideoStates.put(uid, enabled);
            UserInfo userInfo = getUserInfoByAcUserId(uid);
            // Same placeholder creation as in onUserMuteVideo for an unknown uid whose video is
            // on.
            if(userInfo == null && enabled){//被邀请入会的
                userInfo = new UserInfo( "agora_" + UUID.randomUUID().toString(), "");
                userInfo.setAcUserId(uid);

                userInfo.setAcUserId(uid);
                userInfo.setState(UserInfo.State.TALKING);

                addUser(userInfo);

                final UserInfo finalUserInfo = userInfo;
                BaseApplication.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (IRealTimeChatSessionEventListener eventListener : eventListeners) {
                            eventListener.onUserAtRoomMessage(finalUserInfo, true);
                        }
                    }
                });
            }

            if(userInfo == null)
                return;
            // Updates the flag and broadcasts it as onUserMuteVideo does.
            userInfo.setCameraOpen(enabled);
            Intent intent = new Intent(ChatCallContract.ACTION_CHAT_CHANGE_CAMERA_OPEN);
            intent.putExtra("userId", userInfo.getUserId());
            intent.putExtra("isOpen", enabled);
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(ChatRtcApiImpl.app);
            localBroadcastManager.sendBroadcast(intent);
        }

        @Override
        public void onUserEnableLocalVideo(int uid, boolean enabled) {
            LogPrint.debug(TAG, String.format("onUserEnableLocalVideo -> uid:%s ,enabled:%s", uid, enabled));
        }

        @Override
        @Deprecated
        public void onLocalVideoStat(int sentBitrate, int sentFrameRate) {
            LogPrint.debug(TAG, String.format("onLocalVideoStat -> sentBitrate:%s ,sentFrameRate:%s", sentBitrate, sentFrameRate));
        }

        @Override
        @Deprecated
        public void onRemoteVideoStat(int uid, int delay, int receivedBitrate, int receivedFrameRate) {
            LogPrint.debug(TAG, String.format("onRemoteVideoStat -> uid:%s ,delay:%s ,receivedBitrate:%s ,receivedFrameRate:%s", uid, delay, receivedBitrate, receivedFrameRate));
        }

        @Override
        public void onRemoteVideoStats(RemoteVideoStats stats) {
        }

        @Override
        public void onLocalVideoStats(LocalVideoStats stats) {
        }

        @Override
        public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
            LogPrint.debug(TAG, String.format("onFirstRemoteVideoFrame -> uid:%s ,width:%s ,height:%s ,elapsed:%s", uid, width, height, elapsed));
        }

        @Override
        public void onFirstLocalVideoFrame(int width, int height, int elapsed) {
            LogPrint.debug(TAG, String.format("onFirstLocalVideoFrame -> width:%s ,height:%s ,elapsed:%s", width, height, elapsed));
        }

        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
            LogPrint.debug(TAG, String.format("onFirstRemoteVideoDecoded -> uid:%s ,width:%s ,height:%s ,elapsed:%s", uid, width, height, elapsed));
        }

        @Override
        public void onVideoSizeChanged(int uid, int width, int height, int rotation) {
            LogPrint.debug(TAG, String.format("onVideoSizeChanged -> uid:%s ,width:%s ,height:%s ,elapsed:%s", uid, width, height, rotation));
        }

        @Override
        public void onConnectionLost() {
            LogPrint.debug(TAG, String.format("onConnectionLost"));
            onLossNetwork();
        }

        @Override
        public void onConnectionInterrupted() {
            LogPrint.debug(TAG, String.format("onConnectionInterrupted"));
        }

        @Override
        public void onConnectionBanned() {
            LogPrint.debug(TAG, String.format("onConnectionBanned"));
        }

        public void onRefreshRecordingServiceStatus(int status) {
            LogPrint.debug(TAG, String.format("onRefreshRecordingServiceStatus -> status:%s", status));
        }

        @Override
        public void onStreamMessage(int uid, int streamId, byte[] data) {
            LogPrint.debug(TAG, String.format("onStreamMessage -> uid:%s ,streamId:%s ,data:%s", uid, streamId, data));
        }

        @Override
        public void onStreamMessageError(int uid, int streamId, int error, int missed, int cached) {
            LogPrint.debug(TAG, String.format("onStreamMessageError -> uid:%s ,streamId:%s ,error:%s ,missed:%s ,cached:%s", uid, streamId, error, missed, cached));
        }

        @Override
        public void onMediaEngineLoadSuccess() {
            LogPrint.debug(TAG, String.format("onMediaEngineLoadSuccess"));
        }

        @Override
        public void onMediaEngineStartCallSuccess() {
            LogPrint.debug(TAG, String.format("onMediaEngineStartCallSuccess"));
        }

        @Override
        public void onAudioMixingFinished() {
            LogPrint.debug(TAG, String.format("onAudioMixingFinished"));
        }

        @Override
        public void onRequestToken() {
            LogPrint.debug(TAG, String.format("onRequestToken"));
        }

        @Override
        public void onAudioRouteChanged(int routing) {
            LogPrint.debug(TAG, String.format("onAudioRouteChanged -> routing:%s", routing));
        }

        @Override
        public void onFirstLocalAudioFrame(int elapsed) {
            LogPrint.debug(TAG, String.format("onFirstLocalAudioFrame -> elapsed:%s", elapsed));
        }

        @Override
        public void onFirstRemoteAudioFrame(int uid, int elapsed) {
            LogPrint.debug(TAG, String.format("onFirstRemoteAudioFrame -> uid:%s ,elapsed:%s", uid, elapsed));
        }

        @Override
        public void onActiveSpeaker(int uid) {
            LogPrint.debug(TAG, String.format("onActiveSpeaker -> uid:%s", uid));
        }

        @Override
        public void onAudioEffectFinished(int soundId) {
            LogPrint.debug(TAG, String.format("onAudioEffectFinished -> soundId:%s", soundId));

        }

        @Override
        public void onClientRoleChanged(int oldRole, int newRole) {
            LogPrint.debug(TAG, String.format("onClientRoleChanged -> oldRole:%s ,newRole:%s", oldRole, newRole));
        }

        @Override
        public void onStreamPublished(String url, int error) {
            LogPrint.debug(TAG, String.format("onStreamPublished -> url:%s ,error:%s", url, error));
        }

        @Override
        public void onStreamUnpublished(String url) {
            LogPrint.debug(TAG, String.format("onStreamUnpublished -> url:%s", url));
        }

        @Override
        public void onTranscodingUpdated() {
            LogPrint.debug(TAG, String.format("onTranscodingUpdated"));
        }

        public void publishingRequestReceived(int uid) {
            LogPrint.debug(TAG, String.format("publishingRequestReceived -> uid:%s", uid));
        }

        public void publishingRequestAnswered(int ownerUid, boolean accepted, int error) {
            LogPrint.debug(TAG, String.format("publishingRequestAnswered -> ownerUid:%s ,accepted:%s ,error:%s", ownerUid, accepted, error));
        }

        public void unpublishingRequestReceived(int ownerUid) {
            LogPrint.debug(TAG, String.format("unpublishingRequestReceived -> ownerUid:%s", ownerUid));
        }

        @Override
        public void onStreamInjectedStatus(String url, int uid, int status) {
            LogPrint.debug(TAG, String.format("onStreamInjectedStatus -> url:%s ,uid:%s ,status:%s", url, uid, status));
        }
    }

    @Override
    protected int getOfflineTimeoutSeconds() {
        return 20;
    }

    /**
     * Unboxes a list in order into a new array, for example [5, 9] gives {5, 9}; a null element
     * would throw when unboxed.
     */
    protected int[] toIntArray(List<Integer> integers)
    {
        int[] ret = new int[integers.size()];
        int i = 0;
        for (Integer e : integers)
        {
            ret[i++] = e;
        }
        return ret;
    }
}
