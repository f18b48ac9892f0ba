/*
 * Passes incoming call-control messages to the one shared call session in
 * RealTimeChatSessionAbstract.currentRealTimeChatSession. These messages are invites, agree and
 * reject replies, mute, just-look, camera, speaker, leave and end. Each change is also broadcast
 * locally so call screens can react. Most handlers first check through isCurrentSessionId that the
 * given session id matches the id in the current session's invite message, and ignore the message
 * otherwise. Busy state comes from two pieces of static state: the session object and
 * callSessionActivity, which call screens set and clear through attachCallSessionActivity and
 * detachCallSessionActivity. Invites are filtered by age, by an active phone call and by busy
 * state before a receive screen is launched, and for group and org chats a rejoinable-session
 * record is saved in RtcSessionInfoModel and cleared later. init must run first, because it stores
 * the Application used for broadcasts and activity launches.
 */
package chat.rtc;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.call.ChatCallContract;
import com.quaviro.sled.call.ChatCallHelper;
import com.quaviro.sled.call.ChatCallNotification;
import com.quaviro.sled.call.RealTimeChatAppAbstract;
import com.quaviro.sled.call.RealTimeChatSessionAbstract;
import com.quaviro.sled.call.RealTimeChatSessionFactory;
import com.quaviro.sled.call.UserInfo;
import com.quaviro.sled.call.video.ChatVideoActivity;
import com.quaviro.sled.call.video.VideoCallGroupFragment;
import com.quaviro.sled.call.video.VideoCallPrivateFragment;
import com.quaviro.sled.call.video.VideoCallReceiveFragment;
import com.quaviro.sled.call.voice.ChatVoiceActivity;
import com.quaviro.sled.call.voice.VoiceCallGroupFragment;
import com.quaviro.sled.call.voice.VoiceCallPrivateFragment;
import com.quaviro.sled.call.voice.VoiceCallReceiveFragment;
import com.quaviro.sled.chatrtc.ChatRtcApi;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.RtcSessionInfoModel;
import com.quaviro.sled.model.message.VideoCallMessageContent;
import com.quaviro.sled.model.message.VoiceCallMessageContent;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.plugin.ChatRtcPlugin;
import com.quaviro.sled.plugin.RtcActivity;
import com.quaviro.sled.plugin.SerializeUtil;
import com.quaviro.sled.tcp.link.ChatConversationManager;
import com.quaviro.sled.tcp.link.MessageService;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.extension.GsonFactory;
import com.google.gson.reflect.TypeToken;
import com.qihoo360.replugin.RePlugin;

import java.util.ArrayList;
import java.util.List;

public class ChatRtcApiImpl implements ChatRtcApi {

    /**
     * Call screen that is currently attached. When this is non-null and a session exists, isBusy
     * is true. It is set by attachCallSessionActivity and cleared only when the same instance
     * calls detachCallSessionActivity.
     */
    public static Activity callSessionActivity;
    /**
     * Set by init and used as the context for local broadcasts and for starting activities in
     * endSession, so init has to run before any handler here.
     */
    public static Application app;
    /**
     * Assigned in init, but nothing in this class registers it on the Application. Once
     * registered, pausing the call screen shows the ongoing-call notification and resuming it
     * cancels the notification.
     */
    public static Application.ActivityLifecycleCallbacks activityLifecycleCallbacks;

