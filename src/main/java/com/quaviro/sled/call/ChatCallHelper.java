/*
 * Static helpers for audio and video call messages in the chat: an overlay permission check,
 * control messages for timeout, reject and finish, and edits to the stored invite message through
 * MsgUpdater. Message type 15 is read as VideoCallMessageContent, and the other branch reads
 * VoiceCallMessageContent; the brief text is chosen the same way. Each control message is a JSON
 * object with a cmd, the session id and sometimes isUserClick. It goes to the invite's
 * conversation through saveAndSendMessage, with unread counting turned off. The call's member list
 * is rebuilt from the invite's user lists, its stored receiveUsers and the logged-in user.
 */
package com.quaviro.sled.call;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.message.VideoCallMessageContent;
import com.quaviro.sled.model.message.VoiceCallMessageContent;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.tcp.link.LinkMessageClient;
import com.quaviro.sled.tcp.link.MessageService;
import com.quaviro.sled.util.JsonUtil;
import com.quaviro.sled.util.PermissionsUtil;
import com.quaviro.sled.util.UITools;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatCallHelper {
    /**
     * AppOps code passed to checkOp when the Settings-based overlay check gives no answer.
     */
    private static final int OP_SYSTEM_ALERT_WINDOW = 24;

    /**
     * Returns whether the app may draw overlay windows. On API 23 and above it calls
     * Settings.canDrawOverlays by reflection; when that step is skipped or throws, result stays
     * null and the AppOps check decides.
     */
    public static boolean checkAlertWindowOp(Context context){
        Boolean result= null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Class<Settings> clazz = Settings.class;
                Method canDrawOverlays = clazz.getDeclaredMethod("canDrawOverlays", Context.class);
                result= (Boolean) canDrawOverlays.invoke(null,context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reached on devices below API 23, or when the reflective call failed.
        if(result == null)
            result = checkOp(context, OP_SYSTEM_ALERT_WINDOW);
        if(result == null)
            result = true;

        return result;
    }

    /**
     * Calls AppOpsManager.checkOp(op, uid, package) by reflection and returns true only for
     * MODE_ALLOWED. Any failure leaves the default true, so a state that can't be read counts as
     * allowed.
     */
    protected static boolean checkOp(Context context, int op) {
        AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        boolean check = true;

        try {
            Method method = AppOpsManager.class.getDeclaredMethod("checkOp",Integer.TYPE, Integer.TYPE, String.class);
            // Binder.getCallingUid gives this process's own uid when the call isn't inside a
            // binder transaction.
            int property = (Integer)method.invoke(manager, op,
                    Binder.getCallingUid(), context.getPackageName());
            check = property == AppOpsManager.MODE_ALLOWED;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return check;
    }

    /**
     * Sends a cmd 2 message with isUserClick false to the invite's conversation as type 15, then
     * marks the invite as failed. The cast is unchecked, so the invite must carry
     * VideoCallMessageContent.
     */
    public static void sendVideoCallTimeoutMsg(DMessageModel inviteMsg){
        VideoCallMessageContent videoCallMessageContent = (VideoCallMessageContent)inviteMsg.getMessageContent();
        JsonObject content = new JsonObject() ;
        content.addProperty("cmd",2);
        content.addProperty("videoSessionId", videoCallMessageContent.getVideoSessionId());
        content.addProperty("isUserClick", false);

        DMessageModel msgEntity = LinkMessageClient.createMsgModelStatic(inviteMsg.getTalkWithCompany(),
                inviteMsg.getTalkWithId(), inviteMsg.getTalkWithName(), inviteMsg.getTalkWithType(),
                15, content.toString()).toDModel();
        // Control messages are kept out of the unread count.
        msgEntity.setCountUnread(false);
        ModuleApiManager.getMsgCenterApi().saveAndSendMessage(msgEntity);

        // After sending, the invite gets the "failed to connect" brief and is marked played, and
        // the change is committed.
        updateMsgFailState(inviteMsg);
    }

    /**
     * Voice counterpart of sendVideoCallTimeoutMsg, with the same payload and follow-up. It is
     * sent as type 22 and reads VoiceCallMessageContent, and the key is still videoSessionId.
     */
    public static void sendVoiceCallTimeoutMsg(DMessageModel inviteMsg){
        VoiceCallMessageContent voiceCallMessageContent = (VoiceCallMessageContent)inviteMsg.getMessageContent();
        JsonObject content = new JsonObject() ;
        content.addProperty("cmd",2);
        content.addProperty("videoSessionId", voiceCallMessageContent.getVideoSessionId());
        content.addProperty("isUserClick", false);

        DMessageModel msgEntity = LinkMessageClient.createMsgModelStatic(inviteMsg.getTalkWithCompany(),
                inviteMsg.getTalkWithId(), inviteMsg.getTalkWithName(), inviteMsg.getTalkWithType(),
                22, content.toString()).toDModel();
        msgEntity.setCountUnread(false);
        ModuleApiManager.getMsgCenterApi().saveAndSendMessage(msgEntity);

        updateMsgFailState(inviteMsg);
    }

    /**
     * Sends cmd 2 with isUserClick true and reuses the invite's own type, so it serves both call
     * kinds. It returns early for any type other than 15 or 22, because getVideoSessionId then
     * yields null. Unlike the timeout senders, it leaves the invite's stored state unchanged.
     */
    public static void sendRejectMsg(DMessageModel inviteMsg){
        String videoSessionId = getVideoSessionId(inviteMsg);
        if(videoSessionId == null)
            return;
        JsonObject content = new JsonObject() ;
        content.addProperty("cmd",2);
        content.addProperty("videoSessionId", videoSessionId);
        content.addProperty("isUserClick", true);
        DMessageModel msgEntity = LinkMessageClient.createMsgModelStatic(inviteMsg.getTalkWithCompany(),
                inviteMsg.getTalkWithId(), inviteMsg.getTalkWithName(), inviteMsg.getTalkWithType(),
                inviteMsg.getMsgType(), content.toString()).toDModel();
        msgEntity.setCountUnread(false);
        ModuleApiManager.getMsgCenterApi().saveAndSendMessage(msgEntity);

    }

    /**
     * Uses save rather than commit, so no reload, broadcast or event follows. A duration of 0 is
     * shown as "00:01"; any other value uses durationString as passed in. For example,
     * playDuration 0 with durationString "00:00" is stored as "00:01".
     */
    public static void updateMsgPlayDuration(DMessageModel inviteMsg,long playDuration,String durationString){
        final String durationTime = playDuration == 0? "00:01": durationString;
        MsgUpdater.create(inviteMsg)
                .setPlayDuration(playDuration)
                .setPlayDurationString(durationTime)
                .save();
    }

    /**
     * Commits, so the conversation's unread count is reloaded after the read flag is stored.
     */
    public static void updateMsgReaded(DMessageModel inviteMsg){
        MsgUpdater.create(inviteMsg)
                .setRead(true)
                .commit();
    }

    /**
     * Records a connected call: the duration, a localized brief built from durationTime, the
     * played flag, and a send time from MessageService's server clock instead of the device clock.
     */
    public static void updateMsgSuccessState(DMessageModel inviteMsg,long playDuration,String durationTime){
        String brief = null;
        if(inviteMsg.getMsgType() == 15){
            brief = UITools.getString("video_call_duration__",durationTime);
        }else{
            brief =  UITools.getString("voice_call_duration__",durationTime);
        }
        MsgUpdater.create(inviteMsg)
                .setPlayDuration(playDuration)
                .setBrief(brief)
                .setPlayed(true)
                .setSendTime(new Date(MessageService.getClient().getCurrentServerTime()))
                .commit();
    }

    public static void updateMsgFailState(DMessageModel inviteMsg){
        String brief = null;
        if(inviteMsg.getMsgType() == 15){
            brief = UITools.getString("video_failed_to_connect");
        }else{
            brief =  UITools.getString("voice_failed_to_connect");
        }
        MsgUpdater.create(inviteMsg)
                .setBrief(brief)
                .setPlayed(true)
                .commit();
    }

    /**
     * For a call answered on another device: sets a type-specific brief, sets rejoinDisable true
     * in local extra info and marks the message played.
     */
    public static void updateMsgAgreeOnOtherDeviceState(DMessageModel inviteMsg){
        String brief = null;
        if(inviteMsg.getMsgType() == 15){
            brief = UITools.getString("video_conferencing_has_been_carried_out_in_other_devices");
        }else{
            brief =  UITools.getString("voice_conferencing_has_been_carried_out_in_other_devices");
        }
        MsgUpdater.create(inviteMsg)
                .setBrief(brief)
                .setRejoinDisable(true)
                .setPlayed(true)
                .commit();
    }

    public static void updateMsgBrief(DMessageModel inviteMsg,String brief){
        MsgUpdater.create(inviteMsg)
                .setBrief(brief)
                .commit();
    }

    /**
     * Sets the flag on the in-memory model and also passes it to the message center, so both hold
     * the same value.
     */
    public static void setMsgVisible(DMessageModel model, boolean visible){
        model.setVisible(visible);
        ModuleApiManager.getMsgCenterApi().setMessageVisible(model,visible);
    }

    /**
     * When voice permission is missing, posts a toast and returns false; no permission request is
     * made here.
     */
    public static boolean checkVoiceEnable(){
        if(!PermissionsUtil.checkVoicePermission()){
            BaseApplication.Instance.postToast(ATCompileUtil.getString("record_fail_please_set_record_permission"), 0);
            return false;
        }
        return true;
    }

    /**
     * Receivers are every group member except the logged-in user and members whose state is END,
     * REJECT or TIMED_OUT. If nobody qualifies, an empty array is set.
     */
    public static void setReceiveUsers(RealTimeChatSessionAbstract realTimeChatSession,DMessageModel msg){
        List<String> receiveUserIdList = new ArrayList<>();
        for(UserInfo userInfo : realTimeChatSession.getGroupUsers()) {
            if (!ModuleApiManager.getAuthApi().getLoginInfo().getUserId().equals(userInfo.getUserId())
                    && userInfo.getState() != UserInfo.State.END
                    && userInfo.getState() != UserInfo.State.REJECT
                    && userInfo.getState() != UserInfo.State.TIMED_OUT) {
                receiveUserIdList.add(userInfo.getUserId());
            }
        }
        msg.setReceiveUsers(receiveUserIdList.toArray(new String[0]));

    }

    /**
     * Same as setReceiveUsers but ignores member state, so everyone except the logged-in user is
     * included.
     */
    public static void setAllReceiveUsers(RealTimeChatSessionAbstract realTimeChatSession,DMessageModel msg){
        List<String> receiveUserIdList = new ArrayList<>();
        for(UserInfo userInfo : realTimeChatSession.getGroupUsers()) {
            if (!ModuleApiManager.getAuthApi().getLoginInfo().getUserId().equals(userInfo.getUserId())) {
                receiveUserIdList.add(userInfo.getUserId());
            }
        }
        msg.setReceiveUsers(receiveUserIdList.toArray(new String[0]));

    }

    /**
     * Builds the member list from three sources in order: addedUsers (with videoUserId kept as
     * acUserId), then users, then the receiveUsers ids looked up in contacts. A user is added only
     * if contains finds no equal entry, so the first source wins. For example, a user in both
     * addedUsers and users keeps the entry that carries acUserId.
     */
    public static ArrayList<UserInfo> getGroupUsersFromInviteMsg(DMessageModel inviteMsg){
        ArrayList<UserInfo>  groupUsers = new ArrayList<>();

        String usersString = null;
        String addedUsersString = null;
        if(inviteMsg.getMsgType() == 15){
            VideoCallMessageContent videoCallMessageContent = (VideoCallMessageContent)inviteMsg.getMessageContent();
            usersString =  videoCallMessageContent.getUsers();
            addedUsersString = videoCallMessageContent.getAddedUsers();
        }
        else{
            VoiceCallMessageContent voiceCallMessageContent = (VoiceCallMessageContent)inviteMsg.getMessageContent();
            usersString =  voiceCallMessageContent.getUsers();
            addedUsersString = voiceCallMessageContent.getAddedUsers();
        }
        // Malformed JSON, or a missing userId, userName or videoUserId field, throws out of this
        // method here and in the users block; only the receiveUsers block below catches errors.
        if(!TextUtils.isEmpty(addedUsersString)) {
            JsonParser parser =new JsonParser();
            JsonArray data =parser.parse(addedUsersString).getAsJsonArray();
            JsonObject jo = null;
            for (int i = 0, len = data.size(); i < len; i++) {
                jo=data.get(i).getAsJsonObject();
                String id = jo.get("userId").getAsString();
                String name = jo.get("userName").getAsString();

                JsonElement acUserIdElement = jo.get("videoUserId");
                String acUserId = acUserIdElement.getAsString();
                UserInfo user = new UserInfo(id, name);
                user.setAcUserId(acUserId);
                if (!groupUsers.contains(user))
                    groupUsers.add(user);

            }
        }
        if(!TextUtils.isEmpty(usersString)) {
            JsonParser parser =new JsonParser();
            JsonArray data =parser.parse(usersString).getAsJsonArray();
            JsonObject jo = null;
            for (int i = 0,len=data.size(); i <len; i++) {
                jo=data.get(i).getAsJsonObject();
                String id = jo.get("userId").getAsString();
                String name = jo.get("userName").getAsString();
                UserInfo user = new UserInfo(id, name);
                if (!groupUsers.contains(user))
                    groupUsers.add(user);

            }
        }

        //解析历史数据receiveUsers中的所有人加到当前群聊中
        try {
            List<String> userIds = new ArrayList<>();
            // Each receiveUsers entry is an object with a user_id field. Only users that
            // getUsersByIds returns become members.
            JSONArray receiveUsers = inviteMsg.getReceiveUsers();
            if(receiveUsers != null && receiveUsers.length() > 0){
                for(int i = 0, len = receiveUsers.length(); i < len; i++){
                    userIds.add(receiveUsers.getJSONObject(i).getString("user_id"));
                }
                List<DUserModel> users = ModuleApiManager.getContactApi().getUsersByIds(userIds);
                List<UserInfo> userInfos = new ArrayList<>();
                for(DUserModel user:users){
                    UserInfo userInfo = new UserInfo(user.getUserId(),user.getName());
                    userInfos.add(userInfo);
                }
                for(UserInfo userInfo :userInfos){
                    if (!groupUsers.contains(userInfo))
                        groupUsers.add(userInfo);
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

        DUserModel selfUserModel = ModuleApiManager.getAuthApi().getLoginInfo().getUserModel();
        UserInfo self = new UserInfo(selfUserModel.getUserId(),selfUserModel.getName());
        // Remove-then-add moves the current user to the end, even if one of the lists already held
        // them.
        groupUsers.remove(self);
        groupUsers.add(self);

        // The sender is added after the current user, so the current user ends up last only when
        // the sender was already present.
        UserInfo fromUser = new UserInfo(inviteMsg.getFromId(), inviteMsg.getFromName());
        if(!groupUsers.contains(fromUser)) {
            groupUsers.add(fromUser);
        }
        return groupUsers;
    }

    /**
     * Reads playDuration from local extra info, as written by MsgUpdater.setPlayDuration. Returns
     * 0 when there is no extra info or the read fails, and the default passed to JsonUtil.getLong
     * is also 0.
     */
    public static Long getPlayDuration(DMessageModel inviteMsg){
        Long playDuration = 0L;
        try {
            JSONObject extraInfo  = inviteMsg.getLocalExtraInfo();
            if (extraInfo  != null) {
                playDuration = JsonUtil.getLong(extraInfo, "playDuration",0L);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return playDuration;
    }

    /**
     * Sends cmd 10 with the session's room id as videoSessionId and the session's type as message
     * type. It is addressed to every member except the current user, whatever their state.
     */
    public static void sendFinishMsg(RealTimeChatSessionAbstract realTimeChatSession){
        JsonObject content = new JsonObject();
        if(realTimeChatSession.getType() == 15) {
            content.addProperty("cmd", 10);
            content.addProperty("videoSessionId", realTimeChatSession.getRoomId());
        }
        else  {
            content.addProperty("cmd", 10);
            content.addProperty("videoSessionId", realTimeChatSession.getRoomId());
        }

        DMessageModel msgEntity = LinkMessageClient.createMsgModelStatic(realTimeChatSession.getTalkWithCompany(),
                realTimeChatSession.getTalkWithId(), realTimeChatSession.getTalkWithName(), realTimeChatSession.getTalkWithType(),
                realTimeChatSession.getType(), content.toString()).toDModel();
        msgEntity.setCountUnread(false);
        setAllReceiveUsers(realTimeChatSession,msgEntity);
        ModuleApiManager.getMsgCenterApi().saveAndSendMessage(msgEntity);

    }


    /**
     * Returns the content's session id for type 15 or 22, and null for any other type.
     */
    public static String getVideoSessionId(DMessageModel inviteMsg){
        String videoSessionId = null;
        if(inviteMsg.getMsgType() == 15){
            VideoCallMessageContent videoCallMessageContent = (VideoCallMessageContent)inviteMsg.getMessageContent();
            videoSessionId = videoCallMessageContent.getVideoSessionId();
        }else if(inviteMsg.getMsgType() == 22){
            VoiceCallMessageContent voiceCallMessageContent = (VoiceCallMessageContent)inviteMsg.getMessageContent();
            videoSessionId = voiceCallMessageContent.getVideoSessionId();
        }
        return videoSessionId;
    }

}
