/*
 * Turns group control messages into display text and local state changes. onProcess sends messages
 * of type 0 to processGroupCtr, which runs processGroupCtrCore and, if that throws, stores the raw
 * content as the message keyword instead. The core parses the JSON content and branches on its cmd
 * value. Each branch writes a localized keyword and may update stored groups, invites, apply
 * records, pinned bulletins, silence state or location sharing, and may send GROUP_SINGLE_CHANGED
 * broadcasts. Many branches also queue a server sync, either through the shared debounced timer in
 * sleepSyncIncrement or through a one-off delayed thread in sleepSyncGroup. On the normal path the
 * message is then saved as read, and its visibility is pushed to the message center.
 */
package com.quaviro.sled.apns.processor;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.LocationShare.LocationShareHelper;
import com.quaviro.sled.LocationShare.SingleLocationShareService;
import com.quaviro.sled.authentication.LoginInfo;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DGroupModel;
import com.quaviro.sled.model.DLocationShareSessionModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.GroupApplyModel;
import com.quaviro.sled.model.GroupInviteModel;
import com.quaviro.sled.model.TopMessageModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.msgctr.MessageHelper;
import com.quaviro.sled.tcp.link.ChatConversationManager;
import com.quaviro.sled.tcp.link.MessageOperateApi;
import com.quaviro.sled.util.ArrayUtil;
import com.quaviro.sled.util.JsonUtil;
import com.quaviro.sled.util.LogPrint;
import com.quaviro.sled.util.SharedPrefManager;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.utils.GroupSilentMsgHelper;
import com.google.gson.Gson;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Instances only carry the Context passed to ProcessorBase, which onProcess reads as mContext. All
 * group logic is static, so processGroupCtr and processGroupCtrCore can also be called without an
 * instance.
 */
public class GroupProcessor extends ProcessorBase{

    private final String Tag = "GroupProcessor";

    public GroupProcessor(Context context) {
        super(context);
    }


    /**
     * Handle of the pending five-second sync timer, shared by every caller of sleepSyncIncrement.
     * Each call cancels the timer still stored here and then replaces it, so the sync runs only
     * after the last of a burst of calls.
     */
    static Disposable syncDisposable;

    /**
     * Returns false on every path. A true result from processCommon skips both the group handling
     * and the base processing. Only messages whose type is 0 are treated as group control
     * commands, and the base class still sees every message that gets past processCommon.
     */
    public boolean onProcess(DMessageModel msg) {

        if (processCommon(mContext, msg)){
            return false;
        }
        if (msg.getMsgType() == 0){
            processGroupCtr(mContext, msg);
        }
        super.onProcess(msg);
        return false;
    }

    /**
     * Returns the core's visibility result, or true when parsing or handling throws. In that
     * fallback the raw JSON text becomes the keyword so the message still shows something, and the
     * message is saved. Side effects made before the exception, such as deleted groups or sent
     * broadcasts, stay in place.
     */
    public static boolean processGroupCtr(Context context, DMessageModel msg){
        try {
            LogPrint.debug("ctrl msg content: " + msg.getContent());
            return processGroupCtrCore(context, msg);

        }catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, because the success path returns above.
        msg.setKeyword(msg.getContent());
        msg.save();
        return true;
    }

