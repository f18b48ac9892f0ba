/*
 * Runs the caller's side of an outgoing private video call while it waits for the other party to
 * answer. When the view is created it takes the shared current session and shows both avatars. It
 * then logs in and sets up the room on an IO thread, sends an invite message and starts a
 * 60-second timeout. A local broadcast receiver, filtered by room id, passes the answer to
 * onOtherAgree or to onOtherReject. onOtherAgree polls every 500 ms until the SDK conference is
 * ready and then opens ChatVideoActivity. Cancel, timeout, reject and session events all end in
 * finish, which releases the session unless the call was agreed.
 */
package com.quaviro.sled.call.video;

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
import com.quaviro.sled.call.ChatCallContract;
import com.quaviro.sled.call.ChatCallHelper;
import com.quaviro.sled.call.ChatCallWakeUp;
import com.quaviro.sled.call.MsgUpdater;
import com.quaviro.sled.call.RealTimeChatSessionAbstract;
import com.quaviro.sled.call.UserInfo;
import com.quaviro.sled.call.service.RoomServiceApi;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.fragment.BaseFragment;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.plugin.JsonUtil;
import com.quaviro.sled.tcp.link.LinkMessageClient;
import com.quaviro.sled.util.UITools;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class VideoCallPrivateFragment extends BaseFragment implements RealTimeChatSessionAbstract.IRealTimeChatSessionEventListener
{
    /**
     * Taken from currentRealTimeChatSession in initRealTimeChatSession; it stays null if that
     * static was null when the view was created, which is why cancel, finish and onDestroyView
     * check it.
     */
    protected RealTimeChatSessionAbstract realTimeChatSession;

    /**
     * Peer details copied once from the session; they address every invite and cancel message and
     * fill the other avatar.
     */
    protected String talkWithCompany;
    protected int talkWithType;
    protected String talkWithId;
    protected String talkWithName;
    /**
     * Set in registCallRepReceiver; it stays null if creation stopped at the null-session check,
     * and then unregistration is skipped.
     */
    protected BroadcastReceiver callRepBroadcastReceiver;

    protected TextView beginLaunchedTipView;
    protected TextView closeView;

    protected ImageView selfPhotoView;
    protected TextView selfNameView;
    protected ImageView otherPhotoView;
    protected TextView otherNameView;

    /**
     * Set only in onOtherAgreeCore; when true, finish leaves the session alive for
     * ChatVideoActivity.
     */
    protected boolean isAgree = false;
    /**
     * Text that onDestroyView shows once as a long toast; cancel, timeout and a failed initRoom
     * set it, while agree and reject do not.
     */
    protected String finishPrompt = null;

    /**
     * Non-null only between startTimeoutCheck and stopTimeoutCheck, so it tells whether a timeout
     * is pending on the UI handler.
     */
    protected Runnable timeoutCheckRunnable;
    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.call_private_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        closeView = (TextView) findViewById(R.id.close_view);
        closeView.setText(UITools.getString("cancel"));
        beginLaunchedTipView = (TextView) findViewById(R.id.begin_launched_tip_view);
        selfPhotoView = (ImageView) findViewById(R.id.self_photo_view);
        selfNameView = (TextView) findViewById(R.id.self_name_view);
        selfNameView.setText(UITools.getString("self_text"));
        otherPhotoView = (ImageView) findViewById(R.id.other_photo_view);
        otherNameView = (TextView) findViewById(R.id.other_name_view);
        // Subclasses may override setBeginLaunchedTipView to show a different launching text.
        setBeginLaunchedTipView();
    }

    protected void setBeginLaunchedTipView() {
        beginLaunchedTipView.setText(UITools.getString("video_conference_is_being_launched"));
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button behaves exactly like pressing back.
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onBackPressedIntercept() {
        // Cancels the call before the base class decides how back is handled.
        cancel();
        return super.onBackPressedIntercept();
    }

    /**
     * Sends the cancel message only once a room id exists. The session is released either way, and
     * the cancel prompt is queued for onDestroyView.
     */
    protected void cancel() {
        if(realTimeChatSession != null && !TextUtils.isEmpty(realTimeChatSession.getRoomId()))
            sendCancelMsg(realTimeChatSession.getRoomId());

        if(realTimeChatSession != null)
            realTimeChatSession.release();
        postCancelToast();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without a current session there is nothing to call, so the fragment closes and none of
        // the setup below runs.
        if(RealTimeChatSessionAbstract.currentRealTimeChatSession == null) {
            Toast.makeText(getContext(), "初始化异常：currentRealTimeChatSession require!", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // The session must be read first, because setViews uses the talkWith fields and sendInvite
        // uses realTimeChatSession.
        initRealTimeChatSession();

        setViews();
        sendInvite();
        registCallRepReceiver();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Wake-up is started only on API 17 and above; finish and onDestroyView both stop it.
            ChatCallWakeUp.getInstance().start(getActivity());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Paired with detachCallSessionActivity in onDetach.
        ChatRtcApiImpl.attachCallSessionActivity(getActivity2());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ChatRtcApiImpl.detachCallSessionActivity(getActivity2());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the receiver and the pending timeout here keeps answers or a timeout from
        // reaching a destroyed view.
        unregistCallRepReceiver();
        stopTimeoutCheck();
        ChatCallWakeUp.getInstance().stop();
        if(realTimeChatSession != null)
            realTimeChatSession.removeEventListener(this);

        if(!TextUtils.isEmpty(finishPrompt)) {
            BaseApplication.Instance.postToast(finishPrompt, Toast.LENGTH_LONG);
        }
    }

    protected void registCallRepReceiver() {
        callRepBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean isAgree = intent.getBooleanExtra("isAgree", false);
                String videoSessionId = intent.getStringExtra("videoSessionId");
                // Answers for another room are ignored; for example, an answer for room A while
                // this session's room is B does nothing.
                if(videoSessionId.equals(realTimeChatSession.getRoomId())) {
                    if(isAgree) {
                        onOtherAgree();
                    }
                    else {
                        boolean isUserClick = intent.getBooleanExtra("isUserClick", false);
                        onOtherReject(isUserClick);
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter(ChatCallContract.ACTION_CHAT_CALL_REP);
        // Registered on the application context's local broadcast manager; unregistration uses the
        // same instance.
        LocalBroadcastManager.getInstance(getContext().getApplicationContext()).registerReceiver(callRepBroadcastReceiver, intentFilter);
    }

    protected void unregistCallRepReceiver() {
        if(callRepBroadcastReceiver != null)
            LocalBroadcastManager.getInstance(getContext().getApplicationContext()).unregisterReceiver(callRepBroadcastReceiver);
    }

    protected void initRealTimeChatSession() {
        realTimeChatSession = RealTimeChatSessionAbstract.currentRealTimeChatSession;

        talkWithCompany = realTimeChatSession.getTalkWithCompany();
        talkWithType = realTimeChatSession.getTalkWithType();
        talkWithId = realTimeChatSession.getTalkWithId();
        talkWithName = realTimeChatSession.getTalkWithName();

        // Registering as listener gives this fragment onUserEnd and onSystemCallIn until finish or
        // onDestroyView removes it.
        realTimeChatSession.setCurrentActivity(getActivity2());
        realTimeChatSession.addEventListener(this);
    }

    protected void setViews() {
        ModuleApiManager.getContactApi().setSelfAvatar(selfPhotoView);
        ModuleApiManager.getContactApi().setAvatar(otherPhotoView, talkWithType, talkWithId, talkWithName);
        otherNameView.setText(talkWithName);
    }

    protected void sendInvite() {
        // initRoom can block while it retries login, so it runs on Schedulers.io(); with no
        // observeOn, the observer callbacks also run on that IO thread.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> subscriber) throws Exception {
                // No item is ever emitted, so only completion or error matters and onNext stays
                // empty.
                try {
                    initRoom();
                    subscriber.onComplete();
                } catch (Throwable e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String roomId) {

            }

            @Override
            public void onError(Throwable e) {
                // The exception's message is formatted with a fixed fallback text; onDestroyView
                // shows it after finish.
                finishPrompt = CustomException.formatMessage(e, "initRoom失败！");
                finish();
            }

            @Override
            public void onComplete() {
                // If the activity is already finishing, for example after the user cancelled
                // during room setup, no invite is sent.
                if(getActivity2().isFinishing())
                    return;

                sendInviteMsg(realTimeChatSession.getVideoUserId(), realTimeChatSession.getRoomId());
            }
        });
    }

    protected void initRoom() throws Throwable {
        // Calls login with the signed-in user's id until isLoggedIn is true; an exception from
        // login leaves the loop and reaches onError through the catch in subscribe.
        while (!realTimeChatSession.isLoggedIn()) {
            realTimeChatSession.login(ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
        }
        // The room is set up only after login has succeeded.
        realTimeChatSession.initRoomAfterLogin();
    }

    protected void sendInviteMsg(Object videoUserId, String roomId) {
        JsonObject content = new JsonObject();
        // cmd 0 carries the room id as videoSessionId, the same key the answer receiver compares
        // with getRoomId.
        content.addProperty("cmd", 0);
        content.addProperty("videoSessionId", roomId);
        // JsonUtil is used because videoUserId is an untyped Object from the session.
        JsonUtil.addProperty(content, "videoUserId", videoUserId);
        content.addProperty("brief", getInviteBrief());
        DMessageModel msgEntity = LinkMessageClient.createMsgModelStatic(talkWithCompany,
                talkWithId, talkWithName, talkWithType, realTimeChatSession.getType(), content.toString()).toDModel();
        // The invite is made visible as a chat entry, unlike the cancel message.
        msgEntity.setVisible(true);
        MsgUpdater msgUpdater = new MsgUpdater(msgEntity);
        msgUpdater.setBrief(getInviteBrief());

        ModuleApiManager.getMsgCenterApi().saveAndSendMessage(msgEntity);
        // Stored on the session so that cancel, timeout and reject can later mark it failed.
        realTimeChatSession.setInviteMsg(msgEntity);
        // The 60-second timeout starts only once the invite has been sent.
        startTimeoutCheck();
    }

    protected String getInviteBrief() {
        return "视频会议邀请";
    }

    protected void sendCancelMsg(String roomId) {
        JsonObject broadcastJson = new JsonObject();
        // cmd 10 announces the cancel for this room, with isUserClick set to true.
        broadcastJson.addProperty("cmd", 10);
        broadcastJson.addProperty("videoSessionId", roomId);
        broadcastJson.addProperty("isUserClick", true);
        DMessageModel msgEntity = LinkMessageClient.createMsgModelStatic(talkWithCompany,
                talkWithId, talkWithName, talkWithType, realTimeChatSession.getType(),
                broadcastJson.toString()).toDModel();
        // The cancel message does not add to the peer's unread count.
        msgEntity.setCountUnread(false);
        // Receivers are set on the message before it is saved and sent.
        ChatCallHelper.setReceiveUsers(realTimeChatSession, msgEntity);
        ModuleApiManager.getMsgCenterApi().saveAndSendMessage(msgEntity);

        // The invite may still be null if the room id exists but sendInviteMsg has not yet run.
        if(realTimeChatSession.getInviteMsg() != null)
            ChatCallHelper.updateMsgFailState(realTimeChatSession.getInviteMsg());
    }

    @Override
    protected void finish() {
        // Stops wake-up and detaches the listener; the session is released only when the call was
        // not agreed.
        super.finish();
        ChatCallWakeUp.getInstance().stop();
        if(realTimeChatSession != null) {
            realTimeChatSession.removeEventListener(this);
            if(!isAgree) {
                realTimeChatSession.release();
            }
        }
    }

    protected void onTimeOut() {
        ChatCallHelper.updateMsgFailState(realTimeChatSession.getInviteMsg());
        finishPrompt = UITools.getString("cancel_video_conference");
        finish();
    }

    protected void startTimeoutCheck() {
        // Clears any earlier check so only one timeout is pending; 60000 ms is 60 seconds.
        stopTimeoutCheck();
        timeoutCheckRunnable = new Runnable() {
            @Override
            public void run() {
                onTimeOut();
            }
        };
        BaseApplication.uiHandler.postDelayed(timeoutCheckRunnable, 60000);
    }

    protected void stopTimeoutCheck() {
        if(timeoutCheckRunnable != null) {
            BaseApplication.uiHandler.removeCallbacks(timeoutCheckRunnable);
            timeoutCheckRunnable = null;
        }
    }

    protected void postCancelToast() {
        finishPrompt = UITools.getString("cancel_video_conference");
    }

    protected void onOtherAgree() {
        // A released session ends the retry loop, for example after a cancel during the wait.
        if(realTimeChatSession.isReleased())
            return;
        // Checks readiness every 500 ms. If the conference becomes ready at 1.2 s, the checks at
        // 0, 0.5 and 1.0 s repost, and the check at 1.5 s proceeds.
        if(realTimeChatSession.isSdkConfReady()) {
            onOtherAgreeCore();
        }
        else
        {
            // Retry until the SDK conference is ready
            BaseApplication.uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onOtherAgree();
                }
            }, 500);
        }
    }

    protected void onOtherAgreeCore() {
        // Set before finish so that finish keeps the session for the video screen.
        isAgree = true;
        Intent intent = new Intent(getContext(), ChatVideoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
        // Runs after finish and, together with FLAG_ACTIVITY_NO_ANIMATION, suppresses the
        // transition.
        getActivity2().overridePendingTransition(0, 0);
    }

    protected void onOtherReject(boolean isUserClick) {
        ChatCallHelper.updateMsgFailState(realTimeChatSession.getInviteMsg());

        // Only the room owner ends the room on the server.
        if(realTimeChatSession.isOwner())
            RoomServiceApi.end(realTimeChatSession.getRoomId());

        // A user-clicked reject shows the busy text; any other reject shows the cancelled text.
        Toast.makeText(getContext(), isUserClick? UITools.getString("the_other_is_busy_please_try_again_later"):UITools.getString("cancel_video_conference"), Toast.LENGTH_SHORT).show();
        finish();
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

    @Override
    public void onOutRoom(UserInfo userInfo) {

    }

    @Override
    public void onUserEnd(UserInfo userInfo) {
        // The peer ending the call is handled as a reject without a user click, followed by an
        // explicit release.
        onOtherReject(false);
        if(realTimeChatSession != null)
            realTimeChatSession.release();
    }

    @Override
    public void onUserEndWhenOfflineTimeout(UserInfo userInfo) {

    }

    @Override
    public void onSpeakOpenChanged(UserInfo userInfo, boolean isOpen) {

    }

    @Override
    public void onCameraOpenChanged(UserInfo userInfo, boolean isOpen) {

    }

    @Override
    public void receiveUserAgreeMsg(UserInfo userInfo) {

    }

    @Override
    public void onSystemCallIn() {
        // An incoming system call cancels the invite, notifying the peer if a room exists, and
        // closes the screen.
        cancel();
        finish();
    }
}
