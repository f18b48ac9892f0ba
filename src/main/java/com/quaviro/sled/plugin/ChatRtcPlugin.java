/*
 * Gives the app one shared ChatRtcApi for video and voice calls, plus helpers built on its call
 * state. getChatRtcApi loads an implementation through ServiceLoaderHelper on first use. It falls
 * back to a do-nothing stub when loading fails or yields null, calls init once with the
 * application, and caches the result in a volatile field. checkIsTalking, isTalking and isBusy
 * each read getCallState from that instance and compare it with the STATE_ constants.
 * startChatRtcActivity tags a call intent with who started the call and launches it.
 */
package com.quaviro.sled.plugin;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.widget.Toast;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.chatrtc.ChatRtcApi;
import com.quaviro.sled.util.R;
import com.quaviro.sled.util.UITools;
import com.quaviro.utils.ServiceLoaderHelper;

public class ChatRtcPlugin{

    private static final String TAG = "ChatRtcPlugin";

    /**
     * Intent extra key under which startChatRtcActivity stores the isCallBySelf flag for the
     * launched call screen.
     */
    public static final String IS_CALL_BY_SELF = "isCallBySelf";

    /**
     * 空闲
     */
    public static int STATE_IDLE = 0;
    /**
     * @comment 发起VideoCall
     */
    public static int STATE_VIDEO_CALLING = 1;
    /**
     * @comment 发起VoiceCall
     */
    public static int STATE_VOICE_CALLING = 2;
    /**
     * @comment VideoCall对话中
     */
    public static int STATE_VIDEO_TALKING = 3;
    /**
     * @comment VoiceCall对话中
     */
    public static int STATE_VOICE_TALKING = 4;

    /**
     * Cached implementation, null until the first successful getChatRtcApi. It is volatile so that
     * the unlocked first read sees an instance that was fully initialised inside the lock.
     */
    private static volatile ChatRtcApi chatRtcApi;

    /**
     * Fallback used when no implementation loads. Its methods do nothing, getCallState returns 0
     * (equal to STATE_IDLE), the intent factories return null and the boolean queries return
     * false. Callers therefore see an idle, disabled call feature rather than a null API.
     */
    protected static ChatRtcApi emptyChatRtcApi = new ChatRtcApi() {

        @Override
        public void init(Application app) {

        }

        @Override
        public void receiveVideoCallInvite(String videoSessionId, String inviteMsgId) {

        }

        @Override
        public void receiveVideoCallRepAgree(String videoSessionId, String msgId, String fromId, String videoUserId) {

        }

        @Override
        public void receiveVideoCallRepReject(String videoSessionId, String msgId, String fromId, boolean isUserClick) {

        }

        @Override
        public void forceMuteSomeOne(String videoSessionId, String userId, boolean isMute) {

        }

        @Override
        public void forceJustLookSomeOne(String videoSessionId, String userId, boolean isJustLook) {

        }

        @Override
        public void outRoom(String videoSessionId, String msgId, String userId) {

        }

        @Override
        public void setCameraOpen(String videoSessionId, String userId, boolean isOpen) {

        }

        @Override
        public void setSpeakOpen(String videoSessionId, String userId, boolean isOpen) {

        }

        @Override
        public void endSession(String videoSessionId, String msgId) {

        }

        @Override
        public void receiveVoiceCallInvite(String videoSessionId, String inviteMsgId) {

        }

        @Override
        public void receiveVoiceCallRepAgree(String videoSessionId, String msgId, String fromId, String videoUserId) {

        }

        @Override
        public void receiveVoiceCallRepReject(String videoSessionId, String msgId, String fromId, boolean isUserClick) {

        }


        @Override
        public int getCallState() {
            return 0;
        }

        @Override
        public void rejoin(String videoSessionId, String inviteMsgId) {

        }

        @Override
        public void prepareSessionInit(int type, String talkWithCompany, int talkWithType, String talkWithId, String talkWithName, String toUsersJsonString) {

        }

        @Override
        public void prepareSessionRelease() {

        }

        @Override
        public Intent createPrivateVideoCallIntent() {
            // A null intent here is harmless when passed to startChatRtcActivity, which returns
            // early on null.
            return null;
        }

        @Override
        public Intent createGroupVideoCallIntent() {
            return null;
        }

        @Override
        public Intent createVideoCallReceiveIntent() {
            return null;
        }


        @Override
        public Intent createPrivateVoiceCallIntent() {
            return null;
        }

        @Override
        public Intent createGroupVoiceCallIntent() {
            return null;
        }

        @Override
        public Intent createVoiceCallReceiveIntent() {
            return null;
        }


        @Override
        public void onAppLogin() {

        }

        @Override
        public void onAppLogout() {

        }

        @Override
        public boolean startThirdApp(BaseActivity baseActivity, String talkWithCompany, int talkWithType, String talkWithId, String talkWithName) {
            return false;
        }

        @Override
        public boolean isEnable(int talkWithType, String talkWithId) {
            return false;
        }
    };

