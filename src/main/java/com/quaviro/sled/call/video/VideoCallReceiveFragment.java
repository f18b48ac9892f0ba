/*
 * Shows an incoming video call screen and lets the user accept or decline it. On view creation it
 * reads the invite message id, session id, accept flag and base64-serialized group users from the
 * launching intent, fills in the caller's avatar and name, and builds a real-time chat session
 * that it listens to. Accepting runs login, room entry and a wait for SDK readiness on an io
 * thread, then on the main thread sends an acceptance message and opens ChatVideoActivity.
 * Declining, a 60-second timeout, the caller ending, a system call or a reply broadcast from
 * another device of the same account each close the screen through finish, which releases the
 * session unless the call was accepted.
 */
package com.quaviro.sled.call.video;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import b.com.linkstub.R;

import chat.rtc.ChatRtcApiImpl;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.apns.APNSMessageProcessor;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.call.ChatCallContract;
import com.quaviro.sled.call.ChatCallHelper;
import com.quaviro.sled.call.ChatCallWakeUp;
import com.quaviro.sled.call.RealTimeChatSessionAbstract;
import com.quaviro.sled.call.RealTimeChatSessionFactory;
import com.quaviro.sled.call.UserInfo;
import com.quaviro.sled.call.exception.NotInRoomException;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.message.VideoCallMessageContent;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.plugin.JsonUtil;
import com.quaviro.sled.plugin.SerializeUtil;
import com.quaviro.sled.rx.DataResult2Exception;
import com.quaviro.sled.tcp.link.LinkMessageClient;
import com.quaviro.sled.tcp.link.MessageService;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.NetworkUtil;
import com.quaviro.sled.util.PermissionDetector;
import com.quaviro.sled.util.UITools;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Also serves as the session's event listener; only out-of-room, user-end, offline-timeout and
 * system call-in events do anything here, the other callbacks are empty.
 */
public class VideoCallReceiveFragment extends CMBaseFragment implements RealTimeChatSessionAbstract.IRealTimeChatSessionEventListener {

    /**
     * Built in initRealTimeChatSession; finish releases it unless isAgree is true.
     */
    protected RealTimeChatSessionAbstract realTimeChatSession;

    protected ImageView photoView;
    protected TextView nameView;
    protected TextView invitingJoinTipView;
    protected ImageView agreeView;
    protected ImageView rejectView;
    protected TextView comeFromView;

    protected DMessageModel inviteMsg;
    protected String videoSessionId;
    protected List<UserInfo> groupUsers;