    /*延迟5秒同步，新的请求会取消尚未执行的同步，避免多次触发*/
    protected static void sleepSyncIncrement() {
        // Debounce step: cancel the timer left by a previous call if it has not fired yet. With
        // calls at 0 s and at 2 s, the first timer is disposed and a single sync runs at about 7
        // s.
        if(syncDisposable != null && !syncDisposable.isDisposed()) {
            syncDisposable.dispose();
        }
        Observable.timer(5, TimeUnit.SECONDS).subscribe(new Observer<Long>() {
            public void onSubscribe(Disposable d) {
                // Stores this timer's handle so that the next call can cancel it.
                syncDisposable = d;
            }

            public void onNext(Long aLong) {
                try {
                    // The sync is skipped if the user is no longer logged in when the timer fires.
                    if (ModuleApiManager.getAuthApi().isLogin() == false) {
                        return;
                    }
                    // Users are synced before groups. Errors are only logged, so a failed sync is
                    // not retried here.
                    ModuleApiManager.getContactApi().syncUserData();
                    ModuleApiManager.getContactApi().syncGroupData(false);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            public void onError(Throwable e) {
            }

            public void onComplete() {
            }
        });
    }

    /*
      延迟3秒再同步
     */
    protected static void sleepSyncGroup(final String groupId) {
        // Each call starts its own thread with no cancellation, unlike sleepSyncIncrement. Two
        // join messages in a row therefore lead to two syncs, each about three seconds after its
        // call.
        Thread thread = new Thread() {
            public void run() {
                try {
                    Thread.sleep(3000);
                    ModuleApiManager.getContactApi().syncUserData();
                    // A group that is not yet stored locally is fetched by its id. A known group
                    // triggers the general group sync with false instead.
                    DGroupModel groupModel = DGroupModel.getById(groupId);
                    if(groupModel == null)
                        ModuleApiManager.getContactApi().syncGroupData(groupId);
                    else
                        ModuleApiManager.getContactApi().syncGroupData(false);
                }catch (Exception e) {
                    e.printStackTrace();
                }catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /*群组操作消息处理核心方法*/
    public static boolean processGroupCtrCore(Context context, DMessageModel msg) throws Exception{
        // A missing or non-integer cmd throws here, which sends the message to the raw-content
        // fallback in processGroupCtr.
        JSONObject json = new JSONObject(msg.getContent());
        int cmd = json.getInt("cmd");
        String loginUserId;
        try{
            // The login id comes from the auth module. If that call chain throws, for example with
            // a NullPointerException when no user model is loaded, the id stored in the shared
            // preferences is used instead.
            loginUserId = ModuleApiManager.getAuthApi()
                    .getLoginInfo().getUserModel().getUserId();
        }catch (Exception e) {
            e.printStackTrace();
            loginUserId = SharedPrefManager.getInstance(context).getLoginUserId();
        }
        // Normalized to an empty string so the many loginUserId.equals calls below cannot throw.
        // An empty id only equals an empty user id.
        loginUserId = loginUserId == null ? "" : loginUserId;
        // Default result. Some cases set it to false to hide the message. Several cases return it
        // early, which skips the save, read marking and visibility update after the switch.
        boolean visible = true;

        switch (cmd) {
            case 0://+新成员加入
            {
                // The keyword starts empty so that the pending-invitee append below adds a newline
                // only when an earlier branch already wrote text.
                msg.setKeyword("");

                // The joiner's display name defaults to the sender and becomes the localized "you"
                // when the sender is the logged-in user. Branch 4 replaces it with the name taken
                // from params.
                String joinName = msg.getFromName();
                if(msg.getFromId().equals(loginUserId))
                    joinName = UITools.getLocaleTextResource(R.string.you);

                String joinUsersString = JsonUtil.getString(json, "params");
                String toJoinUsersString = JsonUtil.getString(json, "toJoinUsers");
                /// 1我自己主动加入群组的 2直接邀请加入 3通过二维码加入 4管理员同意加入 5邀请审批
                Integer joinType = JsonUtil.getInteger(json, "joinType", null);
                /*没有 joinType 时这里加个兼容判断*/
                if(joinType == null && joinUsersString != null) {
                    // Compatibility path for payloads without joinType. When exactly one user is
                    // listed and the params text contains the sender id, the join is treated as a
                    // self join (1); every other case is a plain add (0). The check is a substring
                    // test on the whole params string, so params [{"user_id":"u7",...}] sent by u7
                    // gives 1.
                    JSONArray joinUsers = new JSONArray(joinUsersString);
                    if (joinUsers.length() == 1) {
                        if (joinUsersString.contains(msg.getFromId()))
                            joinType = 1;
                        else
                            joinType = 0;
                    } else {
                        joinType = 0;
                    }
                }
                // Still null when both joinType and params are absent. That falls through to the
                // list branch, which has nothing to list and leaves the keyword empty.
                if(joinType == null)
                    joinType = 0;
                // joinType 3 reads only the first params entry. The logged-in user sees the
                // receiver success text; everyone else sees the joiner's name in the join-by-code
                // text.
                if(joinType == 3) {
                    JSONObject object = new JSONArray(joinUsersString).getJSONObject(0);
                    String userId = object.getString("user_id");
                    String userName =object.getString("user_name");
                    if(userId.equals(loginUserId)) {
                        StringBuilder content = new StringBuilder();
                        content.append(UITools.getLocaleTextResource(R.string.group_invite_success_for_receiver));
                        msg.setKeyword(content.toString());
                    } else {
                        StringBuilder content = new StringBuilder();
                        content.append(StringUtil.format(UITools.getLocaleTextResource(R.string.__joined_group_by_code), userName));
                        msg.setKeyword(content.toString());
                    }

                } else if(joinType == 2) {
                    // 邀请加入： 邀请人+被邀请人
                    JSONObject object = new JSONArray(joinUsersString).getJSONObject(0);
                    // Only the first invitee is used, even if params lists several. The text
                    // depends on whether the logged-in user is the inviter, the invitee or
                    // neither.
                    String userId = object.getString("user_id");
                    String userName =object.getString("user_name");

                    StringBuilder content = new StringBuilder();
                    if(msg.getFromId().equals(loginUserId)){ //我邀请
                        content.append(StringUtil.format(UITools
                                .getLocaleTextResource(R.string.group_invite_success_for_sender), userName));
                    } else {
                        if(loginUserId.equals(userId))//我被邀请
                            content.append(UITools.getLocaleTextResource(R.string.group_invite_success_for_receiver));
                        else //他人之间邀请
                            content.append(StringUtil.format(UITools
                                    .getLocaleTextResource(R.string.group_invite_success_for_normal), msg.getFromName(), userName));
                    }
                    msg.setKeyword(content.toString());

                } else if(joinType == 5) {
                    // 邀请审批通过
                    String name = null;
                    JSONObject object = new JSONArray(joinUsersString).getJSONObject(0);
                    String joinUserName = object.getString("user_name");
                    String joinUserId = object.getString("user_id");
                    // optString yields an empty string, not an exception, when the inviter fields
                    // are missing.
                    String oper = json.optString("inviterId");
                    String operName = json.optString("inviterName");
                    // This branch reads the auth module's login info directly rather than the
                    // normalized loginUserId. If getLoginInfo returns null, the calls below throw
                    // and the message falls back to raw content.
                    LoginInfo loginInfo = ModuleApiManager.getAuthApi().getLoginInfo();

                    // Three views: the joiner is the logged-in user, the inviter is the logged-in
                    // user, or a third party sees both names.
                    if (loginInfo.getUserId().equals(joinUserId)) {
                        name = UITools
                                .getLocaleTextResource(R.string.someone_added_you_to_the_group);
                        name = StringUtil.format(name, operName);
                    } else if (loginInfo.getUserId().equals(oper)) {
                        name = UITools
                                .getLocaleTextResource(R.string.you_added_someone_to_the_group);
                        name = StringUtil.format(name, joinUserName);
                    } else {
                        name = UITools.getLocaleTextResource(R.string.added_to_the_group);
                        name = StringUtil.format(name, operName, joinUserName);
                    }
                    StringBuilder content = new StringBuilder();
                    content.append(name);
                    msg.setKeyword(content.toString());
                } else if(joinType ==1||joinType ==4){// 管理员审批、我主动加入

                    String joinId = null;
                    // Admin approval takes the joiner from the first params entry. Each stored
                    // apply record for this group and joiner is set to status 1 and saved.
                    if (joinType == 4) {

                        JSONObject object = new JSONArray(joinUsersString).getJSONObject(0);
                        joinId = object.getString("user_id");
                        joinName = object.getString("user_name");
                        List<GroupApplyModel> applyModelList = GroupApplyModel.getByInvitedId(msg.getTalkWithId(), joinId);
                        if (applyModelList != null && !applyModelList.isEmpty()) {
                            for (GroupApplyModel applyModel : applyModelList) {
                                if (applyModel != null) {
                                    applyModel.setStatus(1);
                                    applyModel.save();
                                }
                            }
                        }
                    } else {
                        // Self join: the sender is the joiner.
                        joinId = msg.getFromId();
                    }
                    StringBuilder builder = new StringBuilder();
                    if(loginUserId.equals(joinId))//我加入
                        builder.append(UITools.getLocaleTextResource(R.string.group_invite_success_for_receiver));
                    else
                        builder.append(StringUtil.format(UITools.
                                getLocaleTextResource(R.string.join_a_group),joinName));
                    msg.setKeyword(builder.toString());
                } else {
                    // Handles joinType 0 and any value not matched above. Every listed user is
                    // named, with the logged-in user folded into a leading lowercase "you". For
                    // the users me, A and B, the names read you + and + A、B.
                    if (!TextUtils.isEmpty(joinUsersString)) {
                        boolean isIncludeMe = false;
                        ArrayList<String> joinNameList = new ArrayList<String>();
                        JSONArray array = new JSONArray(joinUsersString);

                        int len = array.length();
                        if (len > 0) {
                            for (int i = 0; i < len; i++) {
                                JSONObject object = array.getJSONObject(i);
                                String userId = object.getString("user_id");
                                String userName =object.getString("user_name");

                                if(loginUserId.equals(userId)){
                                    isIncludeMe = true;
                                } else {
                                    joinNameList.add(userName);
                                }
                            }

                            String names ;
                            if(isIncludeMe){
                                names = UITools.getLocaleTextResource(R.string.you).toLowerCase();
                                if(!joinNameList.isEmpty()) {
                                    names += UITools.getLocaleTextResource(R.string.and).toLowerCase()
                                            + ArrayUtil.join(joinNameList, "、");
                                }
                            } else {
                                names = ArrayUtil.join(joinNameList, "、");
                            }

                            // If the sender added a list that includes the sender, the receiver
                            // success text replaces the adder/added sentence.
                            StringBuilder builder = new StringBuilder();
                            // 邀请加入： 邀请人+被邀请人
                            if(msg.getFromId().equals(loginUserId)
                                    && isIncludeMe)//我邀请我
                                builder.append(UITools.getLocaleTextResource(R.string.group_invite_success_for_receiver));
                            else
                                builder.append(StringUtil.format(UITools.
                                        getLocaleTextResource(R.string.added_to_the_group),joinName,names));
                            msg.setKeyword(builder.toString());
                        }
                    }

                    // 发起者邀请得人，等待审批
                    if(msg.getFromId().equals(loginUserId) && !TextUtils.isEmpty(toJoinUsersString)){

                        // Only the sender sees the pending-approval line. It goes on a new line
                        // after any join text already set.
                        ArrayList<String> toJoinNameList = new ArrayList<String>();

                        JSONArray array = new JSONArray(toJoinUsersString);
                        int len = array.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject object = array.getJSONObject(i);
                            // The value is discarded, but getString still throws if user_id is
                            // absent, which aborts the whole message into the fallback.
                            object.getString("user_id");
                            String userName =object.getString("user_name");
                            toJoinNameList.add(userName);
                        }

                        if(!toJoinNameList.isEmpty()){
                            if(!TextUtils.isEmpty(msg.getKeyword()))
                                msg.setKeyword(msg.getKeyword() + "\n");

                            String names = ArrayUtil.join(toJoinNameList, "、");
                            msg.setKeyword(msg.getKeyword() +
                                    StringUtil.format(UITools.getLocaleTextResource(R.string.invite_user_join_group_and_wait),names));
                        }
                    }
                }

                msg.setKeyword(msg.getKeyword());
                // The delayed targeted sync is keyed by the message's to id, while the broadcast
                // below is keyed by the talk-with id.
                sleepSyncGroup(msg.getToId());

                // Tells local listeners that this group changed. The group id travels in the
                // groupId extra.
                Intent intent = new Intent(DGroupModel.GROUP_SINGLE_CHANGED);
                intent.putExtra("groupId", msg.getTalkWithId());
                CMBaseApplication.Instance.sendLocalBroadcast(intent);
                break;
            }
            case 1://成员退出
            {
                //{"user_id":"aef87025-6aac-4333-9ff9-793ff42e0bcb","user_name":"我","group_id":"5a015c4a-1eb9-4d86-b25d-9eb01403df0c"}
                JSONObject obj = new JSONObject(json.getString("params"));
                // Missing fields default to empty strings rather than throwing, but params itself
                // must be present.
                String userId = obj.has("user_id") ? obj.getString("user_id") : "";
                String userName =obj.has("user_name") ? obj.getString("user_name") : "";
                String groupId =obj.has("group_id") ? obj.getString("group_id") : "";
                // Looked up before any deletion below, so it reflects whether the group was stored
                // when the message arrived.
                DGroupModel groupModel = DGroupModel.getById(groupId);

                // 存在位置共享时处理成员离开
                if (userId.equals(loginUserId)) {
                    // Location sharing is touched only when a session for this conversation is
                    // both running and joined locally. When the logged-in user left, the leave is
                    // reported with the sender id and the local user model is passed to
                    // usersLeave. Otherwise only a leave notice for a stub model of the departing
                    // member is sent.
                    if (DLocationShareSessionModel.isRunning(msg.getTalkWithType(), SingleLocationShareService.createLocalSessionId(msg.getTalkWithId()))
                            && DLocationShareSessionModel.isJoin(msg.getTalkWithType(), SingleLocationShareService.createLocalSessionId(msg.getTalkWithId()))) {
                        LocationShareHelper.handleAPNLocationShareLeave(msg.getTalkWithType(), msg.getTalkWithId(), msg.getFromId());
                        List<DUserModel> list = new ArrayList<>();
                        list.add(ModuleApiManager.getAuthApi().getLoginInfo().getUserModel());
                        LocationShareHelper.usersLeave(msg.getTalkWithType(), msg.getTalkWithId(), list);
                    }
                }else {
                    if (DLocationShareSessionModel.isRunning(msg.getTalkWithType(), SingleLocationShareService.createLocalSessionId(msg.getTalkWithId()))
                            && DLocationShareSessionModel.isJoin(msg.getTalkWithType(), SingleLocationShareService.createLocalSessionId(msg.getTalkWithId()))) {
                        DUserModel model = new DUserModel();
                        model.setUserId(userId);
                        model.setName(userName);
                        LocationShareHelper.notifyUserLeave(msg.getTalkWithType(), msg.getTalkWithId(), model);
                    }
                }
                // 不是自己退出且本地没有该群时不做处理
                if(!userId.equals(loginUserId)
                        && groupModel == null ){
                    // Another member left a group that is not stored locally, so this returns true
                    // right away. The message is neither saved nor marked read here.
                    return visible;
                }else if(groupModel != null &&
                        !loginUserId.equals(groupModel.getOwnerId()) &&
                        !groupModel.isAdmin(loginUserId)
                        && !userId.equals(loginUserId)){
                    // 不是管理员或者群主时，他人退出只同步成员列表
                    sleepSyncIncrement();
                    // An ordinary member seeing someone else leave gets only a member-list sync.
                    // No keyword is set, no broadcast is sent, and the save at the end is skipped.
                    return visible;
                }

                if(userId.equals(loginUserId)){
                    // Own exit: the group id is recorded as invalid, and the stored group and its
                    // invites are deleted before the broadcast.
                    SharedPrefManager.getInstance(context).saveInvalidGroupId(groupId);
                    msg.setKeyword(UITools.getLocaleTextResource(R.string.you_has_existed_group));
                    DGroupModel.delete(groupId);
                    GroupInviteModel.deleteByGroupId(groupId);
                }
                else{
                    sleepSyncIncrement();
                    msg.setKeyword(StringUtil.format(UITools.getLocaleTextResource(R.string.who_has_existed_group), userName));
                }

                Intent intent = new Intent(DGroupModel.GROUP_SINGLE_CHANGED);
                intent.putExtra("groupId", msg.getTalkWithId());
                CMBaseApplication.Instance.sendLocalBroadcast(intent);
                break;
            }
            case 2://-成员离开
            {
                // Set when the logged-in user is among those removed. It later forces the change
                // broadcast even for a member who is neither owner nor admin.
                boolean isMeleave = false;
                DGroupModel groupModel = null;
                String groupId = "";
                String paramsText = json.getString("params");

                List<DUserModel> list = new ArrayList<>();
                // params arrives either as an array of removed users or as a single user object,
                // and each shape has its own branch.
                if(paramsText.startsWith("[")) {
                    JSONArray array = new JSONArray(paramsText);

                    List<String> nameList = new ArrayList<String>();
                    int len = array.length();
                    String userId= "";
                    for (int i = 0; i < len; i++) {
                        JSONObject object = array.getJSONObject(i);
                        // The group is taken from the first entry only; group_id values in later
                        // entries are ignored.
                        if(i==0){
                            groupId =object.has("group_id") ? object.getString("group_id") : "";
                            groupModel = DGroupModel.getById(groupId);
                        }

                        userId = object.has("user_id") ? object.getString("user_id") : "";
                        String userName =object.has("user_name") ? object.getString("user_name") : "";

                        // The logged-in user is kept out of the name list and the location-share
                        // list. Others become DUserModel stubs holding only an id and a name.
                        if(userId.equals(loginUserId)) {
                            isMeleave = true;
                        }
                        else {
                            nameList.add(userName);

                            DUserModel model = new DUserModel();
                            model.setName(userName);
                            model.setUserId(userId);
                            list.add(model);
                        }
                    }
                    String names = ArrayUtil.join(nameList, "、");
                    // When the logged-in user is the remover, the keyword names every other
                    // removed user.
                    if(msg.getFromId().equals(loginUserId))
                        msg.setKeyword(StringUtil.format(UITools.
                                getLocaleTextResource(R.string.you_already_have_out_of_group), names));
                    else {
                        // Removal of others is reported to a location share that is running and
                        // joined.
                        if (DLocationShareSessionModel.isRunning(msg.getTalkWithType(), SingleLocationShareService.createLocalSessionId(msg.getTalkWithId()))
                                && DLocationShareSessionModel.isJoin(msg.getTalkWithType(), SingleLocationShareService.createLocalSessionId(msg.getTalkWithId()))) {
                            LocationShareHelper.usersLeave(msg.getTalkWithType(), msg.getTalkWithId(), list);
                        }
                        if(isMeleave) {
                            // The logged-in user was removed, so local group data is deleted and
                            // the id is marked invalid. groupModel still holds the object loaded
                            // earlier, so it stays non-null for the broadcast check below.
                            DGroupModel.delete(groupId);
                            GroupInviteModel.deleteByGroupId(groupId);
                            SharedPrefManager.getInstance(context).saveInvalidGroupId(groupId);
                            String peoples = UITools.getLocaleTextResource(R.string.you).toLowerCase();
                            if(!TextUtils.isEmpty(names)) {
                                String name = UITools.getLocaleTextResource(R.string.and);
                                peoples += name + names;
                            }

                            // The keyword names the remover through the sender's name.
                            peoples = StringUtil.format(UITools
                                    .getLocaleTextResource(R.string.you_were_kicked_out_of_the_group_by), msg.getFromName());
                            msg.setKeyword(peoples);

                            if (DLocationShareSessionModel.isRunning(msg.getTalkWithType(), SingleLocationShareService.createLocalSessionId(msg.getTalkWithId()))
                                    && DLocationShareSessionModel.isJoin(msg.getTalkWithType(), SingleLocationShareService.createLocalSessionId(msg.getTalkWithId()))) {
                                // The location-share leave is reported with the logged-in user's
                                // id and model.
                                LocationShareHelper.handleAPNLocationShareLeave(msg.getTalkWithType(), msg.getTalkWithId(), ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
                                List<DUserModel> leavingUsers = new ArrayList<>();
                                leavingUsers.add(ModuleApiManager.getAuthApi().getLoginInfo().getUserModel());
                                LocationShareHelper.usersLeave(msg.getTalkWithType(), msg.getTalkWithId(), leavingUsers);
                            }
                        }
                        else {
                            // Owners and admins see who removed whom; other members only see that
                            // the named users left.
                            if(groupModel != null &&
                                    (loginUserId.equals(groupModel.getOwnerId()) ||
                                    groupModel.isAdmin(loginUserId))) {
                                msg.setKeyword(StringUtil.format(UITools.getLocaleTextResource(R.string.who_already_have_out_of_group), msg.getFromName(), names));
                            }
                            else
                                msg.setKeyword(StringUtil.format(UITools.
                                        getLocaleTextResource(R.string.who_has_existed_group), names));
                        }
                    }
                    // Every array-shaped message ends with a member-list sync, whichever text was
                    // chosen.
                    sleepSyncIncrement();
                } else {
                    //-成员离开

                    String userId = "";
                    String userName = "";
                    // Single-user shape: missing fields stay empty strings. The sender, the
                    // removed user and third parties each get their own text.
                    JSONObject leaveParams = new JSONObject(paramsText);
                    if (leaveParams.has("user_id")) {
                        userId = leaveParams.getString("user_id");
                    }

                    if (leaveParams.has("user_name")) {
                        userName = leaveParams.getString("user_name");
                    }

                    if (leaveParams.has("group_id")) {
                        groupId = leaveParams.getString("group_id");
                    }

                    groupModel = DGroupModel.getById(groupId);
                    if(msg.getFromId().equals(loginUserId)){
                        msg.setKeyword(StringUtil.format(UITools.getLocaleTextResource(R.string.you_already_have_out_of_group), userName));
                        sleepSyncIncrement();
                    } else if (userId.equals(loginUserId)) {
                        isMeleave = true;
                        // No sync is queued on this path; the group is deleted locally instead.
                        DGroupModel.delete(groupId);
                        GroupInviteModel.deleteByGroupId(groupId);
                        SharedPrefManager.getInstance(context).saveInvalidGroupId(groupId);
                        msg.setKeyword(StringUtil.format(UITools.getLocaleTextResource(R.string.who_already_have_out_of_group), msg.getFromName(),UITools.getLocaleTextResource(R.string.you).toLowerCase()));
                    } else {
                        sleepSyncIncrement();
                        msg.setKeyword(StringUtil.format(UITools.
                                getLocaleTextResource(R.string.who_has_existed_group), userName));
                    }
                }

                // Without a stored group the method returns true here. The keyword has been set,
                // but the save and visibility update at the end are skipped.
                if(groupModel == null ||loginUserId == null)
                    return true;


                // The change broadcast goes only to owners, admins or a removed logged-in user.
                // Everyone else returns early, again without the save at the end.
                if((loginUserId != null &&
                        loginUserId.equals(groupModel.getOwnerId())) ||
                        groupModel.isAdmin(loginUserId) || isMeleave){
                    Intent intent = new Intent(DGroupModel.GROUP_SINGLE_CHANGED);
                    intent.putExtra("groupId", msg.getTalkWithId());
                    CMBaseApplication.Instance.sendLocalBroadcast(intent);
                } else
                    return true;
                break;
            }
            case 3://群解散消息
            {
                //{"user_id":"aef87025-6aac-4333-9ff9-793ff42e0bcb","user_name":"我","group_id":"5a015c4a-1eb9-4d86-b25d-9eb01403df0c"}
                JSONObject obj = new JSONObject(json.getString("params"));
                // Only group_id is read from params. The sender is named as the one who dissolved
                // the group, or "you" when the sender is the logged-in user.
                String groupId = obj.has("group_id") ? obj.getString("group_id") : "";
                String groupName = msg.getFromName();

                if(msg.getFromId().equals(loginUserId))
                    groupName = UITools.getLocaleTextResource(R.string.you);

                msg.setKeyword(StringUtil.format(UITools.getLocaleTextResource(R.string.who_broke_up_group), groupName));
                // The stored group and its invites are deleted, and the id is marked invalid,
                // before the broadcast is sent.
                DGroupModel.delete(groupId);
                GroupInviteModel.deleteByGroupId(groupId);
                SharedPrefManager.getInstance(context).saveInvalidGroupId(groupId);

                Intent intent = new Intent(DGroupModel.GROUP_SINGLE_CHANGED);
                intent.putExtra("groupId", msg.getTalkWithId());
                CMBaseApplication.Instance.sendLocalBroadcast(intent);

                // 群解散，如果存在位置共享则结束位置共享
                if (DLocationShareSessionModel.isRunning(msg.getTalkWithType(), SingleLocationShareService.createLocalSessionId(msg.getTalkWithId()))
                        && DLocationShareSessionModel.isJoin(msg.getTalkWithType(), SingleLocationShareService.createLocalSessionId(msg.getTalkWithId()))) {
                    // A location share that is running and joined is ended, left with the sender
                    // id, and closed, in that order.
                    LocationShareHelper.handleAPNLocationShareEnd(msg.getTalkWithType(), msg.getTalkWithId());
                    LocationShareHelper.handleAPNLocationShareLeave(msg.getTalkWithType(), msg.getTalkWithId(),msg.getFromId());
                    LocationShareHelper.locationShareEnd(msg.getTalkWithType(), msg.getTalkWithId());

                }

                break;
            }
            case 4: {
                // The keyword starts empty so the later appends only add a newline after real
                // text.
                msg.setKeyword("");
                String joinName = msg.getFromName();

                // Three inputs: joinedUsers (added now), toJoinUsers (awaiting approval) and
                // usernames, a comma-separated string of names.
                String joinUsersString = JsonUtil.getString(json, "joinedUsers");
                String toJoinUsersString = JsonUtil.getString(json, "toJoinUsers");

                String uninstallUserString = JsonUtil.getString(json, "usernames");

                if (!TextUtils.isEmpty(joinUsersString)) {
                    boolean isIncludeMe = false;
                    ArrayList<String> joinNameList = new ArrayList<String>();
                    JSONArray array = new JSONArray(joinUsersString);

                    int len = array.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject object = array.getJSONObject(i);
                        String userId = object.getString("user_id");
                        String userName = object.getString("user_name");
                        // The sender is skipped in the joined list, and the logged-in user becomes
                        // the leading "you".
                        if (msg.getFromId().equals(userId)) {

                        } else {
                            if (loginUserId.equals(userId)) {
                                isIncludeMe = true;
                            } else {
                                joinNameList.add(userName);
                            }
                        }
                    }

                    if (msg.getFromId().equals(loginUserId)) {
                        joinName = UITools.getLocaleTextResource(R.string.you);
                    }

                    if (isIncludeMe || !joinNameList.isEmpty()) {
                        String names = "";
                        // For me plus A and B, the names read you + and + A、B. The "and" text is
                        // not lowercased here.
                        if (isIncludeMe) {
                            if (joinNameList.isEmpty()) {
                                names = UITools.getLocaleTextResource(R.string.you).toLowerCase();
                            } else {
                                String name = UITools.getLocaleTextResource(R.string.you).toLowerCase();
                                name += UITools.getLocaleTextResource(R.string.and);
                                names += name;
                            }
                        }
                        if (!joinNameList.isEmpty()) {
                            String joinNames = ArrayUtil.join(joinNameList, "、");
                            names += joinNames;
                        }

                        StringBuilder builder = new StringBuilder();
                        // 邀请加入： 邀请人+被邀请人
                        builder.append(StringUtil.format(UITools.
                                getLocaleTextResource(R.string.added_to_the_group), joinName, names));
                        msg.setKeyword(builder.toString());
                    }
                }

                // 发起者邀请得人，等待审批
                if (msg.getFromId().equals(loginUserId) && !TextUtils.isEmpty(toJoinUsersString)) {

                    // Same pending-approval line as in case 0, shown only to the sender.
                    ArrayList<String> toJoinNameList = new ArrayList<String>();

                    JSONArray array = new JSONArray(toJoinUsersString);
                    int len = array.length();
                    for (int i = 0; i < len; i++) {
                        JSONObject object = array.getJSONObject(i);
                        object.getString("user_id");
                        String userName = object.getString("user_name");
                        toJoinNameList.add(userName);
                    }


                    if (!toJoinNameList.isEmpty()) {
                        if (!TextUtils.isEmpty(msg.getKeyword()))
                            msg.setKeyword(msg.getKeyword() + "\n");

                        String names = ArrayUtil.join(toJoinNameList, "、");
                        msg.setKeyword(msg.getKeyword() +
                                StringUtil.format(UITools.getLocaleTextResource(R.string.invite_user_join_group_and_wait), names));
                    }
                }

                if (!TextUtils.isEmpty(uninstallUserString)) {

                    // Names are split on commas with no trimming. "a,b" gives two entries, and a
                    // trailing comma adds nothing because split drops trailing empty strings.
                    String[] uninstallUserArray = uninstallUserString.split(",");
                    ArrayList<String> nameList = new ArrayList<String>();

                    for (String name : uninstallUserArray) {
                        nameList.add(name);
                    }

                    // This check reads the auth module's user id directly, not loginUserId.
                    if (!nameList.isEmpty() && msg.getFromId() != null && msg.getFromId().equals(ModuleApiManager.getAuthApi().getLoginInfo().getUserId())) {
                        if (!TextUtils.isEmpty(msg.getKeyword())) {
                            msg.setKeyword(msg.getKeyword() + "\n");
                        }
                        String names = ArrayUtil.join(nameList, "、");
                        msg.setKeyword(msg.getKeyword() +
                                StringUtil.format(UITools.getLocaleTextResource(R.string.some_user_not_install_may_not_receive_msg), names));
                    }
                }

                sleepSyncIncrement();

                break;
            }
            case 5:
            {
                // The new name is taken from the message's talk-with name, not from the JSON. With
                // no name the keyword is emptied and nothing else happens.
                String title =  msg.getTalkWithName();
                if(title != null) {
                    String modifierName = msg.getFromName();
                    if(msg.getFromId().equals(loginUserId))
                        modifierName = UITools.getLocaleTextResource(R.string.you);

                    msg.setKeyword(StringUtil.format(UITools.getLocaleTextResource(R.string.who_modify_group_named), modifierName, title));
                    // The conversation's messages are renamed through MessageOperateApi, and the
                    // stored group, if any, is renamed and saved before the broadcast.
                    MessageOperateApi.updateMsgTalkWithName(msg.getTalkWithId(), title);
                    DGroupModel groupModel = DGroupModel.getById(msg.getTalkWithId());
                    if(groupModel != null) {
                        groupModel.setName(title);
                        groupModel.save();
                    }
                    Intent intent = new Intent(DGroupModel.GROUP_SINGLE_CHANGED);
                    intent.putExtra("groupId", msg.getTalkWithId());
                    CMBaseApplication.Instance.sendLocalBroadcast(intent);
                    sleepSyncIncrement();
                }
                else
                    msg.setKeyword("");

                break;
            }
            case 6://转让群
            {
                // The sync is queued first, so it runs even when the text is skipped below.
                sleepSyncIncrement();

                JSONObject paramObj = new JSONObject(json.getString("params"));
                String fromName = msg.getFromName();
                String id = paramObj.getString("user_id");
                String target = paramObj.getString("user_name");

                // Only the previous and the new owner get a text. Everyone else returns true here,
                // before the save.
                if(!ModuleApiManager.getAuthApi().getLoginInfo().getUserId().equals(msg.getFromId())
                        && !ModuleApiManager.getAuthApi().getLoginInfo().getUserId().equals(id))
                    return visible;

                if(msg.getFromId().equals(loginUserId))
                    fromName = UITools.getLocaleTextResource(R.string.you);
                if(id.equals(loginUserId))
                    target = UITools.getLocaleTextResource(R.string.you);

                // If GroupSilentMsgHelper reports the group as silent, the silence service is
                // started again.
                if(GroupSilentMsgHelper.isSilentGroup(msg.getTalkWithId()))
                    ModuleApiManager.getContactApi().startGroupSilentService(msg.getTalkWithId());
                msg.setKeyword(StringUtil.format(UITools.getLocaleTextResource(R.string
                        .who_transfered_the_group), fromName, target));
                break;
            }
            case 7://群要求类型修改
            {
                // Hidden by default. Only opType 1 produces a visible notice, with opValue 1
                // selecting the enabled text and any other value the disabled text.
                visible = false;
                String groupId = msg.getTalkWithId();
                sleepSyncIncrement();
                JSONObject params = JsonUtil.getJSONObject(json, "params");
                int opType = JsonUtil.getInteger(params, "opType");
                if(opType == 1) {
                    int opValue = JsonUtil.getInteger(params, "opValue");
                    if(opValue == 1)
                        msg.setKeyword(UITools.getString(R.string.the_group_owner_has_required_apply_approval_enable));
                    else
                        msg.setKeyword(UITools.getString(R.string.the_group_owner_has_required_apply_approval_disable));
                    visible = true;
                }
                break;
            }
            case 8://管理员变动消息
            {
                String groupId = msg.getTalkWithId();
                sleepSyncIncrement();
                JSONObject paramObj = new JSONObject(json.getString("params"));
                // All four arrays must be present; getJSONArray throws otherwise, and the message
                // falls back to raw content.
                JSONArray ids = paramObj.getJSONArray("add");
                JSONArray names = paramObj.getJSONArray("addNames");
                JSONArray cancelIds = paramObj.getJSONArray("remove");
                JSONArray cancelNames = paramObj.getJSONArray("removeNames");
                String createString = "";
                // Another user made the change, so text appears only if the logged-in user was
                // added or removed. The remove loop runs second, so a user found in both lists
                // sees the removal text.
                if(!loginUserId.equals(msg.getFromId())) {
                    String ownerName = msg.getFromName();
                    int len = ids.length();
                    for (int i = 0; i<len ; i ++) {
                        String id = ids.getString(i);
                        if(loginUserId.equals(id)) {
                            createString = StringUtil.format(UITools.getLocaleTextResource(R.string.set_you_as_admin), ownerName);
                            break;
                        }
                    }
                    int cancelLen = cancelIds.length();
                    for (int i = 0; i<cancelLen ; i ++) {
                        String id = cancelIds.getString(i);
                        if(loginUserId.equals(id)) {
                            createString = StringUtil.format(UITools.getLocaleTextResource(R.string.have_cancel_your_admin_status), ownerName);
                            break;
                        }
                    }
                } else {
                    // The sender sees the added and removed names, each joined with "、": A, B, C
                    // becomes A、B、C. The two lines are separated by a newline when both exist.
                    StringBuilder text = new StringBuilder();
                    int len;
                    if(names != null)
                         len = names.length();
                    else
                        len = 0;
                    for (int i = 0; i < len; i++) {
                        String name = names.getString(i);
                        text.append(name);
                        if (len>1) {
                            if (i!= len- 1) {
                                text.append("、");
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(text.toString())) {
                        createString += StringUtil.format(UITools.getLocaleTextResource(R.string.you_set_who_as_admin), text.toString());
                    }
                    StringBuilder cancelText = new StringBuilder();
                    int cancelLen;
                    if(cancelNames != null)
                        cancelLen = cancelNames.length();
                    else
                        cancelLen = 0;
                    for (int i = 0; i < cancelLen; i++) {
                        String name = cancelNames.getString(i);
                        cancelText.append(name);
                        if (cancelLen>1) {
                            if (i!= cancelLen- 1) {
                                cancelText.append("、");
                            }
                        }
                    }
                    if (cancelNames != null && cancelNames.length() > 0 && !TextUtils.isEmpty(cancelText.toString()))
                        createString += (TextUtils.isEmpty(createString) ? "" : "\n") + StringUtil.format(UITools.getLocaleTextResource(R.string.you_canceled_who_admin_status), cancelText.toString());
                }
                // When no text applies to the logged-in user, the notice is hidden.
                if(!TextUtils.isEmpty(createString))
                    msg.setKeyword(createString);
                else
                    visible = false;
                if(GroupSilentMsgHelper.isSilentGroup(msg.getTalkWithId()))
                    ModuleApiManager.getContactApi().startGroupSilentService(msg.getTalkWithId());
                break;
            }
            case 9://置顶删除
            {
                visible = false;
                // For each deleted bulletin, the pinned record is removed and its id is broadcast
                // with ACTION_BULLETIN_DELETE. The message itself stays hidden.
                JSONArray deletedBulletins = new JSONArray(json.getString("params"));
                int len = deletedBulletins.length();
                for (int i = 0; i<len ; i++) {
                    String refId = deletedBulletins.getJSONObject(i).getString("bulletinId");
                    TopMessageModel.deleteWithRefId(refId);
                    Intent intent = new Intent(CommonStatic.ACTION_BULLETIN_DELETE);
                    intent.putExtra("id", refId);
                    CMBaseApplication.Instance.sendLocalBroadcast(intent);
                }

                DGroupModel groupModel = DGroupModel.getById(msg.getTalkWithId());
                if(groupModel != null) {
                    // The stored count drops by one per message and never below zero. With 3
                    // stored, this message leaves 2.
                    int bulletinCount = groupModel.getBulletinCount();
                    if(bulletinCount >0) {
                        groupModel.setBulletinCount(bulletinCount-1);
                        groupModel.save();
                    }

                }
                break;
            }
            case 10: {

                visible = false;
                JSONObject paramObj = new JSONObject(json.getString("params"));
                // groupId must be present in params or getString throws, although only the sync
                // follows.
                String groupId = paramObj.getString("groupId");
                sleepSyncIncrement();
                break;
            }

            case 12: {
                // Hidden; only queues a member-list sync.
                visible = false;
                sleepSyncIncrement();
                break;
            }

            case 13: {
                visible = true;
                // Shown, with the app brief as the keyword.
                String content = msg.getAppBrief();
                msg.setKeyword(content);

                break;
            }

            case 14: {
                // 群禁言开关
                GroupSilentMsgHelper sendMsg = new Gson().fromJson(json.toString(), GroupSilentMsgHelper.class);
                // Gson maps the whole command JSON onto GroupSilentMsgHelper, and its text becomes
                // the keyword. With no listed users the message is hidden. If the logged-in user
                // is listed, the silence flag is applied and the silence service is started.
                msg.setKeyword(sendMsg.getText());
                if(sendMsg.getUsers() == null || sendMsg.getUsers().isEmpty()) {
                    visible = false;
                    break;
                }
                if(sendMsg.containsUser(ModuleApiManager.getAuthApi().getLoginInfo().getUserId())) {
                    String silentGroupId = msg.getTalkWithId();
                    GroupSilentMsgHelper.notifyGroupSilent(silentGroupId, sendMsg.isSilent());
                    ModuleApiManager.getContactApi().startGroupSilentService(msg.getTalkWithId());
                }
                break;
            }

            case 15: {
                // There is no user filter here. Silence on is applied directly, silence off starts
                // the silence service, and the group is synced by id on a new thread right away.
                GroupSilentMsgHelper gagInfo = new Gson().fromJson(json.toString(), GroupSilentMsgHelper.class);
                msg.setKeyword(gagInfo.getText());
                final String silentGroupId = msg.getTalkWithId();
                if(gagInfo.isSilent())
                    GroupSilentMsgHelper.notifyGroupSilent(silentGroupId, gagInfo.isSilent());
                else
                    ModuleApiManager.getContactApi().startGroupSilentService(silentGroupId);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ModuleApiManager.getContactApi().syncGroupData(silentGroupId);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                break;
            }

            case CMD_ROBOT_REMOVED: {
                // optString gives an empty string if params is absent. handleRobotRemoved cannot
                // parse that, so the keyword is left as it was.
                handleRobotRemoved(msg, json.optString("params"));
                break;
            }

            default:
                // Unknown commands are passed to MessageHelper, which also decides their
                // visibility.
                visible = MessageHelper.processUnkonwMsg(msg);
                break;
        }

        // Every command that reaches this point is saved as read and is not counted as unread.
        msg.setCountUnread(false);
        msg.setRead(true);
        msg.save();

        // showTip 为 2 时不显示
        if (visible && JsonUtil.getInteger(json, "showTip", 0) == 2) {
            // showTip 2 hides a message the case had made visible. A missing showTip counts as 0.
            visible = false;
        }

        // The message center is told only when visibility changed or the message type is -1.
        if (msg.isVisible() != visible || msg.getMsgType() == -1) {
            ModuleApiManager.getMsgCenterApi().setMessageVisible(msg, visible);
        }
        // The conversation's unread count is reloaded after the save, so it reflects the read flag
        // set above.
        ChatConversationManager.getInstance().reloadUnreadCount(msg.getTalkWithId());
        return visible;
    }

    /**
     * Group control command: a robot was removed from the group.
     */
    protected static final int CMD_ROBOT_REMOVED = 18;

    /**
     * Reads robotName from the first element of the params array and formats it into the keyword.
     * An empty name, a non-array input or an empty array leaves the keyword unchanged, because
     * exceptions are only logged.
     */
    private static void handleRobotRemoved(DMessageModel msg, String content) {
        try {
            JSONArray array = new JSONArray(content);
            String name = array.getJSONObject(0).optString("robotName");
            if (!TextUtils.isEmpty(name)) {
                msg.setKeyword(String.format(UITools.getString(R.string.administrator_deleted_the_robot), name));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
