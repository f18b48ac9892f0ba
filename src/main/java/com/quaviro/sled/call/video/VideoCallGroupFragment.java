/*
 * Runs the caller's waiting screen for an outgoing group video call, built around the shared
 * current session in RealTimeChatSessionAbstract. On view creation it copies the session's target
 * and lists the other group members in rows of three. It then logs in and sets up the room on an
 * IO thread, sends an invite message and starts a 60-second timeout. Answers arrive by local
 * broadcast (matched by room id) and by the session's onUserEnd callback. One agreement opens
 * ChatVideoActivity, and the screen closes on rejection by every other member, timeout, cancel or
 * an incoming system call.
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
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.plugin.JsonUtil;
import com.quaviro.sled.tcp.link.LinkMessageClient;
import com.quaviro.sled.util.ArrayUtil;
import com.quaviro.sled.util.UITools;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class VideoCallGroupFragment extends BaseFragment implements RealTimeChatSessionAbstract.IRealTimeChatSessionEventListener {

    /**
     * Holds the receiver from registCallRepReceiver; null whenever no receiver is registered,
     * which lets unregistCallRepReceiver be called repeatedly.
     */
    protected BroadcastReceiver callRepBroadcastReceiver;

    protected String talkWithCompany;
    protected String talkWithId;
    protected String talkWithName;
    protected int talkWithType;
    /**
     * Group members minus the logged-in user, filled in initRealTimeChatSession; drives both the
     * avatar rows and the users list in the invite payload.
     */
    protected List<UserInfo> toUsers;

    protected TextView closeView;
    protected TextView beginLaunchedTipView;
    protected ImageView selfPhotoView;
    protected ViewGroup otherUsersLayout;

    protected RealTimeChatSessionAbstract realTimeChatSession;
    /**
     * Set only in onOtherAgreeCore; when true, onDestroyView skips releasing the session so the
     * video activity can keep using it.
     */
    protected boolean isAgree = false;

    /**
     * Distinct ids of members who declined or ended, counted against the group size in
     * onOtherReject.
     */
    protected List<String> rejectUserList = new ArrayList<>();

    protected Runnable timeoutCheckRunnable;
    /**
     * Message shown as a long toast in onDestroyView when non-empty; set by the create-failure,
     * timeout and cancel paths so the prompt outlives this fragment.
     */
    protected String finishPrompt = null;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.call_group_fragment, null);
    }

    @Override
    protected void initViews(){
        super.initViews();
        closeView = (TextView) findViewById(R.id.close_view);
        closeView.setText(UITools.getString("cancel"));
        beginLaunchedTipView = findViewById(R.id.begin_launched_tip_view);
        selfPhotoView = (ImageView) findViewById(R.id.self_photo_view);
        otherUsersLayout = findViewById(R.id.other_users_layout);
        TextView self_text_text_view = findViewById(R.id.self_text_text_view);
        self_text_text_view.setText(UITools.getString("self_text"));
        // Protected hook, so the launching text can be replaced without touching initViews.
        setBeginLaunchedTipView();
    }

    protected void setBeginLaunchedTipView() {
        beginLaunchedTipView.setText(UITools.getString("video_conference_is_being_launched"));
    }

    @Override
    protected void initListeners(){
        super.initListeners();
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routing the button through onBackPressed makes it run the same cancel logic as
                // the back key via onBackPressedIntercept.
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onBackPressedIntercept() {
        // Cancel runs first, and the base class result is returned unchanged, so cancellation
        // happens whether or not the back press is consumed.
        cancel();
        return super.onBackPressedIntercept();
    }

    protected void cancel(){
        // A room id exists only after initRoom has succeeded, so the cancel message is sent only
        // when there is a room to cancel; release happens either way.
        if(realTimeChatSession != null && !TextUtils.isEmpty(realTimeChatSession.getRoomId())) {
            sendCancelMsg(realTimeChatSession.getRoomId());
        }
        if(realTimeChatSession != null) {
            realTimeChatSession.release();
        }
        // Only stores the prompt; the toast itself appears when the view is destroyed.
        postCancelToast();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The static session must be set before this fragment is shown; without it nothing else in
        // the screen can work, so the screen closes at once.
        if(RealTimeChatSessionAbstract.currentRealTimeChatSession == null){
            Toast.makeText(getContext(), "初始化异常：currentRealTimeChatSession require!", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // Order matters: the session and toUsers must be set before setViews builds rows and
        // before sendInvite uses the session.
        initRealTimeChatSession();
        setViews();
        sendInvite();
        registCallRepReceiver();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            ChatCallWakeUp.getInstance().start(getActivity());
        }
        if(realTimeChatSession != null) {
            // Removing first keeps the fragment from being registered twice, since
            // initRealTimeChatSession already added it.
            realTimeChatSession.removeEventListener(this);
            realTimeChatSession.addEventListener(this);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Paired with the detach call in onDetach so the RTC layer knows which activity hosts the
        // call screen.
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
        unregistCallRepReceiver();
        stopTimeoutCheck();
        ChatCallWakeUp.getInstance().stop();
        if(realTimeChatSession != null) {
            realTimeChatSession.removeEventListener(this);
            // Releases the session unless the call was handed to the video activity.
            if(!isAgree) {
                realTimeChatSession.release();
            }
        }
        if(!TextUtils.isEmpty(finishPrompt)) {
            BaseApplication.Instance.postToast(finishPrompt, Toast.LENGTH_LONG);
        }
    }

    protected void registCallRepReceiver(){
        unregistCallRepReceiver();
        callRepBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String fromId = intent.getStringExtra("fromId");
                boolean isAgree = intent.getBooleanExtra("isAgree", false);
                String videoSessionId = intent.getStringExtra("videoSessionId");
                // Answers for other rooms are ignored; a missing isAgree extra defaults to false
                // and is treated as a rejection.
                if(videoSessionId.equals(realTimeChatSession.getRoomId())) {
                    if(isAgree){
                        onOtherAgree();
                    }else{
                        onOtherReject(fromId);
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter(ChatCallContract.ACTION_CHAT_CALL_REP);
        // Registered and unregistered through the same application-context manager so the pair
        // matches.
        LocalBroadcastManager.getInstance(getContext().getApplicationContext()).registerReceiver(callRepBroadcastReceiver, intentFilter);
    }

    protected void unregistCallRepReceiver(){
        if(callRepBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getContext().getApplicationContext()).unregisterReceiver(callRepBroadcastReceiver);
            callRepBroadcastReceiver = null;
        }
    }

    protected void initRealTimeChatSession(){
        this.realTimeChatSession = RealTimeChatSessionAbstract.currentRealTimeChatSession;
        this.talkWithCompany = realTimeChatSession.getTalkWithCompany();
        this.talkWithType = realTimeChatSession.getTalkWithType();
        this.talkWithId = realTimeChatSession.getTalkWithId();
        this.talkWithName = realTimeChatSession.getTalkWithName();

        this.toUsers = new ArrayList<>();
        for(UserInfo user : realTimeChatSession.getGroupUsers()){
            // Skips the logged-in user by comparing ids with the current login info.
            if(ModuleApiManager.getAuthApi().getLoginInfo().getUserId().equals(user.getUserId())){
                continue;
            }
            this.toUsers.add(user);
        }

        realTimeChatSession.setCurrentActivity(getActivity2());
        realTimeChatSession.addEventListener(this);
    }

    protected void setViews(){
        ModuleApiManager.getContactApi().setSelfAvatar(selfPhotoView);
        // Each inflated row has three fixed slots; the three arrays are indexed by the same slot
        // position.
        int[] ids = new int[]{R.id.user1_layout, R.id.user2_layout, R.id.user3_layout};
        int[] photoViewIds = new int[]{R.id.photo_view1, R.id.photo_view2, R.id.photo_view3};
        int[] nameViewIds = new int[]{R.id.name_view1, R.id.name_view2, R.id.name_view3};
        int colCount = ids.length;
        View usersView = null;
        // Example with 5 users: i 0 to 2 fill the first row, which is then reset; i 3 inflates a
        // second row and fills slots 0 and 1, leaving slot 2 in whatever visibility the layout
        // gives it.
        for(int i = 0, len = toUsers.size(); i < len; i++){
            int position = i % colCount;
            if(position == 0 && usersView == null){
                usersView = inflater.inflate(R.layout.group_call_users_item, null);
                otherUsersLayout.addView(usersView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            final View userView = usersView.findViewById(ids[position]);
            ImageView photoView = userView.findViewById(photoViewIds[position]);
            TextView nameView = userView.findViewById(nameViewIds[position]);
            final UserInfo user = toUsers.get(i);
            userView.setVisibility(View.VISIBLE);
            ModuleApiManager.getContactApi().setAvatar(photoView, DChatConversationModel.TALK_WITH_TYPE_PRIVATE, user.getUserId(), user.getUserName());
            nameView.setText(user.getUserName());
            // After the last slot of a row is filled, clearing usersView makes the next iteration
            // inflate a fresh row.
            if(position == colCount - 1){
                usersView = null;
            }
        }
    }

    protected void sendInvite(){
        // No observeOn is applied, so initRoom and the onError and onComplete callbacks below all
        // run on the IO thread that emits.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> subscriber) throws Exception {
                try {
                    // initRoom blocks; completion is emitted only if it returns without throwing.
                    initRoom();
                    subscriber.onComplete();
                }catch (Throwable e){
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        })
        .subscribeOn(Schedulers.io())
        .subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String s) {
            }

            @Override
            public void onError(Throwable e) {
                // Formats the failure with a fallback text; onDestroyView shows it after finish.
                finishPrompt = CustomException.formatMessage(e, "创建会议失败！");
                finish();
            }

            @Override
            public void onComplete() {
                // Runs only after the room exists, so the room id and video user id are available
                // for the invite, and the timeout starts only once the invite is out.
                sendInviteMsg(realTimeChatSession.getVideoUserId(), realTimeChatSession.getRoomId());
                startTimeoutCheck();
            }
        });
    }

    protected void initRoom() throws Throwable {
        // Keep trying to log in until the session reports a logged-in state
        while (!realTimeChatSession.isLoggedIn()){
            realTimeChatSession.login(ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
        }
        // Room setup needs a logged-in session, hence the loop above.
        realTimeChatSession.initRoomAfterLogin();
    }

    protected void sendInviteMsg(Object videoUserId, String videoSessionId){
        JsonObject json = new JsonObject();
        json.addProperty("cmd", 0);
        json.addProperty("videoSessionId", videoSessionId);
        JsonUtil.addProperty(json, "videoUserId", videoUserId);
        json.addProperty("brief", getInviteBrief());

        // The users list is added only when non-empty and is stored as a JSON string, not as a
        // nested array.
        if (!ArrayUtil.isEmpty(toUsers)){
            JsonArray users = new JsonArray();
            for(UserInfo u : toUsers){
                JsonObject user = new JsonObject();
                user.addProperty("userId", u.getUserId());
                user.addProperty("userName", u.getUserName());
                users.add(user);
            }
            json.addProperty("users", users.toString());
        }
        // The invite uses the session's own message type, unlike the cancel message, which uses a
        // fixed type.
        DMessageModel msgEntity = LinkMessageClient.createMsgModelStatic(talkWithCompany, talkWithId, talkWithName, talkWithType, realTimeChatSession.getType(), json.toString()).toDModel();
        msgEntity.setVisible(true);
        MsgUpdater msgUpdater = new MsgUpdater(msgEntity);
        msgUpdater.setBrief(getInviteBrief());
        // Recipients are attached before the message is saved and sent.
        ChatCallHelper.setReceiveUsers(realTimeChatSession, msgEntity);
        ModuleApiManager.getMsgCenterApi().saveAndSendMessage(msgEntity);
        // Kept on the session so the cancel, timeout and rejection paths can mark it failed.
        realTimeChatSession.setInviteMsg(msgEntity);
    }

    /**
     * Used both inside the payload and as the message brief; protected so other call kinds can
     * supply their own.
     */
    protected String getInviteBrief() {
        return "视频会议邀请";
    }

    protected void sendCancelMsg(String videoSessionId){
        JsonObject msgContent = new JsonObject();
        msgContent.addProperty("cmd", 10);
        msgContent.addProperty("videoSessionId", videoSessionId);
        msgContent.addProperty("isUserClick", true);
        DMessageModel msgEntity = LinkMessageClient.createMsgModelStatic(talkWithCompany, talkWithId, talkWithName, talkWithType, 15, msgContent.toString()).toDModel();
        // The cancel notice is not counted as unread.
        msgEntity.setCountUnread(false);
        ChatCallHelper.setReceiveUsers(realTimeChatSession, msgEntity);
        ModuleApiManager.getMsgCenterApi().saveAndSendMessage(msgEntity);
        // The invite may still be null if cancellation comes before sendInviteMsg has run.
        if(realTimeChatSession.getInviteMsg() != null) {
            ChatCallHelper.updateMsgFailState(realTimeChatSession.getInviteMsg());
        }
    }

    @Override
    protected void finish() {
        super.finish();
        // Stops the wake-up along with the base finish; onDestroyView stops it again, covering
        // paths that skip this method.
        ChatCallWakeUp.getInstance().stop();
    }

    protected void onTimeout(){
        // Marks the unanswered invite failed before closing with the cancel prompt.
        ChatCallHelper.updateMsgFailState(realTimeChatSession.getInviteMsg());
        finishPrompt = UITools.getString("cancel_video_conference");
        finish();
    }

    protected void startTimeoutCheck(){
        stopTimeoutCheck();
        timeoutCheckRunnable = new Runnable() {
            @Override
            public void run() {
                onTimeout();
            }
        };
        // Posted on the UI handler with a 60 000 ms delay; stopTimeoutCheck removes it on restart
        // and in onDestroyView.
        BaseApplication.uiHandler.postDelayed(timeoutCheckRunnable, 60000L);
    }

    protected void stopTimeoutCheck(){
        if(timeoutCheckRunnable != null){
            BaseApplication.uiHandler.removeCallbacks(timeoutCheckRunnable);
            timeoutCheckRunnable = null;
        }
    }

    protected void postCancelToast(){
        finishPrompt = UITools.getString("cancel_video_conference");
    }

    @Override
    public void onEnterRoom() {

    }

    @Override
    public void onUserAtRoomMessage(UserInfo userInfo, boolean bEnter) {

    }

    @Override
    public void receiveUserAgreeMsg(UserInfo userInfo) {

    }

    @Override
    public void onUserStateChanged(UserInfo userInfo, UserInfo.State beforeState, UserInfo.State afterState) {

    }

    @Override
    public void onOutRoom(UserInfo userInfo) {

    }

    @Override
    public void onUserEnd(UserInfo userInfo) {
        // A member ending the call is counted the same as a rejection.
        onOtherReject(userInfo.getUserId());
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
    public void onSystemCallIn() {
        // An incoming system call cancels the invite, releases the session and closes the screen.
        cancel();
        finish();
    }

    protected void onOtherAgree() {
        // After release, including the cancel path, a late agreement is ignored and stops the
        // retry chain below.
        if(realTimeChatSession.isReleased() ) {
            return;
        }
        if(!realTimeChatSession.isSdkConfReady()){
            // Polls every 500 ms until the SDK conference is ready, stopping only when ready or
            // when the session is released.
            BaseApplication.uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onOtherAgree();
                }
            }, 500l);
            return;
        }
        onOtherAgreeCore();

    }

    protected void onOtherAgreeCore(){
        // Must be set before finish so onDestroyView leaves the session alive for
        // ChatVideoActivity.
        isAgree = true;
        Intent intent = new Intent(getContext(), ChatVideoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        this.startActivity(intent);
        finish();
        // Clears the transition so the switch to the video screen is instant, matching the
        // no-animation flag.
        getActivity2().overridePendingTransition(0, 0);
    }

    protected void onOtherReject(String fromId){
        // Duplicate notices from the same member, such as a broadcast plus onUserEnd, count once.
        if (!rejectUserList.contains(fromId)) {
            rejectUserList.add(fromId);
        }
        // The group list includes the caller, so the threshold is the number of other members;
        // with 4 group users, 3 distinct rejections end the call.
        if (rejectUserList.size() >= (realTimeChatSession.getGroupUsers().size() - 1)) {
            ChatCallHelper.updateMsgFailState(realTimeChatSession.getInviteMsg());
            // Only the room owner ends the room on the server; others just mark the invite failed
            // and close.
            if(realTimeChatSession.isOwner()) {
                RoomServiceApi.end(realTimeChatSession.getRoomId());
            }
            Toast.makeText(getContext(), UITools.getString("cancel_video_conference"), Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