    protected BroadcastReceiver callRepBroadcastReceiver;
    /**
     * True once the call is accepted, either from the intent extra or in startTalkingActivity;
     * finish skips release while it is set, and the accept error path resets it to false so the
     * session does get released.
     */
    protected boolean isAgree = false;
    /**
     * Toast text shown in onDestroyView when non-empty; set by reject, cancelByOwner and the
     * accept error path.
     */
    protected String finishPrompt = null;
    /**
     * Set in onSubscribe and never cleared here, so once a join has started every later agree call
     * returns early and repeated taps cannot start a second join.
     */
    protected io.reactivex.disposables.Disposable agreeSubscription;
    protected View loadingLayout;
    protected TextView loadingTextView;
    /**
     * Pending timeout posted on BaseApplication.uiHandler; null when no check is scheduled.
     */
    protected Runnable timeoutCheckRunnable;


    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.video_call_receive_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        ((TextView)findViewById(R.id.reject_call_text_view)).setText(UITools.getString("reject_call", new Object[0]));
        ((TextView)findViewById(R.id.agree_call_text_view)).setText(UITools.getString("agree_call", new Object[0]));
        photoView = (ImageView)findViewById(R.id.photo_view);
        nameView = (TextView)findViewById(R.id.name_view);
        invitingJoinTipView = (TextView)findViewById(R.id.inviting_join_tip_view);
        agreeView = (ImageView)findViewById(R.id.agree_view);
        rejectView = (ImageView)findViewById(R.id.reject_view);
        comeFromView = (TextView)findViewById(R.id.come_from_view);
        loadingLayout = findViewById(R.id.loading_layout);
        loadingTextView = (TextView)findViewById(R.id.loading_text_view);
        loadingTextView.setText(UITools.getString("loading", new Object[0]));
        setInvitingJoinTipView();
    }

    /**
     * Protected so a subclass can show different invitation text.
     */
    protected void setInvitingJoinTipView() {
        invitingJoinTipView.setText(UITools.getString("inviting_you_to_join_video_conference", new Object[0]));
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        agreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Accepts only after the permission request succeeds; a denial or a trip to
                // permission settings rejects the call instead.
                requestPermissions(new Method.Action() {
                    @Override
                    public void invoke() {
                        agree();
                    }
                });
            }
        });

        rejectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reject();
            }
        });
    }

    /**
     * Makes onResume issue one permission request per view; reset in onViewCreated and
     * onDestroyView so a recreated view asks again.
     */
    protected boolean isFirstRequestPermissions = true;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isFirstRequestPermissions = true;
        Intent intent = getIntent();
        String inviteMsgId = intent.getStringExtra("inviteMsgId");
        videoSessionId = intent.getStringExtra("videoSessionId");
        isAgree = intent.getBooleanExtra("isAgree", false);
        // A deserialization failure is only logged and leaves groupUsers null, which is then
        // passed as-is to session init.
        try {
            groupUsers = (List<UserInfo>)SerializeUtil.objectFromBase64(intent.getStringExtra("groupUsers"));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        inviteMsg = DMessageModel.getById(inviteMsgId);
        // Order matters: setViews and initRealTimeChatSession both read inviteMsg, and agree needs
        // the session already built.
        setViews();
        initRealTimeChatSession();
        // When launched already accepted, the join starts at once and no reply receiver, timeout
        // or wake-up is set up.
        if(isAgree) {
            agree();
        } else {
            registCallRepReceiver();
            startTimeoutCheck();
            // Wake-up is started only on API 17 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                ChatCallWakeUp.getInstance().start(getActivity());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume requests permissions with no success action, so granting does nothing
        // more, but a denial still rejects the call.
        if (isFirstRequestPermissions) {
            isFirstRequestPermissions = false;
            requestPermissions(null);
        }
    }

    protected void requestPermissions(final Method.Action successAction) {
        // Posted to the UI handler rather than run inline, so the detector starts from a later
        // main-thread message.
        BaseApplication.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                new PermissionDetector(getBaseActivity())
                        .setSuccessCallback(new Method.Action() {
                            @Override
                            public void invoke() {
                                if (successAction != null) successAction.invoke();
                            }
                        }).setFailCallback(new Method.Action() {
                    @Override
                    public void invoke() {
                        VideoCallReceiveFragment.this.reject();
                    }
                }).setOpenPermissionSettingCallback(new Method.Action() {
                    @Override
                    public void invoke() {
                        VideoCallReceiveFragment.this.reject();
                    }
                }).requestEach(forRequestPermissions());
            }
        });
    }

    /**
     * Permissions requested before accepting; protected so a subclass can return a different set.
     */
    protected String[] forRequestPermissions() {
        return new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
    }

    protected String getUsersStringFromInviteMsg() {
        // Casts the invite content to VideoCallMessageContent; any other content type throws
        // ClassCastException.
        VideoCallMessageContent videoCallMessageContent = (VideoCallMessageContent) inviteMsg.getMessageContent();
        return videoCallMessageContent.getUsers();
    }

    protected void initRealTimeChatSession() {
        realTimeChatSession = RealTimeChatSessionFactory.createRealTimeChatSession(getContext());
        realTimeChatSession.init(type(),
                inviteMsg.getTalkWithCompany(),
                inviteMsg.getTalkWithType(),
                inviteMsg.getTalkWithId(),
                inviteMsg.getTalkWithName(),
                groupUsers);
        realTimeChatSession.setCurrentActivity(getActivity2());
        realTimeChatSession.setInviteMsg(inviteMsg);
        realTimeChatSession.addEventListener(this);
        // The user's own mic and camera start open only when the conversation type is
        // TALK_WITH_TYPE_PRIVATE; otherwise both start closed.
        UserInfo userInfo = realTimeChatSession.getUserInfoByUserId(ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
        userInfo.setSpeakOpen(realTimeChatSession.getTalkWithType() == DChatConversationModel.TALK_WITH_TYPE_PRIVATE);
        userInfo.setCameraOpen(realTimeChatSession.getTalkWithType() == DChatConversationModel.TALK_WITH_TYPE_PRIVATE);
    }

    /**
     * Session type passed to init and used for the acceptance message; protected so a subclass can
     * supply another.
     */
    protected int type() {
        return 15;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Paired with detachCallSessionActivity in onDestroyView.
        ChatRtcApiImpl.attachCallSessionActivity(getActivity2());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isFirstRequestPermissions = true;
        unregistCallRepReceiver();
        ChatRtcApiImpl.detachCallSessionActivity(getActivity2());
        stopTimeoutCheck();
        ChatCallWakeUp.getInstance().stop();
        // Clears any message notification still shown for this conversation.
        ModuleApiManager.getMsgCenterApi().cancelMsgNtf(inviteMsg.getTalkWithId());
        if (!TextUtils.isEmpty(finishPrompt))
            BaseApplication.Instance.postToast(finishPrompt, Toast.LENGTH_LONG);
    }

    protected void registCallRepReceiver() {
        // Drops any earlier receiver first, so at most one is registered at a time.
        unregistCallRepReceiver();
        callRepBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String fromId = intent.getStringExtra("fromId");
                boolean isAgree = intent.getBooleanExtra("isAgree", false);
                String videoSessionId = intent.getStringExtra("videoSessionId");
                // Only replies sent by the logged-in account itself are acted on; replies from
                // other users are ignored.
                if (fromId.equals(ModuleApiManager.getAuthApi().getLoginInfo().getUserId())) {
                    if (isAgree) {
                        agreeOnOtherDevice();
                    } else {
                        rejectOnOtherDevice();
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter(ChatCallContract.ACTION_CHAT_CALL_REP);
        // Registered on the application context's LocalBroadcastManager, so
        // unregistCallRepReceiver in onDestroyView must remove it.
        LocalBroadcastManager.getInstance(getContext().getApplicationContext()).registerReceiver(
                callRepBroadcastReceiver, intentFilter);
    }

    protected void unregistCallRepReceiver() {
        if(callRepBroadcastReceiver != null){
            LocalBroadcastManager.getInstance(getContext().getApplicationContext()).unregisterReceiver(callRepBroadcastReceiver);
            callRepBroadcastReceiver = null;
        }
    }

    protected void setViews() {
        ModuleApiManager.getContactApi().setAvatar(photoView, DChatConversationModel.TALK_WITH_TYPE_PRIVATE, inviteMsg.getFromId(), inviteMsg.getFromName());
        nameView.setText(inviteMsg.getFromName());
        // Fills the localized "come from" pattern with the app name.
        String comeFromText = String.format(UITools.getString("come_from__", new Object[0]), ATCompileUtil.getString("_app_name"));
        comeFromView.setText(comeFromText);
    }

    protected void agree() {
        // The offline check comes before the duplicate guard, so an offline tap only shows a toast
        // and leaves the call ringing with its timeout still pending.
        if(NetworkUtil.getNetworkState(BaseApplication.Instance) == NetworkUtil.NetworkState.UNABLE){
            BaseApplication.Instance.postToast(UITools.getString("network_exception_please_try_again_later", new Object[0]), Toast.LENGTH_LONG);
            return;
        }
        if(agreeSubscription != null)
            return;
        // From here the ringing state is torn down; the timeout is stopped so onTimeout cannot
        // fire in the middle of a join.
        APNSMessageProcessor.getInstance(BaseApplication.Instance).cancelNotification(inviteMsg.getTalkWithId());
        stopTimeoutCheck();
        loadingLayout.setVisibility(View.VISIBLE);
        Observable.create(new ObservableOnSubscribe<RealTimeChatSessionAbstract>() {
            @Override
            public void subscribe(ObservableEmitter<RealTimeChatSessionAbstract> subscriber) throws Exception {
                try {
                    // Retries login until it succeeds or the session is released; each attempt
                    // blocks this io thread.
                    while (!realTimeChatSession.isReleased() && !realTimeChatSession.isLoggedIn()) {
                        realTimeChatSession.login(ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
                    }
                    realTimeChatSession.enterRoom(videoSessionId);
                    // Polls every 500 ms for SDK readiness; a release, for example from finish,
                    // ends both loops.
                    while (!realTimeChatSession.isReleased() && !realTimeChatSession.isSdkConfReady()) {
                        Thread.sleep(500);
                    }
                    // If the session was released meanwhile, the stream completes without onNext,
                    // so no acceptance message is sent and no activity is started.
                    if (realTimeChatSession.isReleased()) {
                        subscriber.onComplete();
                        return;
                    }
                    subscriber.onNext(realTimeChatSession);
                    subscriber.onComplete();
                } catch (Throwable e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RealTimeChatSessionAbstract>() {
            @Override
            public void onSubscribe(Disposable d) {
                agreeSubscription = d;
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
                // A DataResult2Exception with code 456 and a NotInRoomException both clear the
                // stored RTC session info; every error then sets the prompt, resets isAgree so
                // finish releases the session, and closes the screen.
                if(e instanceof DataResult2Exception) {
                    DataResult2Exception dataResult2Exception = (DataResult2Exception)e;
                    if(dataResult2Exception.getDataResult().getCode() == 456) {
                        handleNotInRoom();
                    }
                } else if(e instanceof NotInRoomException) {
                    handleNotInRoom();
                }
                // Uses the fixed fallback text when the exception gives no message.
                finishPrompt = CustomException.formatMessage(e, "处理出错");
                isAgree = false;
                finish();
            }

            protected void handleNotInRoom() {
                ChatRtcApiImpl.handleClearRtcSessionInfoOnEndCtr(inviteMsg, videoSessionId);
            }

            @Override
            public void onNext(RealTimeChatSessionAbstract realTimeChatSession) {
                // Runs on the main thread; sends the acceptance with the joined session's video
                // user id before opening the talking screen.
                sendAgreeMsg(realTimeChatSession.getVideoUserId());
                startTalkingActivity();
            }
        });
    }

    protected void startTalkingActivity() {
        // isAgree is set before finish so finish keeps the session alive;
        // overridePendingTransition(0, 0) after finish suppresses the transition animation.
        isAgree = true;
        Intent intent = new Intent(getContext(), ChatVideoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
        getActivity2().overridePendingTransition(0, 0);
    }

    /**
     * Builds a JSON command with cmd 1, the session id and the video user id, and sends it to the
     * invite's conversation using the session's type.
     */
    protected void sendAgreeMsg(Object videoUserId) {
        JsonObject content = new JsonObject();
        content.addProperty("cmd", 1);
        content.addProperty("videoSessionId", videoSessionId);
        JsonUtil.addProperty(content, "videoUserId", videoUserId);
        DMessageModel msgEntity = LinkMessageClient.createMsgModelStatic(
                inviteMsg.getTalkWithCompany(),
                inviteMsg.getTalkWithId(),
                inviteMsg.getTalkWithName(),
                inviteMsg.getTalkWithType(),
                realTimeChatSession.getType(),
                content.toString()).toDModel();
        // Saved without adding to the unread count.
        msgEntity.setCountUnread(false);
        ModuleApiManager.getMsgCenterApi().saveAndSendMessage(msgEntity);
    }

    /**
     * Cancels the notification, sends the reject message and marks the invite read and failed,
     * tells the session, then closes with a "call end" prompt.
     */
    protected void reject() {
        APNSMessageProcessor.getInstance(BaseApplication.Instance).cancelNotification(inviteMsg.getTalkWithId());
        sendRejectMsg();
        if (realTimeChatSession != null) {
            realTimeChatSession.sendReject();
        }
        finishPrompt = UITools.getString("call_end", new Object[0]);
        finish();
    }

    protected void sendRejectMsg() {
        ChatCallHelper.sendRejectMsg(inviteMsg);
        ChatCallHelper.updateMsgReaded(inviteMsg);
        ChatCallHelper.updateMsgFailState(inviteMsg);
    }

    /**
     * Back is swallowed, so the screen closes only through accept, reject or a session or
     * broadcast event.
     */
    @Override
    public boolean onBackPressedIntercept() {
        return true;
    }

    /**
     * Stops the wake-up even on the accepted-intent path where it never started, and removes the
     * listener so no further events reach a finishing fragment.
     */
    @Override
    protected void finish() {
        super.finish();
        ChatCallWakeUp.getInstance().stop();
        if(realTimeChatSession != null) {
            realTimeChatSession.removeEventListener(this);
            if(!isAgree) {
                realTimeChatSession.release();
            }
        }
    }

    @Override
    public void onEnterRoom() {

    }

    @Override
    public void onUserAtRoomMessage(UserInfo userInfo, boolean bEnter) {

    }

    @Override
    public void onUserStateChanged(UserInfo userInfo, UserInfo.State beforeState, UserInfo.State afterState) {

    }

    /**
     * Only the logged-in user's own removal from the room counts as a cancellation.
     */
    @Override
    public void onOutRoom(UserInfo userInfo) {
        if (ModuleApiManager.getAuthApi().getLoginInfo().getUserId().equals(userInfo.getUserId())) {
            cancelByOwner();
        }
    }

    /**
     * Only the inviter ending the call cancels this invite; other participants ending are ignored.
     */
    @Override
    public void onUserEnd(UserInfo userInfo) {
        if(inviteMsg.getFromId().equals(userInfo.getUserId())) {
            cancelByOwner();
        }
    }

    @Override
    public void onUserEndWhenOfflineTimeout(UserInfo userInfo) {
        onUserEnd(userInfo);
    }

    @Override
    public void onSpeakOpenChanged(final UserInfo userInfo, boolean isOpen) {

    }

    @Override
    public void onCameraOpenChanged(final UserInfo userInfo, final boolean isOpen) {

    }

    /**
     * Another system call arriving rejects this invite quietly, with no finish prompt.
     */
    @Override
    public void onSystemCallIn() {
        sendRejectMsg();
        finish();
    }

    /**
     * Marks the invite failed and closes with a "conference cancelled" prompt.
     */
    protected void cancelByOwner() {
        ChatCallHelper.updateMsgFailState(inviteMsg);
        finishPrompt = UITools.getString("cancel_video_conference", new Object[0]);
        finish();
    }

    /**
     * Another device of this account accepted, so the invite is marked with the other-device agree
     * state and the screen closes without a prompt.
     */
    protected void agreeOnOtherDevice() {
        ChatCallHelper.updateMsgAgreeOnOtherDeviceState(inviteMsg);
        finish();
    }

    protected void rejectOnOtherDevice() {
        ChatCallHelper.updateMsgFailState(inviteMsg);
        finish();
    }

    /**
     * Fired by the timeout runnable; sends the timeout message and closes.
     */
    protected void onTimeout() {
        ChatCallHelper.sendVideoCallTimeoutMsg(inviteMsg);
        finish();
    }

    @Override
    public void receiveUserAgreeMsg(UserInfo userInfo) {

    }

    /**
     * Ringing time is counted from the invite's send time against server time, so a late invite
     * rings for less. Example: sent 20000 ms ago gives a 40000 ms delay; sent 75000 ms ago runs at
     * once; a negative gap from clock skew counts as 0 and gives the full 60000 ms.
     */
    protected void startTimeoutCheck() {
        stopTimeoutCheck();
        long timeDistance = MessageService.getClient().getCurrentServerTime() - inviteMsg.getSendTime().getTime();
        if (timeDistance < 0)
            timeDistance = 0;
        timeoutCheckRunnable = new Runnable() {
            @Override
            public void run() {
                onTimeout();
            }
        };
        if (timeDistance > 60000)
            timeoutCheckRunnable.run();
        else
            BaseApplication.uiHandler.postDelayed(timeoutCheckRunnable, 60000 - timeDistance);
    }

    /**
     * Removing the posted runnable keeps onTimeout from firing after accept or destroy.
     */
    protected void stopTimeoutCheck() {
        if (timeoutCheckRunnable != null) {
            BaseApplication.uiHandler.removeCallbacks(timeoutCheckRunnable);
            timeoutCheckRunnable = null;
        }

    }
}
