/*
 * Extends the one-to-one video call screen with group conference management: a horizontal member
 * strip laid over the body, a per-member action sheet, and local broadcast receivers that apply
 * mute and "everyone watches" changes announced elsewhere. Each owner action (invite, mute, set
 * the watched member, remove) calls RoomServiceApi on the io scheduler. On success, back on the
 * main thread, it builds a JSON command with a numeric cmd and the room id, saves and sends it
 * through the message center, and then applies the same change locally. Broadcasts reach the same
 * forceMuteSomeOne and forceJustLookSomeOne methods, so remote and local changes update the
 * session and views one way. The strip is rebuilt from realTimeChatSession.getGroupUsers() by
 * usersNotifyDataSetChanged whenever membership or a member's state changes.
 */
package com.quaviro.sled.call.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.animate.AnimationUtil;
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
import java.util.List;

public class ChatVideoGroupFragment extends ChatVideoFragment {
    /**
     * Overlay inflated in initViews and added to bodyLayout. It starts hidden and is shown or
     * hidden by onVideoItemClick only when the current user is the owner.
     */
    protected View groupManagerLayout;
    protected RecyclerView groupUsersLayout;
    protected View allReinviteLayout;
    /**
     * Read once from the session in onCreateView2, before the base view is created, and never
     * updated afterwards.
     */
    protected boolean isOwner;

    /**
     * Adapter built in initGroupManageLayout. Position 0 is always the "add users" item, so member
     * rows sit one position after their index in groupUsersAdapterData.
     */
    protected RecyclerView.Adapter groupUsersAdapter;
    /**
     * Filtered copy of the session's group users, cleared and refilled by
     * usersNotifyDataSetChanged. The add item's click handler also reads it to build the
     * preselected id list.
     */
    protected List<UserInfo> groupUsersAdapterData = new ArrayList<>();