    @Override
    public void init(Application app) {
        // Stored before the receiver is registered, because every later handler reads this static
        // field.
        ChatRtcApiImpl.app = app;
        RealTimeChatAppAbstract.getRealTimeChatAppImpl().staticInit();
        // Registered as a global receiver, not through LocalBroadcastManager. When busy, rejoin
        // sends ACTION_RESTART_CALL_ACTIVITY with app.sendBroadcast, so both sides must keep using
        // this same global channel.
        app.registerReceiver(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // The broadcast is dropped when there is no session or the session has no activity
                // to bring back.
                if(RealTimeChatSessionAbstract.currentRealTimeChatSession == null ||
                        RealTimeChatSessionAbstract.currentRealTimeChatSession.getCurrentActivity() == null)
                    return ;
                Activity currentCallActivity = RealTimeChatSessionAbstract
                        .currentRealTimeChatSession.getCurrentActivity();
                // Reuses the call activity's own intent, so the screen comes back with the extras
                // it was first started with.
                Intent i = currentCallActivity.getIntent();
                // The context here is not an Activity, and starting an activity from a
                // non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
                // Once the call screen is in front again, the ongoing-call notification is
                // removed.
                ChatCallNotification.getInstance().cancel(context);
            }

        }, new IntentFilter(ChatCallContract.ACTION_RESTART_CALL_ACTIVITY));

        activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Only the current session's call screen counts; other activities resuming leave
                // the notification as it is.
                if(RealTimeChatSessionAbstract.currentRealTimeChatSession != null &&
                        activity == RealTimeChatSessionAbstract.currentRealTimeChatSession.getCurrentActivity()) {
                    ChatCallNotification.getInstance().cancel(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // When the call screen goes to the background the notification is shown;
                // onActivityResumed on that same activity cancels it again.
                if(RealTimeChatSessionAbstract.currentRealTimeChatSession != null &&
                        activity == RealTimeChatSessionAbstract.currentRealTimeChatSession.getCurrentActivity()) {
                    ChatCallNotification.getInstance().show(RealTimeChatSessionAbstract.currentRealTimeChatSession);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        } ;
    }

    /**
     * Handles an incoming video invite. First it drops invites older than 60 seconds by server
     * time, then parses the invited users. In a non-private chat whose user list lacks the local
     * user, the invite only adds members to a call that is already running. Otherwise it shows the
     * invite, rejects it during a phone call or a busy session, and finally launches the receive
     * screen. Every Throwable is caught and printed, so the caller never sees a failure.
     */
    @Override
    public void receiveVideoCallInvite(String videoSessionId, String inviteMsgId) {
        try {
            DMessageModel inviteMsg = DMessageModel.getById(inviteMsgId);
            // Example: an invite sent at server time 100000 ms and handled at 170000 ms gives
            // 70000 > 60000. It is marked failed and made visible, and nothing rings.
            if (MessageService.getClient().getCurrentServerTime() - inviteMsg.getSendTime().getTime() > 60 * 1000){
                //邀请已超时，标记失败并显示
                ChatCallHelper.updateMsgFailState(inviteMsg);
                ChatCallHelper.setMsgVisible(inviteMsg,true);
                return;
            }
            VideoCallMessageContent videoCallMessageContent = (VideoCallMessageContent)inviteMsg.getMessageContent();
            //聊天ID转用户信息
            ArrayList<UserInfo> users = new ArrayList<>();
            if (!TextUtils.isEmpty(videoCallMessageContent.getUsers())){
                // The users field is a JSON array of objects with userId and userName, and each
                // object becomes one UserInfo. An empty or null string leaves the list empty.
                JsonArray params = new JsonParser().parse(videoCallMessageContent.getUsers()).getAsJsonArray();
                int len = params.size();
                for(int i = 0 ; i < len ; i++){
                    JsonObject jo = params.get(i).getAsJsonObject();
                    String id = jo.get("userId").getAsString();
                    String name = jo.get("userName").getAsString();
                    UserInfo user = new UserInfo(id, name);
                    users.add(user);
                }
            }

            // The local-user test relies on UserInfo.equals against the login id and name. A
            // private chat always takes the else branch, and so does any invite that lists the
            // local user.
            if (inviteMsg.getTalkWithType() != DChatConversationModel.TALK_WITH_TYPE_PRIVATE && !users.contains(new UserInfo(ModuleApiManager.getAuthApi().getLoginInfo().getUserId(), ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getName()))){
                //提取邀请数据，并通知成员要求加入
                if (isCurrentSessionId(videoSessionId)){
                    // Members are merged only when this is the current session. For any other
                    // session, this add-members case is dropped silently.
                    RealTimeChatSessionAbstract.currentRealTimeChatSession.addUsers(users);
                    Intent intent = new Intent(ChatCallContract.ACTION_CHAT_INVITE_OTHER_USERS);
                    // Listeners tell sessions apart by the videoSessionId extra that is sent with
                    // the list.
                    intent.putExtra("users", users);
                    intent.putExtra("videoSessionId", videoSessionId);
                    LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
                }
            }else {
                //更新邀请消息摘要并显示；检测是否在电话中；检测是否忙
                ChatCallHelper.updateMsgBrief(inviteMsg, UITools.getString("inviting_you_to_join_video_conference"));
                // Made visible before the checks below, so a rejected invite still shows in the
                // chat. Only the busy case with the same session hides it again.
                ChatCallHelper.setMsgVisible(inviteMsg,true);

                //检测是否有正在进行的电话
                if (isTelephonyCalling()) {
                    //拒绝
                    ChatCallHelper.updateMsgFailState(inviteMsg);
                    // The message is marked failed first, then the user is alerted and a reject
                    // message goes back to the inviter.
                    ModuleApiManager.getMsgCenterApi().playNotifySoundAndVibrate();
                    ChatCallHelper.sendRejectMsg(inviteMsg);
                    return;
                }

                //检测是否忙。邀请信息为不可见，因此检测是否同会话不同邀请
                if (isBusy()) {
                    String nowSessionId = getSessionIdFromMsg(RealTimeChatSessionAbstract.currentRealTimeChatSession.getInviteMsg());
                    String thisSessionId = getSessionIdFromMsg(inviteMsg);
                    // If the running session's invite and this one carry the same session id, this
                    // is a repeated invite for the call already in progress. It is hidden rather
                    // than rejected.
                    if (StringUtil.isEqualsNoCaseEmptyOrNull(nowSessionId, thisSessionId)) {
                        //隐藏，吞噬
                        ModuleApiManager.getMsgCenterApi().setMessageVisible(inviteMsg, false);
                        return;
                    }
                    // An invite for a different session while busy is refused the same way as
                    // during a phone call.
                    ChatCallHelper.updateMsgFailState(inviteMsg);
                    ModuleApiManager.getMsgCenterApi().playNotifySoundAndVibrate();
                    ChatCallHelper.sendRejectMsg(inviteMsg);
                    return;
                }

                // Group users travel as a Base64 string from SerializeUtil, not as an object
                // extra, so the receive screen must decode it with the same utility.
                String groupUsersString = SerializeUtil.objectToBase64(ChatCallHelper.getGroupUsersFromInviteMsg(inviteMsg));
                Intent intent = ChatRtcPlugin.getChatRtcApi().createVideoCallReceiveIntent();
                // The extras are read with the class loader that RePlugin fetches for the chat_rtc
                // plugin.
                intent.setExtrasClassLoader(RePlugin.fetchClassLoader("chat_rtc"));
                intent.putExtra("inviteMsgId", inviteMsgId);
                intent.putExtra("videoSessionId", videoSessionId);
                intent.putExtra("groupUsers", groupUsersString);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Started from the application instance, which is why FLAG_ACTIVITY_NEW_TASK is
                // added above.
                BaseApplication.Instance.startActivity(intent);
                // Recorded after the launch. saveRtcSessionInfo keeps it only for group or org
                // chats that have an open conversation.
                saveRtcSessionInfo(videoSessionId, inviteMsg);
                // Blocks this thread for up to five seconds, until getCallState leaves STATE_IDLE,
                // which needs both a session and an attached call screen.
                waitStart();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Someone agreed to a video call. The rejoin record is cleared first, even for a session that
     * is not current. Then the session updates that user, and screens get ACTION_CHAT_CALL_REP
     * with isAgree set to true.
     */
    @Override
    public void receiveVideoCallRepAgree(String videoSessionId, String msgId, String fromId, String videoUserId) {
        handleClearRtcSessionInfoOnAgreeCtr(msgId, videoSessionId);
        if (!isCurrentSessionId(videoSessionId)) return;
        Integer acUserId = null;
        // videoUserId is optional: an empty value leaves acUserId null. A non-numeric value throws
        // NumberFormatException out of this method, because nothing here catches it.
        if (!TextUtils.isEmpty(videoUserId))
            acUserId = Integer.parseInt(videoUserId);
        RealTimeChatSessionAbstract.currentRealTimeChatSession.receiveUserAgreeMsg(fromId, acUserId);

        Intent intent = new Intent(ChatCallContract.ACTION_CHAT_CALL_REP);
        intent.putExtra("fromId", fromId);
        intent.putExtra("isAgree", true);
        intent.putExtra("videoSessionId", videoSessionId);
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
    }

    /**
     * Only a user still in CALLING changes state: REJECT when isUserClick is true, TIMED_OUT
     * otherwise. Users in any other state keep it, but the broadcast is sent either way.
     */
    @Override
    public void receiveVideoCallRepReject(String videoSessionId, String msgId, String fromId, boolean isUserClick) {
        if (!isCurrentSessionId(videoSessionId)) return;
        UserInfo userInfo = RealTimeChatSessionAbstract.currentRealTimeChatSession.getUserInfoByUserId(fromId);
        if (userInfo != null && userInfo.getState() == UserInfo.State.CALLING) {
            if (isUserClick) {
                RealTimeChatSessionAbstract.currentRealTimeChatSession.changeUserState(fromId, UserInfo.State.REJECT);
            }else {
                RealTimeChatSessionAbstract.currentRealTimeChatSession.changeUserState(fromId, UserInfo.State.TIMED_OUT);
            }
        }

        Intent intent = new Intent(ChatCallContract.ACTION_CHAT_CALL_REP);
        intent.putExtra("fromId", fromId);
        intent.putExtra("isAgree", false);
        intent.putExtra("isUserClick", isUserClick);
        intent.putExtra("videoSessionId", videoSessionId);
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
    }

    /**
     * The session's mute flag is set before the broadcast goes out. The broadcast carries only
     * userId and isMute, not the session id.
     */
    @Override
    public void forceMuteSomeOne(String videoSessionId, String userId, boolean isMute) {
        if (!isCurrentSessionId(videoSessionId)) return;
        RealTimeChatSessionAbstract.currentRealTimeChatSession.setForceMute(userId, isMute);

        // 通知界面打开/关闭麦克风
        Intent intent = new Intent(ChatCallContract.ACTION_CHAT_FORCE_MUTE_SOMEONE);
        intent.putExtra("userId", userId);
        intent.putExtra("isMute", isMute);

        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
    }

    /**
     * When isJustLook is false, the focused user is cleared to null whatever userId is passed,
     * though the broadcast still carries that userId.
     */
    @Override
    public void forceJustLookSomeOne(String videoSessionId, String userId, boolean isJustLook) {
        if (!isCurrentSessionId(videoSessionId)) return;
        if (!isJustLook){
            RealTimeChatSessionAbstract.currentRealTimeChatSession.setJustLookUser(null);
        }else {
            RealTimeChatSessionAbstract.currentRealTimeChatSession.setJustLookUser(userId);
        }

        // 通知界面开启/取消只看某人
        Intent intent = new Intent(ChatCallContract.ACTION_CHAT_FORCE_JUST_LOOK_SOMEONE);
        intent.putExtra("userId", userId);
        intent.putExtra("isJustLook", isJustLook);

        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
    }

    @Override
    public void outRoom(String videoSessionId, String msgId, String userId) {
        DMessageModel msg = DMessageModel.getById(msgId);
        if(msg == null)
            return;
        // When the user leaving is the local user, the rejoin record is checked for clearing
        // before the session test, so this happens even when no session is running.
        if(StringUtil.isEqualsNoCaseEmptyOrNull(ModuleApiManager.getAuthApi().getLoginInfo().getUserId(), userId))
            handleClearRtcSessionInfoOnEndCtr(msg, videoSessionId);
        if (!isCurrentSessionId(videoSessionId)) return;
        // Only the current session removes the user; a leave message for any other session changes
        // nothing further.
        RealTimeChatSessionAbstract.currentRealTimeChatSession.onOutRoom(userId);
    }

    @Override
    public void setCameraOpen(String videoSessionId, String userId, boolean isOpen) {
        if (!isCurrentSessionId(videoSessionId)) return;
        RealTimeChatSessionAbstract.currentRealTimeChatSession.onReceiveChangeCameraOpenCtrl(userId, isOpen);
    }

    @Override
    public void setSpeakOpen(String videoSessionId, String userId, boolean isOpen) {
        if (!isCurrentSessionId(videoSessionId)) return;
        RealTimeChatSessionAbstract.currentRealTimeChatSession.onReceiveChangeSpeakOpenCtrl(userId, isOpen);
    }

    /**
     * Ends the call at the sender's request. It clears the rejoin record when the sender sent the
     * stored invite, brings the call screen forward, waits for it, and then calls onUserEnd with
     * the sender's id.
     */
    @Override
    public void endSession(String videoSessionId, String msgId) {
        DMessageModel msg = DMessageModel.getById(msgId);
        if(msg == null)
            return;
        String fromId = msg.getFromId();
        handleClearRtcSessionInfoOnEndCtr(msg, videoSessionId);
        if (!isCurrentSessionId(videoSessionId)) return;

        // Type 15 brings ChatVideoActivity forward and any other type brings ChatVoiceActivity.
        // EXCLUDE_FROM_RECENTS keeps the screen out of the recent-tasks list.
        if (msg.getMsgType() == 15) {
            Intent i = new Intent(app, ChatVideoActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            app.startActivity(i);
        } else {
            Intent i = new Intent(app, ChatVoiceActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            app.startActivity(i);
        }

        // onUserEnd runs only after the screen has had up to five seconds to attach, and it runs
        // even if the screen never attaches.
        waitActivityRecover();
        RealTimeChatSessionAbstract.currentRealTimeChatSession.onUserEnd(fromId);
    }

    /**
     * Checks callSessionActivity every 1000 ms until it is non-null or 5000 ms have passed. An
     * interrupt is printed and the loop keeps going, so the wait is bounded only by the timeout.
     */
    protected void waitActivityRecover(){
        long timeout = System.currentTimeMillis() + 5000;
        while (callSessionActivity == null && System.currentTimeMillis() < timeout) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as receiveVideoCallInvite, using the voice brief string and the voice receive
     * screen. A broken message or bad JSON is caught and printed here as well.
     */
    @Override
    public void receiveVoiceCallInvite(String videoSessionId, String inviteMsgId) {
        try {

            DMessageModel inviteMsg = DMessageModel.getById(inviteMsgId);
            // Example: 60000 ms or less between send time and current server time lets the invite
            // through; 60001 ms marks it failed.
            if (MessageService.getClient().getCurrentServerTime() - inviteMsg.getSendTime().getTime() > 60 * 1000){
                //邀请已超时，标记失败并显示
                ChatCallHelper.updateMsgFailState(inviteMsg);
                ChatCallHelper.setMsgVisible(inviteMsg,true);
                return;
            }
            VoiceCallMessageContent voiceCallMessageContent = (VoiceCallMessageContent)inviteMsg.getMessageContent();
            //聊天ID转用户信息
            ArrayList<UserInfo> users = new ArrayList<>();
            if (!TextUtils.isEmpty(voiceCallMessageContent.getUsers())){
                JsonArray params = new JsonParser().parse(voiceCallMessageContent.getUsers()).getAsJsonArray();
                int len = params.size();
                for(int i = 0 ; i < len ; i++){
                    JsonObject jo = params.get(i).getAsJsonObject();
                    String id = jo.get("userId").getAsString();
                    String name = jo.get("userName").getAsString();
                    UserInfo user = new UserInfo(id, name);
                    users.add(user);
                }
            }

            // As in the video path, a non-private chat whose list lacks the local user only adds
            // members to a running session.
            if (inviteMsg.getTalkWithType() != DChatConversationModel.TALK_WITH_TYPE_PRIVATE && !users.contains(new UserInfo(ModuleApiManager.getAuthApi().getLoginInfo().getUserId(), ModuleApiManager.getAuthApi().getLoginInfo().getUserModel().getName()))){
                //提取邀请数据，并通知成员要求加入
                if (isCurrentSessionId(videoSessionId)){
                    RealTimeChatSessionAbstract.currentRealTimeChatSession.addUsers(users);
                    Intent intent = new Intent(ChatCallContract.ACTION_CHAT_INVITE_OTHER_USERS);
                    intent.putExtra("users", users);
                    intent.putExtra("videoSessionId", videoSessionId);
                    LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
                }
            }else {
                //更新邀请消息摘要并显示；检测是否在电话中；检测是否忙
                ChatCallHelper.updateMsgBrief(inviteMsg, UITools.getString("inviting_you_to_join_voice_conference"));
                ChatCallHelper.setMsgVisible(inviteMsg,true);

                //检测是否有正在进行的电话
                if (isTelephonyCalling()) {
                    //拒绝
                    ChatCallHelper.updateMsgFailState(inviteMsg);
                    ModuleApiManager.getMsgCenterApi().playNotifySoundAndVibrate();
                    ChatCallHelper.sendRejectMsg(inviteMsg);
                    return;
                }

                //检测是否忙。邀请信息为不可见，因此检测是否同会话不同邀请
                if (isBusy()) {
                    String nowSessionId = getSessionIdFromMsg(RealTimeChatSessionAbstract.currentRealTimeChatSession.getInviteMsg());
                    String thisSessionId = getSessionIdFromMsg(inviteMsg);
                    if (StringUtil.isEqualsNoCaseEmptyOrNull(nowSessionId, thisSessionId)) {
                        //隐藏，吞噬
                        inviteMsg.setVisible(false);
                        ModuleApiManager.getMsgCenterApi().setMessageVisible(inviteMsg, false);
                        return;
                    }
                    ChatCallHelper.updateMsgFailState(inviteMsg);
                    ModuleApiManager.getMsgCenterApi().playNotifySoundAndVibrate();
                    ChatCallHelper.sendRejectMsg(inviteMsg);
                    return;
                }

                // The receive screen gets the same three extras as on the video path: inviteMsgId,
                // videoSessionId and Base64 groupUsers.
                String groupUsersString = SerializeUtil.objectToBase64(ChatCallHelper.getGroupUsersFromInviteMsg(inviteMsg));
                Intent intent = ChatRtcPlugin.getChatRtcApi().createVoiceCallReceiveIntent();
                intent.putExtra("inviteMsgId", inviteMsgId);
                intent.putExtra("videoSessionId", videoSessionId);
                intent.putExtra("groupUsers", groupUsersString);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                BaseApplication.Instance.startActivity(intent);
                saveRtcSessionInfo(videoSessionId, inviteMsg);
                waitStart();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Voice version of receiveVideoCallRepAgree. Both send the same ACTION_CHAT_CALL_REP, so
     * receivers tell them apart only by videoSessionId.
     */
    @Override
    public void receiveVoiceCallRepAgree(String videoSessionId, String msgId, String fromId, String videoUserId) {
        handleClearRtcSessionInfoOnAgreeCtr(msgId, videoSessionId);
        if (!isCurrentSessionId(videoSessionId)) return;
        Integer acUserId = null;
        if (!TextUtils.isEmpty(videoUserId))
            acUserId = Integer.parseInt(videoUserId);
        RealTimeChatSessionAbstract.currentRealTimeChatSession.receiveUserAgreeMsg(fromId, acUserId);

        Intent intent = new Intent(ChatCallContract.ACTION_CHAT_CALL_REP);
        intent.putExtra("fromId", fromId);
        intent.putExtra("isAgree", true);
        intent.putExtra("videoSessionId", videoSessionId);
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
    }

    /**
     * Voice version of receiveVideoCallRepReject, with the same CALLING-only state change.
     */
    @Override
    public void receiveVoiceCallRepReject(String videoSessionId, String msgId, String fromId, boolean isUserClick) {
        if (!isCurrentSessionId(videoSessionId)) return;
        // 通过消息更改用户状态
        UserInfo userInfo = RealTimeChatSessionAbstract.currentRealTimeChatSession.getUserInfoByUserId(fromId);
        if (userInfo != null && userInfo.getState() == UserInfo.State.CALLING) {
            if (isUserClick) {
                RealTimeChatSessionAbstract.currentRealTimeChatSession.changeUserState(fromId, UserInfo.State.REJECT);
            }else {
                RealTimeChatSessionAbstract.currentRealTimeChatSession.changeUserState(fromId, UserInfo.State.TIMED_OUT);
            }
        }

        Intent intent = new Intent(ChatCallContract.ACTION_CHAT_CALL_REP);
        intent.putExtra("fromId", fromId);
        intent.putExtra("isAgree", false);
        intent.putExtra("isUserClick", isUserClick);
        intent.putExtra("videoSessionId", videoSessionId);
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
    }

    /**
     * Maps the session to a plugin state. Not busy gives STATE_IDLE. In session state CALLING,
     * type 15 gives STATE_VIDEO_CALLING and other types give STATE_VOICE_CALLING; in any other
     * state the matching TALKING value is returned. Example: busy, not CALLING, type 15 gives
     * STATE_VIDEO_TALKING.
     */
    @Override
    public int getCallState() {
        RealTimeChatSessionAbstract currentRealTimeChatSession = RealTimeChatSessionAbstract.currentRealTimeChatSession;
        if (isBusy()) {
            if (currentRealTimeChatSession.getState() == RealTimeChatSessionAbstract.State.CALLING)
                if (currentRealTimeChatSession.getType() == 15)
                    return ChatRtcPlugin.STATE_VIDEO_CALLING;
                else
                    return ChatRtcPlugin.STATE_VOICE_CALLING;
            else if (currentRealTimeChatSession.getType() == 15)
                return ChatRtcPlugin.STATE_VIDEO_TALKING;
            else
                return ChatRtcPlugin.STATE_VOICE_TALKING;
        }else
            return ChatRtcPlugin.STATE_IDLE;
    }

    /**
     * 重新加入正在进行的voip会话
     */
    @Override
    public void rejoin(String videoSessionId, String inviteMsgId) {
        // While busy, the existing call screen is brought back through the receiver registered in
        // init, rather than opening a second one.
        if (isBusy()) {
            Intent intent = new Intent(ChatCallContract.ACTION_RESTART_CALL_ACTIVITY);
            app.sendBroadcast(intent);
        } else {
            try {
                DMessageModel inviteMsg = DMessageModel.getById(inviteMsgId);
                Intent intent;
                // Type 15 opens the video receive screen and any other type opens the voice
                // receive screen.
                if (inviteMsg.getMsgType() == 15)
                    intent = ChatRtcPlugin.getChatRtcApi().createVideoCallReceiveIntent();
                else
                    intent = ChatRtcPlugin.getChatRtcApi().createVoiceCallReceiveIntent();
                intent.putExtra("inviteMsgId", inviteMsg.getMsgId()); //邀请消息
                intent.putExtra("videoSessionId", videoSessionId);
                // Unlike the invite path, isAgree is set to true here.
                intent.putExtra("isAgree", true);
                String groupUsersString = SerializeUtil.objectToBase64(ChatCallHelper.getGroupUsersFromInviteMsg(inviteMsg));
                intent.putExtra("groupUsers", groupUsersString);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                BaseApplication.Instance.startActivity(intent);
            } catch (Throwable e) {
                e.printStackTrace();
                BaseApplication.Instance.postToast("进入会议失败", Toast.LENGTH_SHORT);
            }
        }
    }


    /**
     * Builds a session for an outgoing call. It parses the selected users from JSON, adds the
     * local user with speaker and camera on if absent, then calls init and after it
     * initRoomBeforeLogin. Failures are wrapped in RuntimeException and rethrown, unlike the
     * receive handlers, which swallow them.
     */
    @Override
    public void prepareSessionInit(int type, String talkWithCompany, int talkWithType, String talkWithId, String talkWithName, String toUsersJsonString) {
        try {
            List<SelectorModel> toUsers = GsonFactory.getGson().fromJson(toUsersJsonString,
                    new TypeToken<List<SelectorModel>>() {
                    }.getType());
            RealTimeChatSessionAbstract realTimeChatSession = RealTimeChatSessionFactory.createRealTimeChatSession(app);
            ArrayList<UserInfo> groupUsers = new ArrayList<>();
            for (SelectorModel toUser : toUsers) {
                groupUsers.add(new UserInfo(toUser.getId(), toUser.getName()));
            }
            DUserModel selfUserModel = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();
            UserInfo self = new UserInfo(selfUserModel.getUserId(), selfUserModel.getName());
            self.setSpeakOpen(true);
            self.setCameraOpen(true);
            // Relies on UserInfo.equals, so the local user appears once even if selected. The
            // speak and camera flags set above take effect only when this entry is the one added.
            if (!groupUsers.contains(self)) {
                groupUsers.add(self);
            }
            // 执行初始化
            realTimeChatSession.init(type, talkWithCompany, talkWithType, talkWithId, talkWithName, groupUsers);
            // 执行进入房间
            realTimeChatSession.initRoomBeforeLogin();
        } catch (Throwable e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void prepareSessionRelease() {
        // Does nothing when no session exists.
        if (RealTimeChatSessionAbstract.currentRealTimeChatSession != null) {
            RealTimeChatSessionAbstract.currentRealTimeChatSession.release();
        }
    }

    /**
     * Each factory builds an RtcActivity intent that hosts one fragment class. The six factories
     * differ only in that class.
     */
    @Override
    public Intent createPrivateVideoCallIntent() {
        return RtcActivity.makeIntent(BaseApplication.Instance, RtcActivity.class, VideoCallPrivateFragment.class);
    }

    @Override
    public Intent createGroupVideoCallIntent() {
        return RtcActivity.makeIntent(BaseApplication.Instance, RtcActivity.class, VideoCallGroupFragment.class);
    }

    @Override
    public Intent createVideoCallReceiveIntent() {
        return RtcActivity.makeIntent(BaseApplication.Instance, RtcActivity.class, VideoCallReceiveFragment.class);
    }

    @Override
    public Intent createPrivateVoiceCallIntent() {
        return RtcActivity.makeIntent(BaseApplication.Instance, RtcActivity.class, VoiceCallPrivateFragment.class);
    }

    @Override
    public Intent createGroupVoiceCallIntent() {
        return RtcActivity.makeIntent(BaseApplication.Instance, RtcActivity.class, VoiceCallGroupFragment.class);
    }

    @Override
    public Intent createVoiceCallReceiveIntent() {
        return RtcActivity.makeIntent(BaseApplication.Instance, RtcActivity.class, VoiceCallReceiveFragment.class);
    }

    @Override
    public void onAppLogin() {
        // Login and logout are passed straight to the app-level call implementation.
        RealTimeChatAppAbstract.getRealTimeChatAppImpl().onAppLogin();
    }

    @Override
    public void onAppLogout() {
        RealTimeChatAppAbstract.getRealTimeChatAppImpl().onAppLogout();
    }

    @Override
    public boolean startThirdApp(BaseActivity baseActivity, String talkWithCompany, int talkWithType, String talkWithId, String talkWithName) {
        // Both calls return whatever the app-level implementation decides.
        return RealTimeChatAppAbstract.getRealTimeChatAppImpl().startThirdApp(baseActivity, talkWithCompany, talkWithType, talkWithId, talkWithName);
    }

    @Override
    public boolean isEnable(int talkWithType, String talkWithId) {
        return RealTimeChatAppAbstract.getRealTimeChatAppImpl().isEnable(talkWithType, talkWithId);
    }

    /**
     * False when there is no session or it has no invite. Otherwise it is a case-sensitive
     * String.equals against ChatCallHelper.getVideoSessionId, so sessionId must not be null.
     */
    protected boolean isCurrentSessionId(String sessionId) {
        if (RealTimeChatSessionAbstract.currentRealTimeChatSession == null) return false;
        DMessageModel inviteMsg = RealTimeChatSessionAbstract.currentRealTimeChatSession.getInviteMsg();
        if (inviteMsg == null) return false;
        return sessionId.equals(ChatCallHelper.getVideoSessionId(inviteMsg));
    }

    /**
     * Polls getCallState once a second for up to 5000 ms. If nothing attaches, the invite handler
     * returns after about five seconds.
     */
    protected void waitStart() {
        long timeout = System.currentTimeMillis() + 5000;
        while (getCallState() == ChatRtcPlugin.STATE_IDLE && System.currentTimeMillis() < timeout) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    // 是否处于通话中
    public static boolean isBusy(){
        // Both the attached call screen and the session must exist; either one alone does not
        // count as busy.
        return callSessionActivity != null &&
                RealTimeChatSessionAbstract.currentRealTimeChatSession != null;
    }

    // 设置通话activity
    public static void attachCallSessionActivity(Activity activity) {
        // Stored before the session check, so the screen is kept even without a session. Only an
        // existing session gets setCurrentActivity.
        callSessionActivity = activity;
        if(RealTimeChatSessionAbstract.currentRealTimeChatSession != null){
            RealTimeChatSessionAbstract.currentRealTimeChatSession.setCurrentActivity(activity);
        }
    }

    public static void detachCallSessionActivity(Activity activity) {
        // Cleared only when the same instance detaches, so a late destroy of an older screen does
        // not unset a newer one.
        if(callSessionActivity == activity){
            callSessionActivity = null;
        }
    }

    protected boolean isTelephonyCalling() {
        boolean calling = false;
        TelephonyManager telephonyManager = (TelephonyManager) BaseApplication.Instance.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing and off-hook both count as an ongoing phone call, and the invite is then
        // rejected.
        if (TelephonyManager.CALL_STATE_OFFHOOK == telephonyManager.getCallState() || TelephonyManager.CALL_STATE_RINGING == telephonyManager.getCallState()) calling = true;
        // Any other telephony state, including idle, returns false.
        return calling;
    }

    /**
     * Casts the content by message type: 15 to VideoCallMessageContent and anything else to
     * VoiceCallMessageContent. Content of the other class throws ClassCastException.
     */
    public String getSessionIdFromMsg(DMessageModel msg) {
        String sessionId;

        if (msg.getMsgType() == 15){
            VideoCallMessageContent videoCallMessageContent = (VideoCallMessageContent)msg.getMessageContent();
            sessionId = videoCallMessageContent.getVideoSessionId();
        }else {
            VoiceCallMessageContent voiceCallMessageContent = (VoiceCallMessageContent)msg.getMessageContent();
            sessionId = voiceCallMessageContent.getVideoSessionId();
        }

        return sessionId;
    }

    // 保存正在进行中的可恢复会话
    private void saveRtcSessionInfo(String sessionId, DMessageModel inviteMsg) {
        // Only group and org chats keep a rejoin record; private and other chats return here.
        if (inviteMsg.getTalkWithType() != DChatConversationModel.TALK_WITH_TYPE_GROUP &&
                inviteMsg.getTalkWithType() != DChatConversationModel.TALK_WITH_TYPE_ORG){
            // 仅当多人会话时，显示音视频
            return;
        }

        DChatConversationModel chatConversationModel =
                ChatConversationManager.getInstance().find(inviteMsg.getTalkWithId());
        if (chatConversationModel == null) {
            // 没有聊天框页面，则不会有rtc按钮显示，因此这里不显示
            return;
        }
        // The record holds only the invite message id and the session id. The end and agree
        // handlers compare against these later.
        RtcSessionInfoModel rtcSessionInfoModel = new RtcSessionInfoModel();
        rtcSessionInfoModel.setInviteMsgId(inviteMsg.getMsgId());
        rtcSessionInfoModel.setVideoSessionId(sessionId);

        RtcSessionInfoModel.setInTimeRtcSessionInfo(rtcSessionInfoModel);
    }

    // 挂断和关闭情况下，会话解除，清除可恢复会话
    public static void handleClearRtcSessionInfoOnEndCtr(
            DMessageModel msg, String videoSessionId) {
        // 仅当多人会话时，显示音视频
        if (msg.getTalkWithType() != DChatConversationModel.TALK_WITH_TYPE_GROUP &&
                msg.getTalkWithType() != DChatConversationModel.TALK_WITH_TYPE_ORG){
            return;
        }

        // Clearing needs every check to pass: a group or org chat, an open conversation, a stored
        // record with the same session id, the stored invite still found in the same conversation,
        // and sent by the sender of this end message.
        String talkWithId = msg.getTalkWithId();
        DChatConversationModel chatConversationModel =
                ChatConversationManager.getInstance().find(talkWithId);
        if (chatConversationModel == null) {
            return;
        }

        // 获取会话
        RtcSessionInfoModel rtcSessionInfoModel =
                RtcSessionInfoModel.getInTimeRtcSessionInfo();
        if (rtcSessionInfoModel == null)
            return;
        if (!StringUtil.isEqualsNoCaseEmptyOrNull(
                rtcSessionInfoModel.getVideoSessionId(), videoSessionId)) {
            return;
        }

        DMessageModel inviteMsg =
                DMessageModel.getById(rtcSessionInfoModel.getInviteMsgId());
        if (inviteMsg == null)
            return;
        if (!StringUtil.isEqualsNoCaseEmptyOrNull(
                inviteMsg.getTalkWithId(), talkWithId)) {
            return;
        }

        // 发送指令的人，不是邀请的人
        if (!StringUtil.isEqualsNoCaseEmptyOrNull(
                inviteMsg.getFromId(), msg.getFromId())) {
            return;
        }

        // 此处注销了会话
        RtcSessionInfoModel.setInTimeRtcSessionInfo(null);

        // 发送聊天广播
        Intent intent = new Intent();
        // Sent only after the record has been set to null, as a local broadcast through
        // BaseApplication.
        intent.setAction(CommonStatic.ACTION_RTC_SESSION_REJOIN_CHANGED);
        BaseApplication.Instance.sendLocalBroadcast(intent);
    }

    /**
     * Clears the rejoin record when the local user's own agree message arrives for the stored
     * session. Unlike the end path, it does not compare against the invite's sender or
     * conversation.
     */
    public static void handleClearRtcSessionInfoOnAgreeCtr(
            String msgId, String videoSessionId) {
        DMessageModel msg = DMessageModel.getById(msgId);
        if (msg == null)
            return;

        // msg.getFromId() must be non-null. An agree from any other member leaves the record in
        // place.
        if (!msg.getFromId().equals(
                ModuleApiManager.getAuthApi().getLoginInfo().getUserId())) {
            return;
        }

        // 仅当多人会话时，显示音视频恢复
        if (msg.getTalkWithType() != DChatConversationModel.TALK_WITH_TYPE_GROUP &&
                msg.getTalkWithType() != DChatConversationModel.TALK_WITH_TYPE_ORG){
            return;
        }

        String talkWithId = msg.getTalkWithId();
        DChatConversationModel chatConversationModel =
                ChatConversationManager.getInstance().find(talkWithId);
        if (chatConversationModel == null) {
            return;
        }

        // 获取会话
        RtcSessionInfoModel rtcSessionInfoModel =
                RtcSessionInfoModel.getInTimeRtcSessionInfo();

        // No stored record, or a record for another session id, leaves everything unchanged and
        // sends no broadcast.
        if (rtcSessionInfoModel == null)
            return;
        if (!StringUtil.isEqualsNoCaseEmptyOrNull(
                rtcSessionInfoModel.getVideoSessionId(), videoSessionId)) {
            return;
        }

        // 此处注销了会话
        RtcSessionInfoModel.setInTimeRtcSessionInfo(null);

        // 发送聊天广播
        Intent intent = new Intent();
        // Same local broadcast as on the end path, sent once the record has been set to null.
        intent.setAction(CommonStatic.ACTION_RTC_SESSION_REJOIN_CHANGED);
        BaseApplication.Instance.sendLocalBroadcast(intent);
    }

}
