/*
 * Runs the group voice-call screen on top of the base voice fragment: participants appear in a
 * four-column grid, and the session owner can add, reinvite, mute or remove them through
 * RoomServiceApi. After each server call succeeds, the change is announced as a type-22 chat
 * message whose JSON content carries a numeric cmd. All participant state lives in
 * realTimeChatSession, and usersNotifyDataSetChanged copies a filtered view of it into
 * usersAdapterData before each grid refresh. Two local broadcast receivers, registered in
 * onViewCreated and removed in onDestroy, feed invitations and forced mutes made elsewhere into
 * the same session-and-refresh path. Refreshes rely on usersAdapter, which initUsersLayout creates
 * during initViews, so they assume the views are already built.
 */
package com.quaviro.sled.call.voice;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import b.com.linkstub.R;

import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.call.ChatCallContract;
import com.quaviro.sled.call.ChatCallHelper;
import com.quaviro.sled.call.UserInfo;
import com.quaviro.sled.call.service.RoomServiceApi;
import com.quaviro.sled.call.service.ServiceRoomInfo;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.module.IContactApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.plugin.JsonUtil;
import com.quaviro.sled.tcp.link.LinkMessageClient;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.view.ActionSheet;
import com.quaviro.sled.view.PluginCommonDialog2;
import com.quaviro.sled.view.PluginLoadingDialog;
import com.quaviro.sled.view.ProgressDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Extends the one-to-one voice screen; each session callback first calls the base handling and
 * then refreshes the grid or ends the call.
 */
public class ChatVoiceGroupFragment extends ChatVoiceFragment {

    protected RecyclerView usersLayout;
    protected View allReinviteLayout;
    /**
     * A filtered copy of realTimeChatSession's group users with every id starting with "agora_"
     * left out. It is cleared and rebuilt on every refresh, so edits made to it directly are lost
     * at the next usersNotifyDataSetChanged.
     */
    protected List<UserInfo> usersAdapterData = new ArrayList<>();
    protected RecyclerView.Adapter usersAdapter;
    /**
     * Each receiver field is null while unregistered; the regist methods unregister any previous
     * instance first, so repeated registration never leaves two receivers listening.
     */
    protected BroadcastReceiver inviteOtherUsersBroadcastReceiver,
                forceMuteSomeOneBroadcastReceiver;