    /**
     * Each field is null while its receiver is not registered. The unregist methods test for null,
     * so calling them twice or before registration does nothing.
     */
    protected BroadcastReceiver inviteOtherUsersBroadcastReceiver,
            forceMuteSomeOneBroadcastReceiver, forceJustLookSomeOneBroadcastReceiver;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Captured before super.onCreateView2 runs, so the flag is already set for any view setup
        // the base class does during that call.
        isOwner = realTimeChatSession.isOwner();
        return super.onCreateView2(inflater, container, savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Inflated with a null parent, so its size comes from the MATCH_PARENT params passed to
        // addView below.
        groupManagerLayout = inflater.inflate(b.com.linkstub.R.layout.chat_video_group_body_layout, null);
        // Hidden until the owner taps the large video, which animates it in through
        // onVideoItemClick.
        groupManagerLayout.setVisibility(View.INVISIBLE);
        bodyLayout.addView(groupManagerLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        groupUsersLayout = groupManagerLayout.findViewById(b.com.linkstub.R.id.group_manager_layout);
        allReinviteLayout = groupManagerLayout.findViewById(b.com.linkstub.R.id.all_reinvite_layout);
        TextView allReinviteTextView = groupManagerLayout.findViewById(b.com.linkstub.R.id.all_reinvite_text_view);
        allReinviteTextView.setText(UITools.getString("all_reinvite"));

        // Must run after groupUsersLayout is found above, because it sets that RecyclerView's
        // layout manager and adapter.
        initGroupManageLayout();
    }

    protected void initGroupManageLayout() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // Horizontal orientation makes the members a single scrolling row rather than a column.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        groupUsersLayout.setLayoutManager(linearLayoutManager);
        groupUsersLayout.setAdapter(groupUsersAdapter = new RecyclerView.Adapter() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
                View view;
                // View type 0 is the leading "add users" item
                if (viewType == 0) {
                    view = inflater.inflate(b.com.linkstub.R.layout.chat_video_group_manage_add_item, null);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Collects the ids of everyone currently shown in the strip and passes
                            // them to the selector as its fixed selection list.
                            ArrayList<String> userFixSelectedList = new ArrayList<>();
                            for (UserInfo userInfo : groupUsersAdapterData) {
                                userFixSelectedList.add(userInfo.getUserId());
                            }
                            IContactApi.SelectorParamContext selectorParamContext = new IContactApi.SelectorParamContext();
                            selectorParamContext.setTitle(ATCompileUtil.getString("please_select"));
                            selectorParamContext.setDataType(1);
                            selectorParamContext.setUserFixSelectedList(userFixSelectedList);
                            selectorParamContext.setOnlySelfEnterpriseUser(true);

                            // Runs inside the selector activity. It shows a non-cancelable
                            // progress dialog on that activity, converts each SelectorModel to a
                            // UserInfo with id and name, and hands the list to submitAddUsers.
                            IContactApi.OnMulitSelectedListener onMulitSelectedListener = new IContactApi.OnMulitSelectedListener() {
                                @Override
                                public boolean onSelected(final Activity selectorActivity, IContactApi.MulitSelectedResultContext resultContext) {
                                    final ProgressDialog progressDialog = new ProgressDialog(selectorActivity);
                                    progressDialog.setMessage(UITools.getString("being_operation"));
                                    progressDialog.setCancelable(false);
                                    progressDialog.show();
                                    List<UserInfo> users = new ArrayList<>();
                                    for (SelectorModel selectorModel : resultContext.getUserList()) {
                                        UserInfo userInfo = new UserInfo(selectorModel.getId(), selectorModel.getName());
                                        users.add(userInfo);
                                    }

                                    // On success the selector activity is finished and the dialog
                                    // dismissed. On failure only the dialog is dismissed, so the
                                    // user stays in the selector and can try again.
                                    submitAddUsers(users, new Method.Action() {
                                        @Override
                                        public void invoke() {
                                            selectorActivity.finish();
                                            progressDialog.dismiss();
                                        }
                                    }, new Method.Action() {
                                        @Override
                                        public void invoke() {
                                            progressDialog.dismiss();
                                        }
                                    });

                                    // Returns true once the submit has started. The request's
                                    // outcome is handled only in the two callbacks above.
                                    return true;
                                }
                            };

                            Intent intent = null;
                            // Group conversations open a selector scoped to the group's members.
                            // Any other talk-with type opens an organization selector. Both
                            // receive the conversation's talkWithId and the same parameters and
                            // listener.
                            if (realTimeChatSession.getTalkWithType() == DChatConversationModel.TALK_WITH_TYPE_GROUP) {
                                intent = ModuleApiManager.getContactApi().makeContactGroupUserMulitSelectorIntent(getActivity2(),
                                        realTimeChatSession.getTalkWithId(), selectorParamContext, onMulitSelectedListener);
                            } else {
                                intent = ModuleApiManager.getContactApi().makeContactOrganUserMulitSelectorIntent(getActivity2(),
                                        realTimeChatSession.getTalkWithId(), selectorParamContext, onMulitSelectedListener);
                            }
                            startActivityForResult(intent, 0);
                        }
                    });
                } else {
                    // View type 1 rows are plain UserItemView instances bound later in
                    // onBindViewHolder.
                    view = new UserItemView(getContext());
                }
                // An anonymous ViewHolder is enough because binding casts holder.itemView directly
                // and keeps no references in the holder.
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // Only member rows are bound, and the index is shifted down by one for the add
                // item. For example, position 3 shows groupUsersAdapterData.get(2), and position 0
                // is never bound.
                if (holder.getItemViewType() == 1) {
                    final UserInfo userInfo = groupUsersAdapterData.get(position - 1);
                    final UserItemView userItemView = (UserItemView) holder.itemView;
                    userItemView.setModel(userInfo);
                }
            }

            @Override
            public int getItemCount() {
                // The extra slot is the add item, so an empty member list still shows one
                // clickable item.
                return groupUsersAdapterData.size() + 1;
            }

            @Override
            public int getItemViewType(int position) {
                // Must stay consistent with getItemCount's +1 and the position - 1 in
                // onBindViewHolder.
                if (position == 0) {
                    return 0;
                }
                return 1;
            }
        });
    }

    /**
     * One member tile in the strip. It holds the bound UserInfo and sends taps to a self menu or
     * an other-member menu, depending on whether the tile shows the logged-in user.
     */
    protected class UserItemView extends FrameLayout {
        protected ImageView photoView;
        protected View photoMaskView;
        protected TextView stateTextView, nameView;
        protected UserInfo userInfo;

        public UserItemView(Context context) {
            super(context);
            initialize();
        }

        protected void initialize() {
            inflater.inflate(b.com.linkstub.R.layout.chat_video_group_manage_user_item, this);

            photoView = (ImageView) findViewById(b.com.linkstub.R.id.photo_view);
            photoMaskView = findViewById(b.com.linkstub.R.id.photo_mask_view);
            stateTextView = (TextView) findViewById(b.com.linkstub.R.id.state_text_view);
            nameView = (TextView) findViewById(b.com.linkstub.R.id.name_view);

            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Compares the logged-in user's id with the bound member's id. This reads
                    // userInfo, so a tile that was never bound through setModel cannot be handled
                    // here.
                    if (ModuleApiManager.getAuthApi().getLoginInfo().getUserId().equals(userInfo.getUserId())) {
                        onSelfClick();
                    } else {
                        onOtherClick();
                    }
                }
            });
        }

        /**
         * Stores the model and redraws every subview from it. refreshViews reuses this to redraw
         * after the same UserInfo object has changed.
         */
        public void setModel(UserInfo userInfo) {
            this.userInfo = userInfo;
            ModuleApiManager.getContactApi().setAvatar(photoView, DChatConversationModel.TALK_WITH_TYPE_PRIVATE, userInfo.getUserId(),
                    userInfo.getDisplayUserName());
            // The photo mask and state label are hidden only while the member is TALKING. Every
            // other state shows the label with the state's text over a masked photo.
            photoMaskView.setVisibility(userInfo.getState() == UserInfo.State.TALKING ? View.INVISIBLE : View.VISIBLE);
            stateTextView.setVisibility(userInfo.getState() == UserInfo.State.TALKING ? View.INVISIBLE : View.VISIBLE);
            stateTextView.setText(userInfo.getState().getText());
            nameView.setText(userInfo.getDisplayUserName());
        }

        public UserInfo getModel() {
            return userInfo;
        }

        public void refreshViews() {
            setModel(userInfo);
        }

        protected void onSelfClick() {
            // The self menu has one entry that toggles whether everyone watches the current user.
            // Its text depends on whether the user is already the watched member.
            String menuText = isJustLook(userInfo) ?
                    UITools.getString("cancel_all_members_to_watch__", UITools.getString("self_text")) :
                    UITools.getString("all_watch_me");
            final ActionSheet actionSheet = new ActionSheet(getContext());
            actionSheet.show(new String[] {menuText}, new Method.Action1<Integer>() {
                @Override
                public void invoke(Integer index) {
                    actionSheet.hide();
                    if (index == 0) {
                        // The new value is the inverse of the current one, so choosing the entry
                        // while being watched cancels it, and otherwise sets it.
                        boolean isJustLook = !ChatVideoGroupFragment.this.isJustLook(userInfo);
                        submitForceJustLook(userInfo, isJustLook);
                    }
                }
            }, true);
        }

        protected void onOtherClick() {
            // The menu text and its actions are built as parallel lists, so the index the
            // ActionSheet returns picks the matching action.
            final List<String> menuTextList = new ArrayList<>();
            final List<Method.Action> actionList = new ArrayList<>();
            // Mute and watch options appear only for TALKING members. For example, a TALKING
            // member gets mute, watch and remove (3 entries), a CALLING member gets only remove,
            // and a member in any other state gets remove and reinvite.
            if (userInfo.getState() == UserInfo.State.TALKING) {
                menuTextList.add(userInfo.isForceMute() ? UITools.getString("cancel_forbidden_speech") : UITools.getString("forbidden_speech"));
                actionList.add(new Method.Action() {
                    @Override
                    public void invoke() {
                        // Toggles from the member's current force-mute flag, and the label above
                        // was chosen from the same flag.
                        boolean isMute = !userInfo.isForceMute();
                        submitForceMute(userInfo, isMute);
                    }
                });

                String justLookMenuText = isJustLook(userInfo) ?
                        UITools.getString("cancel_all_members_to_watch__", "ta") :
                        UITools.getString("all_watch_him");
                menuTextList.add(justLookMenuText);
                actionList.add(new Method.Action() {
                    @Override
                    public void invoke() {
                        boolean isJustLook = !ChatVideoGroupFragment.this.isJustLook(userInfo);
                        submitForceJustLook(userInfo, isJustLook);
                    }
                });
            }
            menuTextList.add(UITools.getString("remove_conference"));
            actionList.add(new Method.Action() {
                @Override
                public void invoke() {
                    submitOutRoom(userInfo);
                }
            });

            // Reinvite is offered only to members who are neither being called nor talking.
            // reinviteNotOnlineUsers uses the same test.
            if (userInfo.getState() != UserInfo.State.CALLING && userInfo.getState() != UserInfo.State.TALKING) {
                menuTextList.add(UITools.getString("reinvite"));
                actionList.add(new Method.Action() {
                    @Override
                    public void invoke() {
                        List<UserInfo> userInfos = new ArrayList<>();
                        userInfos.add(userInfo);
                        // Null callbacks are allowed, because submitAddUsers checks each one for
                        // null before invoking it.
                        submitAddUsers(userInfos, null, null);
                    }
                });
            }

            final ActionSheet actionSheet = new ActionSheet(getContext());
            actionSheet.show(menuTextList.toArray(new String[0]), new Method.Action1<Integer>() {
                @Override
                public void invoke(Integer index) {
                    actionSheet.hide();
                    // The index comes from the same array built from menuTextList, so it always
                    // falls within actionList's bounds.
                    actionList.get(index).invoke();
                }
            }, true);
        }
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        // The reinvite-all button asks for confirmation first. The dialog is dismissed on any
        // button, and only the positive button starts reinviteNotOnlineUsers.
        allReinviteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PluginCommonDialog2.Builder builder = new PluginCommonDialog2.Builder(getActivity2())
                        .setMessage(UITools.getString("whether_to_reinvite_meeting_members_who_are_not_online"))
                        .setPositiveButton(UITools.getString("ok")).setNegativeButton(UITools.getString("cancel"));
                builder.setOnClickListener(new PluginCommonDialog2.OnButtonItemClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, View view, int which) {
                        dialog.dismiss();
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            reinviteNotOnlineUsers();
                        }
                    }
                });
                PluginCommonDialog2 dialog = builder.create();
                dialog.show();
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered after the base class has created the view. Each regist method first removes
        // any receiver it registered earlier.
        registInviteOtherUsersReceiver();
        registForceMuteSomeOneReceiver();
        registForceJustLookSomeOneReceiver();
    }

    @Override
    public void onDestroy() {
        // Receivers are removed here, after the base class's own teardown.
        super.onDestroy();
        unregistInviteOtherUsersReceiver();
        unregistForceMuteSomeOneReceiver();
        unregistForceJustLookSomeOneReceiver();
    }

    protected void registInviteOtherUsersReceiver() {
        // Unregistering first means a repeated call replaces the previous receiver instead of
        // leaving two attached.
        unregistInviteOtherUsersReceiver();

        inviteOtherUsersBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ArrayList<UserInfo> userInfos = (ArrayList<UserInfo>) intent.getSerializableExtra("users");
            }
        };
        IntentFilter intentFilter = new IntentFilter(ChatCallContract.ACTION_CHAT_INVITE_OTHER_USERS);
        // Registers through the application context's LocalBroadcastManager, matching the instance
        // the unregist method uses.
        LocalBroadcastManager.getInstance(getContext().getApplicationContext())
                .registerReceiver(inviteOtherUsersBroadcastReceiver, intentFilter);
    }

    protected void unregistInviteOtherUsersReceiver() {
        if (inviteOtherUsersBroadcastReceiver != null) {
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
                // Applies the mute state for any user id in the broadcast. The toast and mute
                // button refresh happen only when the target is the logged-in user. The name in
                // the toast is the sender of the session's invite message.
                String userId = intent.getStringExtra("userId");
                boolean isMute = intent.getBooleanExtra("isMute", false);
                forceMuteSomeOne(userId, isMute);
                if (ModuleApiManager.getAuthApi().getLoginInfo().getUserId().equals(userId)) {
                    if (isMute) {
                        BaseApplication.Instance.postToast(UITools.getString("__set_you_mute", realTimeChatSession.getInviteMsg().getFromName()), 1);
                    } else {
                        BaseApplication.Instance.postToast(UITools.getString("__canceled_your_mute", realTimeChatSession.getInviteMsg().getFromName()), 1);
                    }
                    // Refreshes the base class's mute control so it reflects the forced state just
                    // stored in the session.
                    setMuteViewState();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter(ChatCallContract.ACTION_CHAT_FORCE_MUTE_SOMEONE);
        LocalBroadcastManager.getInstance(getContext().getApplicationContext())
                .registerReceiver(forceMuteSomeOneBroadcastReceiver, intentFilter);
    }

    protected void unregistForceMuteSomeOneReceiver() {
        if (forceMuteSomeOneBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getContext().getApplicationContext())
                    .unregisterReceiver(forceMuteSomeOneBroadcastReceiver);
            forceMuteSomeOneBroadcastReceiver = null;
        }
    }

    protected void registForceJustLookSomeOneReceiver() {
        unregistForceJustLookSomeOneReceiver();

        forceJustLookSomeOneBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String userId = intent.getStringExtra("userId");
                boolean isJustLook = intent.getBooleanExtra("isJustLook", false);
                // Resolves the id to the session's UserInfo, because forceJustLookSomeOne reads
                // the display name and id from the object.
                UserInfo userInfo = realTimeChatSession.getUserInfoByUserId(userId);
                forceJustLookSomeOne(userInfo, isJustLook);
            }
        };
        IntentFilter intentFilter = new IntentFilter(ChatCallContract.ACTION_CHAT_FORCE_JUST_LOOK_SOMEONE);
        LocalBroadcastManager.getInstance(getContext().getApplicationContext())
                .registerReceiver(forceJustLookSomeOneBroadcastReceiver, intentFilter);
    }

    protected void unregistForceJustLookSomeOneReceiver() {
        if (forceJustLookSomeOneBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getContext().getApplicationContext())
                    .unregisterReceiver(forceJustLookSomeOneBroadcastReceiver);
            forceJustLookSomeOneBroadcastReceiver = null;
        }
    }

    /**
     * Shows a loading dialog and asks the room service to invite the given users. On success it
     * marks them CALLING, adds them to the session and strip, and sends a cmd 0 message listing
     * both the invitees and the existing members. On failure it shows a toast. Either way the
     * matching optional callback runs after the dialog is dismissed.
     */
    protected void submitAddUsers(final List<UserInfo> userInfos, final Method.Action successCallback, final Method.Action failCallback) {
        final PluginLoadingDialog loadingDialog = makeSubmitLoadingDialog();
        loadingDialog.show();
        RoomServiceApi.invite(realTimeChatSession.getRoomId(), userInfos)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DataResult2<ServiceRoomInfo>>() {
                    @Override
                    public void accept(DataResult2<ServiceRoomInfo> serviceRoomInfoDataResult2) throws Exception {
                        loadingDialog.dismiss();
                        for (UserInfo addUser : userInfos) {
                            // The invitees are marked CALLING before they are added, so the strip
                            // shows them as being called right away, and the all-reinvite filter
                            // skips them until their state changes.
                            addUser.setState(UserInfo.State.CALLING);
                        }

                        // The snapshot is taken before addUsers, so addedUsers below describes
                        // members already in the room and not the newcomers.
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
                        for (UserInfo userInfo : addedUserInfos) {
                            // Only existing members who are TALKING or OFFLINE are listed, each
                            // with their video user id. Members in any other state are left out of
                            // addedUsers.
                            if (userInfo.getState() == UserInfo.State.TALKING
                                    || userInfo.getState() == UserInfo.State.OFFLINE) {
                                JsonObject user = new JsonObject();
                                user.addProperty("userId", userInfo.getUserId());
                                user.addProperty("userName", userInfo.getUserName());
                                JsonUtil.addProperty(user, "videoUserId", userInfo.getAcUserId());
                                addedUsers.add(user);
                            }
                        }
                        JsonObject content = new JsonObject();
                        // cmd 0 marks this as an invite command. The other submit methods use 3
                        // and 6 for mute and unmute, 4 and 7 for setting and cancelling the
                        // watched member, and 5 for removal.
                        content.addProperty("cmd", 0);
                        content.addProperty("videoSessionId", realTimeChatSession.getRoomId());
                        JsonUtil.addProperty(content, "videoUserId", realTimeChatSession.getVideoUserId());
                        // Both arrays are stored as JSON strings inside the content object rather
                        // than as nested arrays, so whatever reads the message has to parse them a
                        // second time.
                        content.addProperty("users", users.toString());
                        content.addProperty("addedUsers", addedUsers.toString());
                        DMessageModel msgEntity = LinkMessageClient.createMsgModelStatic(realTimeChatSession.getTalkWithCompany(),
                                realTimeChatSession.getTalkWithId(), realTimeChatSession.getTalkWithName(),
                                realTimeChatSession.getTalkWithType(), 15, content.toString())
                                .toDModel();
                        // Sets the message's receivers from the session before it is saved and
                        // sent. Only this invite message does that step.
                        ChatCallHelper.setReceiveUsers(realTimeChatSession, msgEntity);
                        ModuleApiManager.getMsgCenterApi().saveAndSendMessage(msgEntity);

                        // Runs only after the message has been handed to the message center, so
                        // the caller's success action (for example, finishing the selector) comes
                        // last.
                        if (successCallback != null) {
                            successCallback.invoke();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        e.printStackTrace();
                        loadingDialog.dismiss();
                        // Falls back to the "handle_fail" text when CustomException cannot produce
                        // a message from the error.
                        String defaultExceptionString = UITools.getString("handle_fail");
                        Toast.makeText(getActivity2(), CustomException.formatMessage(e, defaultExceptionString), Toast.LENGTH_LONG).show();
                        if (failCallback != null) {
                            failCallback.invoke();
                        }
                    }
                });
    }

    @Override
    protected void onVideoItemClick(VideoItem videoItem) {
        // While a watched member is set, tapping any tile other than the large one only shows a
        // toast naming that member, and the layout is left unchanged.
        if (videoItem != largeVideoItem &&
                realTimeChatSession.getJustLookUserInfo() != null) {
            String tip = UITools.getString("all_watch__", realTimeChatSession.getJustLookUserInfo().getDisplayUserName());
            BaseApplication.Instance.postToast(tip, Toast.LENGTH_SHORT);
        } else {
            super.onVideoItemClick(videoItem);
            // After the base class has handled a tap on the large tile, the owner's group overlay
            // follows isShowOperateLayout with a 200 ms animation, so it appears and disappears
            // together with the operate controls.
            if (videoItem == largeVideoItem && isOwner) {
                if (isShowOperateLayout) {
                    AnimationUtil.show(groupManagerLayout, 200, null);
                } else {
                    AnimationUtil.hide(groupManagerLayout, 200, null);
                }
            }
        }
    }

    /**
     * The session is updated first because usersNotifyDataSetChanged rebuilds the strip from the
     * session's group users.
     */
    protected void addUsers(List<UserInfo> userInfos) {
        realTimeChatSession.addUsers(userInfos);

        usersNotifyDataSetChanged();
    }

    @Override
    public void onUserEnd(UserInfo userInfo) {
        onUserEndWithPrompt(userInfo, UITools.getString("call_end"));
    }

    @Override
    public void onUserEndWhenOfflineTimeout(UserInfo userInfo) {
        onUserEndWithPrompt(userInfo, UITools.getString("network_exception_please_try_again_later"));
    }

    /**
     * Closes the screen with the given prompt when the ended user is the inviter or the logged-in
     * user, and also when the session reports no able users remaining.
     */
    protected void onUserEndWithPrompt(UserInfo userInfo, String prompt) {
        if (realTimeChatSession.getInviteMsg().getFromId().equals(userInfo.getUserId())
                || ModuleApiManager.getAuthApi().getLoginInfo().getUserId().equals(userInfo.getUserId())) {
            finishPrompt = prompt;
            finish();
        }
        if (!realTimeChatSession.hasAbleUser()) {
            finishPrompt = prompt;
            finish();
        }
    }

    @Override
    public void onUserStateChanged(UserInfo userInfo, UserInfo.State beforeState, UserInfo.State afterState) {
        super.onUserStateChanged(userInfo, beforeState, afterState);

        // Any state change can alter a tile's mask, label or menu, so the strip is rebuilt after
        // the base class has handled it.
        usersNotifyDataSetChanged();
    }

    @Override
    protected void resetLayout() {
        super.resetLayout();
        // Keeps the strip in step with every layout reset, including the one forceJustLookSomeOne
        // triggers.
        refreshGroupManageLayout();
    }

    protected void refreshGroupManageLayout() {
        usersNotifyDataSetChanged();
    }

    /**
     * Calls the server first. Only when the call succeeds is the mute command sent and the change
     * applied locally, so a failed request leaves the session and the views unchanged.
     */
    protected void submitForceMute(final UserInfo userInfo, final boolean isMute) {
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
                        // cmd 3 is sent when muting and 6 when unmuting.
                        content.addProperty("cmd", isMute ? 3 : 6);
                        content.addProperty("videoSessionId", realTimeChatSession.getRoomId());
                        content.addProperty("users", users.toString());
                        DMessageModel msgEntity = LinkMessageClient.createMsgModelStatic(realTimeChatSession.getTalkWithCompany(),
                                realTimeChatSession.getTalkWithId(), realTimeChatSession.getTalkWithName(),
                                realTimeChatSession.getTalkWithType(), 15, content.toString())
                                .toDModel();
                        // Control messages like this one are marked so they are not counted as
                        // unread. The invite message above does not set this flag.
                        msgEntity.setCountUnread(false);
                        ModuleApiManager.getMsgCenterApi().saveAndSendMessage(msgEntity);
                        // The local update goes through the same method the force-mute receiver
                        // uses.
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

    /**
     * Stores the flag in the session, rebuilds the strip, and redraws that user's video tile if
     * one exists. A user without a tile only has the strip updated.
     */
    protected void forceMuteSomeOne(String userId, boolean isMute) {
        realTimeChatSession.setForceMute(userId, isMute);
        refreshGroupManageLayout();
        VideoItem videoItem = findVideoItemById(userId);
        if (videoItem != null) {
            refreshVideoItemView(videoItem);
        }
    }

    protected void submitForceJustLook(final UserInfo userInfo, final boolean isJustLook) {
        // Sends the member's id to set them as the watched member, or null to clear the watched
        // member.
        RoomServiceApi.setJustLookUser(realTimeChatSession.getRoomId(), isJustLook ? userInfo.getUserId() : null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DataResult2>() {
                    @Override
                    public void accept(DataResult2 dataResult2) throws Exception {
                        JsonArray users = new JsonArray();
                        JsonObject user = new JsonObject();
                        user.addProperty("userId", userInfo.getUserId());
                        // Puts the plain user name here, while the mute and remove commands put
                        // the display name.
                        user.addProperty("userName", userInfo.getUserName());
                        users.add(user);
                        JsonObject content = new JsonObject();
                        // cmd 4 is sent when setting the watched member and 7 when cancelling.
                        content.addProperty("cmd", isJustLook ? 4 : 7);
                        content.addProperty("videoSessionId", realTimeChatSession.getRoomId());
                        content.addProperty("users", users.toString());
                        DMessageModel msgEntity = LinkMessageClient.createMsgModelStatic(realTimeChatSession.getTalkWithCompany(),
                                realTimeChatSession.getTalkWithId(), realTimeChatSession.getTalkWithName(),
                                realTimeChatSession.getTalkWithType(), 15, content.toString())
                                .toDModel();
                        msgEntity.setCountUnread(false);
                        ModuleApiManager.getMsgCenterApi().saveAndSendMessage(msgEntity);
                        forceJustLookSomeOne(userInfo, isJustLook);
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

    /**
     * Cancelling only clears the session's watched user and shows a toast. Setting it records the
     * id, makes that user's tile the large one, and resets the layout. Both toasts name the invite
     * message's sender and the target member.
     */
    protected void forceJustLookSomeOne(UserInfo userInfo, boolean isJustLook) {
        if (!isJustLook) {
            realTimeChatSession.setJustLookUser(null);
            String tip = UITools.getString("__cancel_all_members_to_watch__",
                    realTimeChatSession.getInviteMsg().getFromName(), userInfo.getDisplayUserName());
            BaseApplication.Instance.postToast(tip, Toast.LENGTH_LONG);
        } else {
            realTimeChatSession.setJustLookUser(userInfo.getUserId());
            // The watched member's tile becomes largeVideoItem before resetLayout, so the reset
            // places it in the large position.
            largeVideoItem = findVideoItemById(userInfo.getUserId());
            resetLayout();
            String tip = UITools.getString("__set_all_members_to_watch__",
                    realTimeChatSession.getInviteMsg().getFromName(), userInfo.getDisplayUserName());
            BaseApplication.Instance.postToast(tip, Toast.LENGTH_LONG);
        }
    }

    /**
     * Removal shows a loading dialog, asks the server to remove the user, then sends a cmd 5
     * message and applies the removal locally through outRoom. Failure only dismisses the dialog
     * and shows a toast.
     */
    protected void submitOutRoom(final UserInfo userInfo) {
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
                        DMessageModel msgEntity = LinkMessageClient.createMsgModelStatic(realTimeChatSession.getTalkWithCompany(),
                                realTimeChatSession.getTalkWithId(), realTimeChatSession.getTalkWithName(),
                                realTimeChatSession.getTalkWithType(), 15, content.toString())
                                .toDModel();
                        msgEntity.setCountUnread(false);
                        ModuleApiManager.getMsgCenterApi().saveAndSendMessage(msgEntity);

                        // The same local path runs when the removal is reported through onOutRoom.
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
     * Removes the user from the session and their video tile. Self-removal finishes the screen
     * with a prompt, and removing anyone else refreshes the strip. The screen also finishes when
     * at most one member remains: removing one of three leaves two and the call continues, while
     * removing one of two leaves one and it finishes.
     */
    protected void outRoom(String userId) {
        realTimeChatSession.removeUser(userId);
        removeVideoItem(userId);
        if (ModuleApiManager.getAuthApi().getLoginInfo().getUserId().equals(userId)) {
            finishPrompt = UITools.getString("you_have_been_removed_from_this_conference");
            finish();
        } else {
            usersNotifyDataSetChanged();
        }
        if (realTimeChatSession.getGroupUsers().size() <= 1) {
            finish();
        }
    }

    /**
     * Compares by user id against the session's watched member, so it does not depend on which
     * UserInfo instance is passed. It returns false when no watched member is set.
     */
    protected boolean isJustLook(UserInfo userInfo) {
        return realTimeChatSession.getJustLookUserInfo() != null &&
                realTimeChatSession.getJustLookUserInfo().getUserId().equals(userInfo.getUserId());
    }

    /**
     * The base class handles the event first, then the group-specific removal runs.
     */
    @Override
    public void onOutRoom(UserInfo userInfo) {
        super.onOutRoom(userInfo);
        outRoom(userInfo.getUserId());
    }

    /**
     * Collects every member who is neither CALLING nor TALKING and reinvites them in one request.
     * If no member qualifies, submitAddUsers is still called with an empty list.
     */
    protected void reinviteNotOnlineUsers() {
        List<UserInfo> userInfos = new ArrayList<>();
        for (UserInfo userInfo : realTimeChatSession.getGroupUsers()) {
            if (userInfo.getState() != UserInfo.State.CALLING && userInfo.getState() != UserInfo.State.TALKING) {
                userInfos.add(userInfo);
            }
        }
        submitAddUsers(userInfos, null, null);
    }

    protected void usersNotifyDataSetChanged() {
        // Clearing and refilling the list in place keeps the adapter's reference to the same list.
        // notifyDataSetChanged then redraws every row, including the add item at position 0.
        groupUsersAdapterData.clear();
        for (UserInfo userInfo : realTimeChatSession.getGroupUsers()) {
            // Skip the "agora_" prefixed entries, they are not shown in the member list
            if (userInfo.getUserId().startsWith("agora_")) {
                continue;
            }
            groupUsersAdapterData.add(userInfo);
        }
        groupUsersAdapter.notifyDataSetChanged();
    }
}