    /**
     * Double-checked lazy loading. Once the field is set, the lock-free read returns at once.
     * Inside the lock the field is checked again, so concurrent first callers load and init only
     * one implementation.
     */
    public static ChatRtcApi getChatRtcApi(){
        ChatRtcApi api = chatRtcApi;
        if(api != null){
            return api;
        }
        synchronized (ChatRtcPlugin.class){
            if(chatRtcApi != null){
                return chatRtcApi;
            }

            ChatRtcApi impl = null;
            // Throwable is caught, so errors as well as exceptions from loading fall through to
            // the stub instead of propagating.
            try {
                impl = ServiceLoaderHelper.load(ChatRtcApi.class);
            }catch (Throwable ex){

            }
            if(impl == null){
                impl = emptyChatRtcApi;
            }
            // init runs before the field is written, so no thread gets an uninitialised instance.
            // If init throws, the field stays null and the next call tries again.
            impl.init(BaseApplication.Instance);
            chatRtcApi = impl;
            return impl;
        }
    }

    /**
     * Returns true and posts a short toast naming the conference type only in the two talking
     * states. Idle and the two calling states return false with no toast. Unlike isTalking, errors
     * from getChatRtcApi or getCallState are not caught here.
     */
    public static boolean checkIsTalking() throws InterruptedException, RemoteException {
        int callState = ChatRtcPlugin.getChatRtcApi().getCallState();
        if(callState == ChatRtcPlugin.STATE_VIDEO_TALKING){
            BaseApplication.Instance.postToast(UITools.getString(R.string.you_are_in_videoconference_please_quit_the_current_meeting_and_try_again), Toast.LENGTH_SHORT);
            return true;
        }else if(callState == ChatRtcPlugin.STATE_VOICE_TALKING){
            BaseApplication.Instance.postToast(UITools.getString(R.string.you_are_in_voiceconference_please_quit_the_current_meeting_and_try_again), Toast.LENGTH_SHORT);
            return true;
        }
        return false;
    }

    /**
     * Same talking test as checkIsTalking but with no toast; any Throwable is printed and reported
     * as not talking.
     */
    public static boolean isTalking(){
        try {
            int callState = getChatRtcApi().getCallState();
            if(callState == com.quaviro.sled.plugin.ChatRtcPlugin.STATE_VIDEO_TALKING || callState == com.quaviro.sled.plugin.ChatRtcPlugin.STATE_VOICE_TALKING){
                return true;
            }
        }catch (Throwable ex){
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Busy means any state other than STATE_IDLE, so outgoing calls count too. For example, state
     * 1 (STATE_VIDEO_CALLING) gives true here while isTalking gives false. Errors yield false.
     */
    public static boolean isBusy(){
        try {
            int callState = getChatRtcApi().getCallState();
            return callState != STATE_IDLE;
        }catch (Throwable ex){
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * 正式开始视频通话或语音通话界面
     * @param isCallBySelf true:主动呼叫；false:被动接收呼叫
     */
    public static void startChatRtcActivity(Context context, Intent intent, boolean isCallBySelf){
        // A null intent, such as the stub's factories return, is silently ignored.
        if(intent == null)
            return;
        intent.putExtra(IS_CALL_BY_SELF, isCallBySelf);
        context.startActivity(intent);
    }

    /**
     * Defaults to an outgoing call by passing isCallBySelf as true.
     */
    public static void startChatRtcActivity(Context context, Intent intent){
        startChatRtcActivity(context, intent, true);
    }
}