    @Override
    protected void initViews() {
        super.initViews();
        // The body is inflated without a parent, so its sizing comes only from the FrameLayout
        // params built below.
        View bodyView = inflater.inflate(R.layout.chat_voice_group_body_layout, null);
        usersLayout = (RecyclerView) bodyView.findViewById(R.id.users_layout);
        allReinviteLayout = bodyView.findViewById(R.id.all_reinvite_layout);
        TextView allReinviteTextView = (TextView) bodyView.findViewById(R.id.all_reinvite_text_view);
        allReinviteTextView.setText(UITools.getString("all_reinvite"));
        // INVISIBLE rather than GONE keeps the row's space for non-owners, so the grid below sits
        // at the same place for every participant.
        allReinviteLayout.setVisibility(realTimeChatSession.isOwner() ? View.VISIBLE : View.INVISIBLE);

        // Converts a 24dp top margin to pixels before the body is added to bodyLayout with full
        // width and height.
        int topMargin = UnitConverter.dip2px(24f);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.topMargin = topMargin;
        bodyLayout.addView(bodyView, lp);

        initUsersLayout();
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        // allReinviteLayout is only assigned in initViews, so this listener depends on initViews
        // having run first.
        allReinviteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PluginCommonDialog2.Builder builder = new PluginCommonDialog2.Builder(getActivity2());
                builder.setMessage(UITools.getString("whether_to_reinvite_meeting_members_who_are_not_online"))
                        .setPositiveButton(UITools.getString("ok"))
                        .setNegativeButton(UITools.getString("cancel"))
                        .setOnClickListener(new PluginCommonDialog2.OnButtonItemClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, View view, int which) {
                                dialog.dismiss();
                                // Only the positive button reinvites; the dialog is dismissed for
                                // both buttons before that check.
                                if(which == DialogInterface.BUTTON_POSITIVE){
                                    reinviteNotOnlineUsers();
                                }
                            }
                        });
                builder.create().show();
            }
        });
    }

    protected void initUsersLayout(){
        // For the owner, grid position 0 is an "add" tile, so user positions are shifted by one.
        // Example: owner with 3 visible users gives an item count of 4, position 0 as the add
        // tile, and positions 1 to 3 mapping to usersAdapterData indexes 0 to 2.
        final int dataStartIndex = realTimeChatSession.isOwner() ? 1 : 0;
        // For non-owners addPosition is -1, which no adapter position can equal, so every cell is
        // a user tile.
        final int addPosition = realTimeChatSession.isOwner() ? 0 : -1;

        // Sorts the session list before the first refresh copies it, so the logged-in user leads
        // the grid.
        sortUsers();
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        usersLayout.setLayoutManager(layoutManager);
        usersLayout.setAdapter(usersAdapter = new RecyclerView.Adapter() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                RecyclerView.ViewHolder viewHolder = null;
                // View type 0 is a participant tile and view type 1 is the add tile, as chosen in
                // getItemViewType.
                if(viewType == 0){
                    VoiceItemView voiceItemView = new VoiceItemView(getContext());
                    viewHolder = new RecyclerView.ViewHolder(voiceItemView){};
                    voiceItemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the model at click time rather than capturing it here, so a
                            // recycled holder reports whichever user it currently shows.
                            UserInfo userInfo = voiceItemView.getModel();
                            onUserViewClick(userInfo);
                        }
                    });
                }
                else if(viewType == 1){
                    View addView = inflater.inflate(R.layout.chat_voice_item_add_view, null);
                    viewHolder = new RecyclerView.ViewHolder(addView){};
                    addView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The add tile opens the contact selector; it is only created for the
                            // owner.
                            chooseAddUser();
                        }
                    });
                }

                // Views built without a parent have no layout params, so each cell is given full
                // cell width and wrapped height.
                if(viewHolder.itemView.getLayoutParams() == null){
                    viewHolder.itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                return viewHolder;
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                if(holder.getItemViewType() == 0){
                    // Subtracts the add-tile offset; for the owner, position 1 reads
                    // usersAdapterData index 0.
                    UserInfo userInfo = usersAdapterData.get(position - dataStartIndex);
                    VoiceItemView voiceItemView = (VoiceItemView) holder.itemView;
                    // The owner flag is passed along with the user so the tile can render
                    // owner-specific state.
                    voiceItemView.setModel(userInfo, realTimeChatSession.isOwner());
                }
            }

            @Override
            public int getItemCount() {
                return usersAdapterData.size() + dataStartIndex;
            }

            @Override
            public int getItemViewType(int position) {
                // Only one position, if any, returns type 1; all others are participant tiles.
                if(addPosition == position){
                    return 1;
                }
                else{
                    return 0;
                }
            }
        });

        usersNotifyDataSetChanged();
    }

    /**
     * The comparator ranks the logged-in user before anyone else and returns 0 for every other
     * pair, leaving their relative order to whatever sort realTimeChatSession applies.
     */
    protected void sortUsers(){
        realTimeChatSession.sortUsers(new Comparator<UserInfo>() {
            @Override
            public int compare(UserInfo o1, UserInfo o2) {
                if(o1.getUserId().equals(ModuleApiManager.getAuthApi().getLoginInfo().getUserId())){
                    return -1;
                }
                if (o2.getUserId().equals(ModuleApiManager.getAuthApi().getLoginInfo().getUserId())) {
                    return 1;
                }
                return 0;
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Receivers are registered once the view exists, since registration goes through
        // getContext().
        registInviteOtherUsersReceiver();
        registForceMuteSomeOneReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Both receivers are removed after the base teardown; each unregist call does nothing when
        // its field is already null.
        unregistInviteOtherUsersReceiver();
        unregistForceMuteSomeOneReceiver();
    }

    protected void registInviteOtherUsersReceiver() {
        // Drops any earlier receiver so registering twice never delivers the same broadcast twice.
        unregistInviteOtherUsersReceiver();
        inviteOtherUsersBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The invited users arrive as a serializable ArrayList under "users" and go
                // through the same addUsers path as a local invitation.
                ArrayList<UserInfo> users = (ArrayList<UserInfo>) intent.getSerializableExtra("users");

                addUsers(users);
            }
        };
        IntentFilter intentFilter = new IntentFilter(ChatCallContract.ACTION_CHAT_INVITE_OTHER_USERS);
        // Uses the application context's LocalBroadcastManager; unregistration must use the same
        // instance, which is why the unregist methods look it up the same way.
        LocalBroadcastManager.getInstance(getContext().getApplicationContext())
                .registerReceiver(inviteOtherUsersBroadcastReceiver, intentFilter);
    }

    protected void unregistInviteOtherUsersReceiver(){
        if(inviteOtherUsersBroadcastReceiver != null){
            LocalBroadcastManager.getInstance(getContext().getApplicationContext())
                    .unregisterReceiver(inviteOtherUsersBroadcastReceiver);
            inviteOtherUsersBroadcastReceiver = null;
        }
    }

    protected void registForceMuteSomeOneReceiver() {
        unregistForceMuteSomeOneReceiver();
        forceMuteSomeOneBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // isMute defaults to false when the extra is absent, which is treated as lifting a
                // mute.
                String userId = intent.getStringExtra("userId");
                boolean isMute = intent.getBooleanExtra("isMute", false);
                // The session's mute flag and the grid are updated for whichever user is named,
                // and only when that user is the logged-in one does a toast appear and the mute
                // button refresh.
                forceMuteSomeOne(userId, isMute);
                if(ModuleApiManager.getAuthApi().getLoginInfo().getUserId().equals(userId)){
                    if(isMute) {
                        // The toast names the sender of the invite message as the one who set the
                        // mute.
                        BaseApplication.Instance.postToast(UITools.getString("__set_you_mute", realTimeChatSession.getInviteMsg().getFromName()), Toast.LENGTH_LONG);
                    }
                    else{
                        BaseApplication.Instance.postToast(UITools.getString("__canceled_your_mute", realTimeChatSession.getInviteMsg().getFromName()), Toast.LENGTH_LONG);
                    }
                    // Refreshes the local mute control so it reflects the forced state just
                    // applied.
                    setMuteViewState();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter(ChatCallContract.ACTION_CHAT_FORCE_MUTE_SOMEONE);
        LocalBroadcastManager.getInstance(getContext().getApplicationContext())
                .registerReceiver(forceMuteSomeOneBroadcastReceiver, intentFilter);
    }

    protected void unregistForceMuteSomeOneReceiver(){
        if(forceMuteSomeOneBroadcastReceiver != null){
            LocalBroadcastManager.getInstance(getContext().getApplicationContext())
                    .unregisterReceiver(forceMuteSomeOneBroadcastReceiver);
            forceMuteSomeOneBroadcastReceiver = null;
        }
    }

    protected void onUserViewClick(UserInfo userInfo){
        // Only the owner gets the per-user menu; other participants' taps do nothing.
        if(!realTimeChatSession.isOwner()){
            return;
        }

        List<String> menuItemList = new ArrayList<String>();
        List<Method.Action> actionList = new ArrayList<Method.Action>();
        // Mute and unmute are offered only for another user who is currently TALKING. The label
        // comes from the current force-mute flag.
        if(!userInfo.getUserId().equals(ModuleApiManager.getAuthApi().getLoginInfo().getUserId())
            && userInfo.getState() == UserInfo.State.TALKING){
            menuItemList.add(userInfo.isForceMute() ? UITools.getString("cancel_forbidden_speech") : UITools.getString("forbidden_speech"));
            actionList.add(new Method.Action() {
                @Override
                public void invoke() {
                    // The target state is read again when the item is picked, so it toggles
                    // whatever the flag is at that moment.
                    boolean isMute = !userInfo.isForceMute();
                    submitForceMute(userInfo, isMute);
                }
            });
        }
        // Removal is offered for every user except the logged-in one, whatever their state.
        if(!userInfo.getUserId().equals(ModuleApiManager.getAuthApi().getLoginInfo().getUserId())) {
            menuItemList.add(UITools.getString("remove_conference"));
            actionList.add(new Method.Action() {
                @Override
                public void invoke() {
                    submitOutRoom(userInfo);
                }
            });
        }
        // Reinvite is offered for any state other than CALLING or TALKING, as a one-user invite
        // with no callbacks.
        if(userInfo.getState() != UserInfo.State.CALLING && userInfo.getState() != UserInfo.State.TALKING) {
            menuItemList.add(UITools.getString("reinvite"));
            actionList.add(new Method.Action() {
                @Override
                public void invoke() {
                    List<UserInfo> userInfos = new ArrayList<UserInfo>();
                    userInfos.add(userInfo);
                    submitAddUsers(userInfos, null, null);
                }
            });
        }

        // When none of the three conditions matched, no sheet is shown.
        if(menuItemList.isEmpty()){
            return;
        }

        ActionSheet actionSheet = new ActionSheet(getContext());
        // Both lists are appended in step, so the sheet's tapped index picks the matching action.
        // For example, a talking non-self user gets the mute item at 0 and removal at 1.
        actionSheet.show(menuItemList.toArray(new String[0]), new Method.Action1<Integer>() {
            @Override
            public void invoke(Integer index) {
                // The sheet is hidden before the action runs, since the action may open a loading
                // dialog.
                actionSheet.hide();
                actionList.get(index).invoke();
            }
        }, true);
    }

    @Override
    protected void changeMute() {
        super.changeMute();
        // After the base class toggles the local mute, the grid is redrawn so the user's own tile
        // matches.
        usersNotifyDataSetChanged();
    }

    protected void chooseAddUser(){
        // Every current member id is passed as a fixed selection in the contact picker.
        ArrayList<String> userFixSelectedList = new ArrayList<String>();
        for (UserInfo userInfo : realTimeChatSession.getGroupUsers()) {
            userFixSelectedList.add(userInfo.getUserId());
        }
        IContactApi.SelectorParamContext selectorParamContext = new IContactApi.SelectorParamContext();
        selectorParamContext.setTitle(ATCompileUtil.getString("please_select"));
        selectorParamContext.setDataType(1);
        selectorParamContext.setUserFixSelectedList(userFixSelectedList);
        selectorParamContext.setOnlySelfEnterpriseUser(true);

        IContactApi.OnMulitSelectedListener onMulitSelectedListener = new IContactApi.OnMulitSelectedListener() {
            @Override
            public boolean onSelected(Activity selectorActivity, IContactApi.MulitSelectedResultContext resultContext) {
                // The progress dialog is attached to the selector activity, because that activity
                // stays on screen until the invite request finishes.
                ProgressDialog progressDialog = new ProgressDialog(selectorActivity);
                progressDialog.setMessage(UITools.getString("being_operation"));
                progressDialog.setCancelable(false);
                progressDialog.show();
                List<UserInfo> users = new ArrayList<UserInfo>();
                for (SelectorModel selectorModel : resultContext.getUserList()) {
                    UserInfo userInfo = new UserInfo(selectorModel.getId(),
                            selectorModel.getName());
                    users.add(userInfo);
                }
                submitAddUsers(users, new Method.Action() {
                    @Override
                    public void invoke() {
                        // On success the selector closes. On failure only the dialog is dismissed,
                        // leaving the selection open for another try.
                        selectorActivity.finish();
                        progressDialog.dismiss();
                    }
                }, new Method.Action() {
                    @Override
                    public void invoke() {
                        progressDialog.dismiss();
                    }
                });
                return true;
            }
        };
        Intent intent;
        // Group conversations pick from the group's members; any other talk-with type picks from
        // the organisation.
        if(realTimeChatSession.getTalkWithType() == DChatConversationModel.TALK_WITH_TYPE_GROUP){
            intent = ModuleApiManager.getContactApi().makeContactGroupUserMulitSelectorIntent(getActivity(),
                    realTimeChatSession.getTalkWithId(),
                    selectorParamContext,
                    onMulitSelectedListener);
        }
        else{
            intent = ModuleApiManager.getContactApi().makeContactOrganUserMulitSelectorIntent(getActivity(),
                    realTimeChatSession.getTalkWithId(),
                    selectorParamContext,
                    onMulitSelectedListener);
        }

        startActivityForResult(intent, 0);
    }

    /**
     * Sends the invite to the server, then on the main thread marks the users CALLING, merges them
     * into the session and grid, and posts a cmd 0 message. successCallback and failCallback may
     * each be null.
     */
    protected void submitAddUsers(List<UserInfo> userInfos, Method.Action successCallback, Method.Action failCallback){
        final PluginLoadingDialog loadingDialog = makeSubmitLoadingDialog();
        loadingDialog.show();
        RoomServiceApi.invite(realTimeChatSession.getRoomId(), userInfos)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DataResult2<ServiceRoomInfo>>() {
                    @Override
                    public void accept(DataResult2<ServiceRoomInfo> serviceRoomInfoDataResult2) throws Exception {
                        // The loading dialog is dismissed before any session work, so it closes
                        // even if the later steps throw.
                        loadingDialog.dismiss();

                        for (UserInfo userInfo : userInfos) {
                            // The invitees are set to CALLING before being merged, so their tiles
                            // first appear in the ringing state.
                            userInfo.setState(UserInfo.State.CALLING);
                        }

                        // This copy is taken before addUsers runs, so despite its name it holds
                        // the members already in the room, not the ones just invited.
                        List<UserInfo> addedUserInfos = new ArrayList<>(realTimeChatSession.getGroupUsers());

                        addUsers(userInfos);

                        JsonArray users = new JsonArray();
                        for (UserInfo userInfo : userInfos) {
                            JsonObject user = new JsonObject();
                            user.addProperty("userId", userInfo.getUserId());
                            user.addProperty("userName", userInfo.getDisplayUserName());
                            users.add(user);
                        }

                        JsonArray addedUsers = new JsonArray();
                        for(UserInfo userInfo: addedUserInfos){
                            // Of the members already present, only those TALKING or OFFLINE are
                            // listed in the message.
                            if(userInfo.getState() != UserInfo.State.TALKING
                                    && userInfo.getState() != UserInfo.State.OFFLINE){
                                continue;
                            }
                            JsonObject user = new JsonObject();
                            user.addProperty("userId", userInfo.getUserId());
                            // The existing-member list uses getUserName while the invitee list
                            // uses getDisplayUserName.
                            user.addProperty("userName", userInfo.getUserName());

                            JsonUtil.addProperty(user, "videoUserId", userInfo.getAcUserId());
                            addedUsers.add(user);
                        }

                        JsonObject content = new JsonObject();
                        content.addProperty("cmd", 0);
                        content.addProperty("videoSessionId", realTimeChatSession.getRoomId());
                        JsonUtil.addProperty(content, "videoUserId", realTimeChatSession.getVideoUserId());
                        // Both user lists are stored as JSON text inside string properties, not as
                        // nested arrays, so readers must parse them a second time.
                        content.addProperty("users", users.toString());
                        content.addProperty("addedUsers", addedUsers.toString());

                        DMessageModel msgEntity = LinkMessageClient.createMsgModelStatic(
                                realTimeChatSession.getTalkWithCompany(),
                                realTimeChatSession.getTalkWithId(),
                                realTimeChatSession.getTalkWithName(),
                                realTimeChatSession.getTalkWithType(),
                                22,
                                content.toString()).toDModel();
                        // Recipients are set on the message from the session before it is saved
                        // and sent.
                        ChatCallHelper.setReceiveUsers(realTimeChatSession, msgEntity);
                        ModuleApiManager.getMsgCenterApi().saveAndSendMessage(msgEntity);

                        // The callback runs only after the message is handed off; on the selector
                        // path it closes the selector activity.
                        if(successCallback != null){
                            successCallback.invoke();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        e.printStackTrace();

                        loadingDialog.dismiss();

                        // The toast shows the error text from CustomException.formatMessage, with
                        // the localized "handle_fail" string supplied as the default.
                        String defaultExceptionString = UITools.getString("handle_fail");
                        Toast.makeText(getActivity2(), CustomException.formatMessage(e, defaultExceptionString), Toast.LENGTH_LONG).show();
                        if (failCallback != null) {
                            failCallback.invoke();
                        }
                    }
                });
    }

    protected void addUsers(List<UserInfo> userInfos){
        // The session merges the users first, so the refresh that follows copies the updated list.
        realTimeChatSession.addUsers(userInfos);
        usersNotifyDataSetChanged();
    }

    protected void removeUser(String userId){
        // The grid is rebuilt from the session, and the screen closes once one or no members
        // remain; for example, a two-person room where one person leaves.
        usersNotifyDataSetChanged();
        if(realTimeChatSession.getGroupUsers().size() <= 1){
            finish();
        }
    }

    /**
     * Removes a user on the server, then sends a cmd 5 message naming them and applies the removal
     * locally; nothing changes locally if the request fails.
     */
    protected void submitOutRoom(UserInfo userInfo){
        final PluginLoadingDialog loadingDialog = makeSubmitLoadingDialog();
        loadingDialog.show();
        RoomServiceApi.removeUser(realTimeChatSession.getRoomId(), userInfo.getUserId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DataResult2>() {
                    @Override
                    public void accept(DataResult2 dataResult2) throws Exception {
                        loadingDialog.dismiss();

                        JsonArray users = new JsonArray();
                        JsonObject user = new JsonObject();
                        user.addProperty("userId", userInfo.getUserId());
                        user.addProperty("userName", userInfo.getDisplayUserName());
                        users.add(user);

                        JsonObject content = new JsonObject();
                        content.addProperty("cmd", 5);
                        content.addProperty("videoSessionId", realTimeChatSession.getRoomId());
                        content.addProperty("users", users.toString());

                        DMessageModel msgEntity = LinkMessageClient.createMsgModelStatic(
                                realTimeChatSession.getTalkWithCompany(),
                                realTimeChatSession.getTalkWithId(),
                                realTimeChatSession.getTalkWithName(),
                                realTimeChatSession.getTalkWithType(),
                                22,
                                content.toString()).toDModel();
                        // Unlike the invite message, the removal notice is marked not to count as
                        // unread.
                        msgEntity.setCountUnread(false);

                        ModuleApiManager.getMsgCenterApi().saveAndSendMessage(msgEntity);

                        // The local removal runs only after the server and the message both
                        // succeed, through the same path used when a removal is received.
                        outRoom(userInfo.getUserId());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        e.printStackTrace();

                        loadingDialog.dismiss();

                        String defaultExceptionString = UITools.getString("handle_fail");
                        Toast.makeText(getActivity2(), CustomException.formatMessage(e, defaultExceptionString), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Removes the user from the session. If it is the logged-in user, a toast is shown and the
     * screen closes; otherwise the grid refreshes, which may still close the screen when at most
     * one member is left.
     */
    protected void outRoom(String userId){
        realTimeChatSession.removeUser(userId);

        if(ModuleApiManager.getAuthApi().getLoginInfo().getUserId().equals(userId)){
            Toast.makeText(getContext(), UITools.getString("you_have_been_removed_from_this_conference"), Toast.LENGTH_LONG).show();

            finish();
        }
        else {
            removeUser(userId);
        }
    }

    /**
     * Unlike the add and remove submissions, no loading dialog is shown while this request runs.
     */
    protected void submitForceMute(UserInfo userInfo, boolean isMute){
        RoomServiceApi.setSilent(realTimeChatSession.getRoomId(), userInfo.getUserId(), isMute)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DataResult2>() {
                    @Override
                    public void accept(DataResult2 dataResult2) throws Exception {
                        JsonArray users = new JsonArray();
                        JsonObject user = new JsonObject();
                        user.addProperty("userId", userInfo.getUserId());
                        user.addProperty("userName", userInfo.getDisplayUserName());
                        users.add(user);

                        JsonObject content = new JsonObject();
                        // cmd 3 accompanies a mute and cmd 6 a release in these messages.
                        content.addProperty("cmd", isMute ? 3 : 6);
                        content.addProperty("videoSessionId", realTimeChatSession.getRoomId());
                        content.addProperty("users", users.toString());

                        DMessageModel msgEntity = LinkMessageClient.createMsgModelStatic(
                                realTimeChatSession.getTalkWithCompany(),
                                realTimeChatSession.getTalkWithId(),
                                realTimeChatSession.getTalkWithName(),
                                realTimeChatSession.getTalkWithType(),
                                22,
                                content.toString()).toDModel();
                        msgEntity.setCountUnread(false);

                        ModuleApiManager.getMsgCenterApi().saveAndSendMessage(msgEntity);

                        // The local flag changes only after the server accepts it, through the
                        // same method the mute broadcast uses.
                        forceMuteSomeOne(userInfo.getUserId(), isMute);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        e.printStackTrace();
                        String defaultExceptionString = UITools.getString("handle_fail");
                        Toast.makeText(getActivity2(), CustomException.formatMessage(e, defaultExceptionString), Toast.LENGTH_LONG).show();
                    }
                });
    }

    protected void forceMuteSomeOne(String userId, boolean isMute){
        realTimeChatSession.setForceMute(userId, isMute);
        usersNotifyDataSetChanged();
    }

    @Override
    public void onUserStateChanged(UserInfo userInfo, UserInfo.State beforeState, UserInfo.State afterState){
        super.onUserStateChanged(userInfo, beforeState, afterState);
        usersNotifyDataSetChanged();
    }

    @Override
    public void onOutRoom(UserInfo userInfo){
        super.onOutRoom(userInfo);
        // A server-reported exit is handled exactly like a removal made by the owner here.
        outRoom(userInfo.getUserId());
    }

    @Override
    public void onUserEnd(UserInfo userInfo) {
        super.onUserEnd(userInfo);

        // A normal end and an offline timeout share one handler and differ only in the prompt
        // shown on closing.
        onUserEndWithPrompt(userInfo, UITools.getString("call_end"));
    }

    @Override
    public void onUserEndWhenOfflineTimeout(UserInfo userInfo){
        super.onUserEndWhenOfflineTimeout(userInfo);

        onUserEndWithPrompt(userInfo, UITools.getString("network_exception_please_try_again_later"));
    }

    /**
     * Refreshes the grid, then closes with the prompt if the user who ended was the inviter or the
     * logged-in user, or if realTimeChatSession reports no remaining able user. finishPrompt is
     * set before finish() in both branches so the closing screen can show it.
     */
    protected void onUserEndWithPrompt(UserInfo userInfo, String prompt){
        removeUser(userInfo.getUserId());

        if(realTimeChatSession.getInviteMsg().getFromId().equals(userInfo.getUserId())
                || ModuleApiManager.getAuthApi().getLoginInfo().getUserId().equals(userInfo.getUserId())) {
            finishPrompt = prompt;
            finish();
        }
        if(!realTimeChatSession.hasAbleUser()){
            finishPrompt = prompt;
            finish();
        }
    }

    @Override
    public void onSpeakOpenChanged(UserInfo userInfo, boolean isOpen){
        // Only the grid is refreshed for speaker changes.
        usersNotifyDataSetChanged();
    }

    protected void usersNotifyDataSetChanged(){
        usersAdapterData.clear();
        for (UserInfo groupUser : realTimeChatSession.getGroupUsers()) {
            // Users whose id starts with "agora_" stay in the session but never get a tile, so
            // grid positions count only the remaining users.
            if(groupUser.getUserId().startsWith("agora_")){
                continue;
            }
            usersAdapterData.add(groupUser);
        }
        // A full refresh is used after every change instead of per-item updates, so a single
        // change redraws the whole grid.
        usersAdapter.notifyDataSetChanged();
    }

    /**
     * Collects every member who is neither CALLING nor TALKING and reinvites them in one request,
     * with no callbacks.
     */
    protected void reinviteNotOnlineUsers(){
        List<UserInfo> userInfos = new ArrayList<UserInfo>();
        for(UserInfo userInfo: realTimeChatSession.getGroupUsers()){
            if(userInfo.getState() == UserInfo.State.CALLING || userInfo.getState() == UserInfo.State.TALKING){
                continue;
            }
            userInfos.add(userInfo);
        }
        submitAddUsers(userInfos, null, null);
    }
}
