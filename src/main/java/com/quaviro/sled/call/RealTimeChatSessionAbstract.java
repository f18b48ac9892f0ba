/*
 * Runs one real-time call or video session: a participant list, their per-user states and
 * listeners that hear about changes. A static field holds the current session, and building a new
 * session releases the one before it. Participant data comes from init/addUsers and from room
 * service info bound by initRoomBeforeLogin, enterRoom or refreshServiceRoom. State changes start
 * or cancel timers: a 60-second calling timeout per addUsers batch, and an offline timeout that
 * moves a user to END. Listener events are always posted to BaseApplication.uiHandler, and
 * subclasses supply the SDK-specific login, audio and video work.
 */
package com.quaviro.sled.call;

import android.app.Activity;
import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;

import chat.rtc.ChatRtcApiImpl;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.call.exception.NotInRoomException;
import com.quaviro.sled.call.service.RoomServiceApi;
import com.quaviro.sled.call.service.ServiceRoomInfo;
import com.quaviro.sled.exception.CustomException;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.plugin.CopyOnWriteArrayListUtil;
import com.quaviro.sled.rx.EmptyNextAction;
import com.quaviro.sled.rx.EmptyThrowableAction;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.Util;
import com.quaviro.sled.view.ViewUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import me.touko.core.utils.MainThreadPostUtils;

import rx.extension.RxHelper;

/**
 * 实时会话（通话、视频、等）的抽象类
 */
public abstract class RealTimeChatSessionAbstract {

    /**
     * The user named as speaker by the room info; it is cleared when that user is removed, ends,
     * or when setJustLookUser gets an empty id.
     */
    protected UserInfo justLookUserInfo;

    /**
     * Each callback is delivered from a Runnable posted to BaseApplication.uiHandler, never
     * straight from the thread that saw the change.
     */
    public static interface IRealTimeChatSessionEventListener {
        void onUserStateChanged(UserInfo user, UserInfo.State beforeState, UserInfo.State nextState);
        void receiveUserAgreeMsg(UserInfo userInfo);
        void onCameraOpenChanged(UserInfo userInfo, boolean isOpen);
        void onSpeakOpenChanged(UserInfo userInfo, boolean isOpen);
        void onUserEndWhenOfflineTimeout(UserInfo userInfo);
        void onUserEnd(UserInfo userInfo);
        void onEnterRoom();
        void onUserAtRoomMessage(UserInfo userInfo, boolean isAtAll);

        void onOutRoom(UserInfo userInfo);

        void onSystemCallIn();
    }

    /**
     * 会话状态
     * 1.CALLING 未接听
     * 2.TALKING 正在通话中（已接听）
     */
    public static enum State {
        CALLING,
        TALKING
    }

    protected Activity currentActivity;
    /**
     * Copy-on-write, so loops over the list see a snapshot and removeUser can delete while it
     * iterates.
     */
    protected CopyOnWriteArrayList<UserInfo> groupUsers = new CopyOnWriteArrayList<UserInfo>();
    protected String roomId;
    protected int type;
    protected DMessageModel inviteMsg;
    protected String talkWithCompany;
    protected int talkWithType;
    protected String talkWithId;
    protected String talkWithName;
    protected List<IRealTimeChatSessionEventListener> eventListeners = new ArrayList<IRealTimeChatSessionEventListener>();
    protected boolean isReleased = false;
    protected State state = State.CALLING;
    /**
     * One Disposable for each addUsers call; release disposes them all.
     */
    protected List<Disposable> callingTimeoutSubscriptionList = new ArrayList<Disposable>();
    /**
     * Maps a user id to the observer of the latest addUsers batch that held that user; only that
     * observer may time the user out.
     */
    protected Map<String, Observer> callingTimeoutUserSubscriberMap = new ConcurrentHashMap<String, Observer>();
    /**
     * One offline timer per user id; disposed entries stay in the map until overwritten.
     */
    protected Map<String, Disposable> offlineTimeoutSubscriptionMap = new ConcurrentHashMap<>();
    protected PhoneStateListener phoneStateListener;
    public static RealTimeChatSessionAbstract currentRealTimeChatSession;

    /**
     * A new session releases the previous current one before taking its place, so at most one
     * session stays registered in currentRealTimeChatSession.
     */
    public RealTimeChatSessionAbstract() {
        if(currentRealTimeChatSession != null){
            currentRealTimeChatSession.release();
        }
        // The PhoneStateListener is built and registered on the main thread through
        // MainThreadPostUtils.
        MainThreadPostUtils.post(new Runnable() {
            @Override
            public void run() {
                phoneStateListener = new PhoneStateListener() {

                    @Override
                    public void onCallStateChanged(int state, String incomingNumber) {
                        super.onCallStateChanged(state, incomingNumber);

                        switch (state) {

                            // A system call going off-hook is passed on to listeners as
                            // onSystemCallIn; other call states are ignored.
                            case TelephonyManager.CALL_STATE_OFFHOOK:
                                onSystemCallIn();
                                break;
                        }
                    }
                };
                TelephonyManager telManager = (TelephonyManager) ChatRtcApiImpl.app.getSystemService(Context.TELEPHONY_SERVICE);
                telManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

            }
        });
        currentRealTimeChatSession = this;
    }

    /**
     * Tears the session down: it clears RTC session info, cancels every timer, unregisters the
     * phone listener, marks itself released and cancels the call notification.
     */
    public void release(){
        // Session info is cleared only when there was an invite, nobody but self and the inviter
        // is still CALLING or TALKING, and a room id exists.
        if (inviteMsg != null && !hasOtherAbleUser()) {
            if (!TextUtils.isEmpty(roomId)) {
                ChatRtcApiImpl.handleClearRtcSessionInfoOnEndCtr(inviteMsg, roomId);
            }
        }
        for(Disposable subscription : callingTimeoutSubscriptionList){
            if(!subscription.isDisposed()){
                subscription.dispose();
            }
        }
        for(Disposable subscription : offlineTimeoutSubscriptionMap.values()){
            if(!subscription.isDisposed()){
                subscription.dispose();
            }
        }
        MainThreadPostUtils.post(new Runnable() {
            @Override
            public void run() {
                if(phoneStateListener == null) {
                    return;
                }
                TelephonyManager telManager = (TelephonyManager) ChatRtcApiImpl.app.getSystemService(Context.TELEPHONY_SERVICE);
                telManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
        });
        isReleased = true;
        // The static field is cleared only when it still points here, so releasing an older
        // session never unsets a newer one.
        if(currentRealTimeChatSession == this){
            currentRealTimeChatSession = null;
        }
        ChatCallNotification.getInstance().cancel(ChatRtcApiImpl.app);
    }

    /**
     * True while some session has been built and not yet released.
     */
    public static boolean isCalling(){
        return currentRealTimeChatSession != null;
    }

    public abstract void onAttach(Context context);
    public abstract void onDetach();
    public abstract void login(String user) throws Throwable;
    public abstract void logout();

    public abstract View createVideoSurfaceView(Context context, UserInfo userInfo);
    public abstract void bindVideo(View videoSurfaceView, UserInfo userInfo);
    public abstract void unbindVideo(View videoSurfaceView, UserInfo userInfo);
    public abstract void bindSelfVideo(View videoSurfaceView);
    public void onStartVideo(View videoSurfaceView, UserInfo userInfo){}
    public void onResumeVideo(View videoSurfaceView, UserInfo userInfo){}
    public void onStopVideo(View videoSurfaceView,  UserInfo userInfo){}
    public void onDestroyVideo(View videoSurfaceView, UserInfo userInfo){}

    public abstract boolean isLoggedIn();
    public abstract boolean isSelfCameraControlEnable();
    public abstract void setSelfCameraControlEnable(boolean enable);
    public abstract boolean isCameraControlEnable(UserInfo userInfo);
    public abstract void setCameraControlEnable(UserInfo userInfo, boolean enable);
    public abstract boolean isAudioSpeakerMode();
    public abstract boolean isFrontCamera();

    /**
     * Asks the room service to create a room for the current participants, then merges the
     * returned room data into this session.
     */
    public void initRoomBeforeLogin() throws Throwable {
        ServiceRoomInfo roomInfo = serviceApiInitRoom(getGroupUsers());
        bindServiceRoom(roomInfo);
    }
    public void initRoomAfterLogin() throws Throwable {}

    public abstract void setSelfSpeakOpen(boolean isOpen);
    public abstract void setSpeakOpen(UserInfo userInfo, boolean isOpen);
    public abstract void onReceiveChangeCameraOpenCtrl(String fromId, boolean isOpen);
    /**
     * Control messages from unknown senders are dropped. For a known sender, the SDK mute state is
     * set first and listeners hear about it afterwards.
     */
    public void onReceiveChangeSpeakOpenCtrl(String fromId, final boolean isOpen){
        final UserInfo userInfo = getUserInfoByUserId(fromId);
        if(userInfo == null){
            return;
        }
        setSpeakOpen(userInfo, isOpen);
        BaseApplication.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                for(IRealTimeChatSessionEventListener l : eventListeners){
                    l.onSpeakOpenChanged(userInfo, isOpen);
                }
            }
        });
    }

    public abstract Object getVideoUserId();
    public abstract int[] getRoomOnlineUsers();

    protected abstract String getUserIdByAcId(int acId);
    public abstract void setForceMute(String userId, boolean isMuteMic);
    public abstract void switchCamera();
    public abstract void switchAudioPlayMode();
    /**
     * Both conditions must hold. A user with speakOpen true but forceMute true counts as closed.
     */
    public boolean isSpeakOpen(UserInfo userInfo){return userInfo.isSpeakOpen() && !userInfo.isForceMute();}
    public boolean isSelfSpeakOpen(){
        // Looks up the logged-in user in the participant list by id.
        UserInfo userInfo = getUserInfoByUserId(ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
        return isSpeakOpen(userInfo);
    }
    public boolean isSdkSupportCameraControlEnableChange(){return true;}

    public boolean isSdkConfReady(){return true;}
    public abstract void bindUsersRelation();
    /**
     * Fetches the room and checks that the logged-in user is among its participants. If not, it
     * throws NotInRoomException with the localized removal message. If so, it binds the room data.
     */
    public void enterRoom(String roomId) throws Throwable{
        ServiceRoomInfo roomInfo = serviceApiGetRoomInfo(roomId);
        boolean isInRoom = false;
        for(ServiceRoomInfo.ServiceRoomUserInfo roomUserInfo : roomInfo.getParticipantsList()) {
            if(ModuleApiManager.getAuthApi().getLoginInfo().getUserId().equals(roomUserInfo.getUserId())) {
                isInRoom = true;
                break;
            }
        }
        if(!isInRoom) {
            throw new NotInRoomException(UITools.getString("you_have_been_removed_from_this_conference"));
        } else {
            bindServiceRoom(roomInfo);
        }
    }

    public void sendEnd(){
        // Only the inviter (see isOwner) ends the room on the service; for other users this does
        // nothing.
        if(isOwner()){
            RoomServiceApi.end(getRoomId());
        }
    }
    public void sendReject(){

    }

    /**
     * 初始化聊天群组
     */
    protected ServiceRoomInfo serviceApiInitRoom(List<UserInfo> participants) throws Throwable {
        return RoomServiceApi.init(participants);
    }

    /**
     * 获取房间信息
     */
    protected ServiceRoomInfo serviceApiGetRoomInfo(String roomId) throws Throwable {
        return RoomServiceApi.getRoomInfo(roomId);
    }

    /**
     * Re-fetches the room by the current roomId and binds it. The work runs through
     * RxHelper.getNextFirstResult, and any error is printed and swallowed, so callers must
     * re-check the user list themselves.
     */
    public void refreshServiceRoom(){
        try {
            RxHelper.getNextFirstResult(Observable.create(new ObservableOnSubscribe<List<UserInfo>>() {
                @Override
                public void subscribe(ObservableEmitter<List<UserInfo>> e) throws Exception {
                    try {
                        ServiceRoomInfo roomInfo = RoomServiceApi.getRoomInfo(roomId);
                        bindServiceRoom(roomInfo);
                        e.onNext(groupUsers);
                        e.onComplete();
                    }catch (Throwable ex){
                        ex.printStackTrace();
                        e.onError(ex);
                    }
                }
            }));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Sets roomId and adds any participant not yet known; each addUser call also starts its own
     * 60-second calling timeout. For every participant it updates the SDK uid and the forced-mute
     * flag. Users missing from the room info are kept, and the speaker is looked up by id.
     */
    protected void bindServiceRoom(ServiceRoomInfo roomInfo) throws Throwable {
        this.roomId = roomInfo.getRoomId();
        for(ServiceRoomInfo.ServiceRoomUserInfo serviceRoomUserInfo : roomInfo.getParticipantsList()){
            UserInfo userInfo = getUserInfoByUserId(serviceRoomUserInfo.getUserId());
            if(userInfo == null) {
                userInfo = new UserInfo(serviceRoomUserInfo.getUserId(), serviceRoomUserInfo.getUserName());
                addUser(userInfo);
            }
            userInfo.setAcUserId(serviceRoomUserInfo.getUid());
            userInfo.setForceMute(serviceRoomUserInfo.isSilent());
        }
        this.justLookUserInfo = getUserInfoByUserId(roomInfo.getSpeakerUserId());
    }

    public void sortUsers(Comparator comparator){
        CopyOnWriteArrayListUtil.sort(groupUsers, comparator);
    }

    /**
     * Moves the logged-in user to the front; any two other users compare as equal.
     */
    public void sortUsers(){
        CopyOnWriteArrayListUtil.sort(groupUsers, new Comparator<UserInfo>(){
            @Override
            public int compare(UserInfo o1, UserInfo o2) {
                return compare(o1, o2, new Method.Func1<UserInfo, Boolean>() {
                    @Override
                    public Boolean invoke(UserInfo userInfo) {
                        return userInfo.getUserId().equals(ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
                    }
                });
            }

            // Returns -1 when only o1 matches, 1 when only o2 matches, and 0 when both or neither
            // match. For example, (me, A) gives -1 and (A, B) gives 0.
            protected int compare(UserInfo o1, UserInfo o2, Method.Func1<UserInfo, Boolean> compareFunc){
                if(compareFunc.invoke(o1) && !compareFunc.invoke(o2)){
                    return -1;
                }
                if(compareFunc.invoke(o2) && !compareFunc.invoke(o1)){
                    return 1;
                }
                return 0;
            }
        });
    }

    /**
     * Stores the peer fields, then adds the users; addUsers is what starts their calling timeout.
     */
    public void init(int type, String company, int chatType, String talkWithId, String talkWithName, List<UserInfo> users){
        this.talkWithCompany = company;
        this.talkWithType = chatType;
        this.talkWithId = talkWithId;
        this.talkWithName = talkWithName;
        setType(type);
        addUsers(users);
    }

    /**
     * Users without an SDK uid are skipped. The argument goes through Util.getInteger and is
     * compared with equals against getAcUserIdWithInt, and the first match wins.
     */
    public UserInfo getUserInfoByAcUserId(Object acUserId){
        for(UserInfo userInfo : groupUsers){
            if(userInfo.getAcUserId() != null){
                if(Util.getInteger(acUserId).equals(userInfo.getAcUserIdWithInt())){
                    return userInfo;
                }
            }
        }
        return null;
    }

    /**
     * Linear search by id that returns the first match, or null when the id is absent.
     */
    public UserInfo getUserInfoByUserId(String userId){
        for(UserInfo userInfo : groupUsers){
            if(userInfo.getUserId().equals(userId)){
                return userInfo;
            }
        }
        return null;
    }

    public void addUser(UserInfo user){
        List<UserInfo> users = new ArrayList<UserInfo>();
        users.add(user);
        addUsers(users);
    }

    /**
     * New ids are appended. A known id only has its state copied through changeUserState, so
     * listeners hear of it only if the state differs.
     */
    public void addUsers(final List<UserInfo> users){
        for(UserInfo user : users){
            UserInfo oldUser = getUserInfoByUserId(user.getUserId());
            if(oldUser == null){
                groupUsers.add(user);
            } else {
                changeUserState(user.getUserId(), user.getState());
            }
        }
        bindUsersRelation();
        // Observable.timer calls onSubscribe synchronously during subscribe, so the Disposable is
        // already set when it is added to the list below.
        AtomicReference<Disposable> timeoutSubscription = new AtomicReference<Disposable>();
        Observer<Long> handleSubscriber;
        // Users still calling after one minute are marked as timed out
        Observable.timer(60 * 1000, TimeUnit.MILLISECONDS).subscribe(handleSubscriber = new Observer<Long>() {
            @Override
            public void onSubscribe(Disposable d) {
                timeoutSubscription.set(d);
            }

            @Override
            public void onNext(Long aLong) {
                for(UserInfo tmpUser : users){
                    UserInfo user = getUserInfoByUserId(tmpUser.getUserId());
                    if(user == null){
                        user = tmpUser;
                    }
                    Observer subscriber = callingTimeoutUserSubscriberMap.get(user.getUserId());
                    // Only the newest batch owns a user. Example: user X is added at 0 s (observer
                    // O1) and again at 30 s (O2). At 60 s O1 fires, sees O2 in the map and skips
                    // X. At 90 s O2 fires and marks X TIMED_OUT if X is still CALLING.
                    if(subscriber != null && subscriber == this){
                        if(user.getState() == UserInfo.State.CALLING) {
                            changeUserState(user.getUserId(), UserInfo.State.TIMED_OUT);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
        callingTimeoutSubscriptionList.add(timeoutSubscription.get());
        // Registering overwrites any earlier observer for the same id; this is what makes the
        // newest batch the owner.
        for(UserInfo user : users){
            callingTimeoutUserSubscriberMap.put(user.getUserId(), handleSubscriber);
        }
    }

    /**
     * The inviter can never be removed, and null is returned for that id. All entries with the id
     * are removed, and online ones first have speech and camera turned off in the SDK. The last
     * removed entry is returned, or null if none matched.
     */
    public UserInfo removeUser(String userId){
        if(inviteMsg != null && inviteMsg.getFromId().equals(userId)){
            return null;
        }
        UserInfo user = null;
        for (UserInfo userInfo : groupUsers) {
            if(userInfo.getUserId().equals(userId)) {
                user =userInfo;
                groupUsers.remove(userInfo);
                if(userInfo.isOnline()) {
                    setSpeakOpen(userInfo, false);
                    setCameraControlEnable(userInfo, false);
                }
            }
        }
        if(justLookUserInfo != null && justLookUserInfo.getUserId().equals(userId)){
            setJustLookUser(null);
        }
        return user;
    }

    /**
     * Listeners hear onOutRoom only when a user was actually removed, so an unknown id or the
     * inviter gives no event.
     */
    public void onOutRoom(String userId){
        UserInfo removedUser = removeUser(userId);
        if(removedUser != null){
            final UserInfo userInfo = removedUser;
            BaseApplication.uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    for(IRealTimeChatSessionEventListener l : eventListeners){
                        l.onOutRoom(userInfo);
                    }
                }
            });
        }
    }

    /**
     * Compares the invite sender with the logged-in user, so inviteMsg must already be set.
     */
    public boolean isOwner(){
        return inviteMsg.getFromId().equals(ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
    }

    public void checkIsReleased() throws CustomException {
        if(isReleased()){
            throw new CustomException("can not user when released!");
        }
    }

    /**
     * Unknown users and unchanged states return early, so listeners see only real transitions. The
     * list is re-sorted after each change.
     */
    public void changeUserState(String userId, final UserInfo.State state){
        final UserInfo userInfo = getUserInfoByUserId(userId);
        if(userInfo == null){
            return;
        }
        if(userInfo.getState() == state){
            return;
        }
        final UserInfo.State beforeState = userInfo.getState();
        userInfo.setState(state);
        sortUsers();
        if(justLookUserInfo != null && justLookUserInfo.getUserId().equals(userId)) {
            // When the speaker ends, the local speaker is cleared. The owner also clears it on the
            // service, on the io scheduler with empty result handlers.
            if(state == UserInfo.State.END) {
                setJustLookUser(null);
                if(isOwner()) {
                    RoomServiceApi.setJustLookUser(roomId, null).subscribeOn(Schedulers.io())
                            .subscribe(new EmptyNextAction(), new EmptyThrowableAction());

                }
            }
        }
        // Entering OFFLINE starts the offline countdown, and any other state cancels it; a user
        // who comes back before it fires never reaches END this way.
        if(state == UserInfo.State.OFFLINE){
            addOfflineTimeoutObservable(userId);
        } else {
            removeOfflineTimeoutObservable(userId);
        }
        BaseApplication.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                for(IRealTimeChatSessionEventListener eventListener : eventListeners){
                    eventListener.onUserStateChanged(userInfo, beforeState, state);
                }
            }
        });
    }

    /**
     * Seconds an OFFLINE user is given before being moved to END; subclasses may override it.
     */
    protected int getOfflineTimeoutSeconds(){
        return 10;
    }

    protected void addOfflineTimeoutObservable(final String userId){
        // Any earlier timer for the user is cancelled first, so only one countdown per user is
        // ever live.
        removeOfflineTimeoutObservable(userId);
        Disposable subscription = Observable.timer(getOfflineTimeoutSeconds(), TimeUnit.SECONDS).subscribe(new Consumer<Long>(){

            @Override
            public void accept(Long aLong) throws Exception {
                // A user removed meanwhile is ignored. Otherwise the user goes to END, which also
                // disposes this timer's map entry. onUserEndWhenOfflineTimeout is posted after the
                // onUserStateChanged post, so listeners get them in that order.
                final UserInfo userInfo = getUserInfoByUserId(userId);
                if(userInfo == null){
                    return;
                }
                changeUserState(userId, UserInfo.State.END);
                BaseApplication.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for(IRealTimeChatSessionEventListener l : eventListeners){
                            l.onUserEndWhenOfflineTimeout(userInfo);
                        }
                    }
                });
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        });
        offlineTimeoutSubscriptionMap.put(userId, subscription);
    }

    /**
     * Disposes the timer but leaves the map entry; release and addOfflineTimeoutObservable both
     * cope with disposed entries.
     */
    protected void removeOfflineTimeoutObservable(String userId){
        Disposable subscription = offlineTimeoutSubscriptionMap.get(userId);
        if(subscription != null && !subscription.isDisposed()){
            subscription.dispose();
        }
    }

    /**
     * True if any user other than self is CALLING or TALKING. For example, [self TALKING, A END]
     * gives false, and [self, A CALLING] gives true.
     */
    public boolean hasAbleUser(){
        boolean hasCallingOrTalkingUser = false;
        for(UserInfo userInfo : groupUsers){
            if(userInfo.getUserId().equals(ModuleApiManager.getAuthApi().getLoginInfo().getUserId())){
                continue;
            }
            if(userInfo.getState() == UserInfo.State.CALLING || userInfo.getState() == UserInfo.State.TALKING){
                hasCallingOrTalkingUser = true;
                break;
            }
        }
        return hasCallingOrTalkingUser;
    }

    /**
     * Same as hasAbleUser, but the inviter is skipped too, so inviteMsg must be set. For example,
     * [self, inviter TALKING, B END] gives false.
     */
    public boolean hasOtherAbleUser(){
        boolean hasCallingOrTalkingUser = false;
        for(UserInfo userInfo : groupUsers){
            if(userInfo.getUserId().equals(ModuleApiManager.getAuthApi().getLoginInfo().getUserId()) ||
                    userInfo.getUserId().equals(inviteMsg.getFromId())){
                continue;
            }
            if(userInfo.getState() == UserInfo.State.CALLING || userInfo.getState() == UserInfo.State.TALKING){
                hasCallingOrTalkingUser = true;
                break;
            }
        }
        return hasCallingOrTalkingUser;
    }

    /**
     * For an unknown sender the room is refreshed once and the lookup retried; if the sender is
     * still unknown, the message is ignored. Otherwise the sender becomes TALKING and listeners
     * get the agree event. Any throwable is printed, not rethrown.
     */
    public void receiveUserAgreeMsg(String fromId, Integer acUserId){
        try{
            UserInfo userInfo = getUserInfoByUserId(fromId);
            if(userInfo == null){
                refreshServiceRoom();
                userInfo = getUserInfoByUserId(fromId);
            }
            if(userInfo == null){
                return;
            }
            changeUserState(fromId, UserInfo.State.TALKING);
            final UserInfo finalUserInfo = userInfo;
            BaseApplication.uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    for(IRealTimeChatSessionEventListener eventListener : eventListeners){
                        eventListener.receiveUserAgreeMsg(finalUserInfo);
                    }
                }
            });
        }catch (Throwable e){
            e.printStackTrace();
        }
    }


    public void setAcUserId(UserInfo userInfo, Integer acId){
        userInfo.setAcUserId(acId);
    }

    /**
     * An empty id clears the speaker; an id not in the list leaves the current speaker unchanged.
     */
    public void setJustLookUser(String userId){
        if(TextUtils.isEmpty(userId)){
            justLookUserInfo = null;
        } else {
            UserInfo userInfo = getUserInfoByUserId(userId);
            if(userInfo != null) {
                justLookUserInfo = userInfo;
            }
        }
    }

    /**
     * After moving the user to END, all listeners get onUserAtRoomMessage(user, false) before any
     * listener gets onUserEnd.
     */
    public void onUserEnd(String userId){
        final UserInfo userInfo = getUserInfoByUserId(userId);
        if(userInfo == null){
            return;
        }
        changeUserState(userId, UserInfo.State.END);
        BaseApplication.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                for(IRealTimeChatSessionEventListener l : eventListeners){
                    l.onUserAtRoomMessage(userInfo, false);
                }
                for(IRealTimeChatSessionEventListener l : eventListeners){
                    l.onUserEnd(userInfo);
                }
            }
        });
    }

    /**
     * Unknown ids are dropped. For a known user, SDK camera control is set first and then
     * listeners are notified.
     */
    public void onCameraOpenChanged(String userId, final boolean isOpen){
        final UserInfo userInfo = getUserInfoByUserId(userId);
        if(userInfo == null){
            return;
        }
        setCameraControlEnable(userInfo, isOpen);
        BaseApplication.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                for(IRealTimeChatSessionEventListener l : eventListeners){
                    l.onCameraOpenChanged(userInfo, isOpen);
                }
            }
        });
    }

    /**
     * Called from the phone listener when a system call goes off-hook.
     */
    protected void onSystemCallIn(){
        BaseApplication.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                for(IRealTimeChatSessionEventListener l : eventListeners){
                    l.onSystemCallIn();
                }
            }
        });
    }

    /**
     * Marks self TALKING again, which also cancels the offline countdown, then notifies listeners
     * with onEnterRoom.
     */
    protected void onRecoverNetwork() {
        changeUserState(ModuleApiManager.getAuthApi().getLoginInfo().getUserId(), UserInfo.State.TALKING);
        BaseApplication.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IRealTimeChatSessionEventListener l : eventListeners) {
                    l.onEnterRoom();
                }
            }
        });
    }

    /**
     * Marks self OFFLINE, which starts the offline countdown. Unless onRecoverNetwork runs within
     * getOfflineTimeoutSeconds (10 s by default), self moves to END.
     */
    protected void onLossNetwork() {
        changeUserState(ModuleApiManager.getAuthApi().getLoginInfo().getUserId(), UserInfo.State.OFFLINE);
    }

    /**
     * True once a non-empty room id has been set by bindServiceRoom or setRoomId.
     */
    public boolean isInRoom(){
        return !TextUtils.isEmpty(roomId);
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public DMessageModel getInviteMsg() {
        return inviteMsg;
    }

    /**
     * The inviter, if already listed, is set to TALKING directly. This does not go through
     * changeUserState, so there is no listener event, no re-sort and no timer change. inviteMsg
     * must not be null.
     */
    public void setInviteMsg(DMessageModel inviteMsg) {
        this.inviteMsg = inviteMsg;
        UserInfo userInfo = getUserInfoByUserId(inviteMsg.getFromId());
        if(userInfo != null){
            userInfo.setState(UserInfo.State.TALKING);
        }
    }

    public String getTalkWithCompany() {
        return talkWithCompany;
    }

    public void setTalkWithCompany(String talkWithCompany) {
        this.talkWithCompany = talkWithCompany;
    }

    public int getTalkWithType() {
        return talkWithType;
    }

    public void setTalkWithType(int talkWithType) {
        this.talkWithType = talkWithType;
    }

    public String getTalkWithId() {
        return talkWithId;
    }

    public void setTalkWithId(String talkWithId) {
        this.talkWithId = talkWithId;
    }

    public String getTalkWithName() {
        return talkWithName;
    }

    public void setTalkWithName(String talkWithName) {
        this.talkWithName = talkWithName;
    }

    /**
     * Returns the live list rather than a copy; callers that change it change the session.
     */
    public List<UserInfo> getGroupUsers() {
        return groupUsers;
    }

    public void addEventListener(IRealTimeChatSessionEventListener l){
        this.eventListeners.add(l);
    }

    public void removeEventListener(IRealTimeChatSessionEventListener l){
        this.eventListeners.remove(l);
    }

    public boolean isReleased() {
        return isReleased;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public UserInfo getJustLookUserInfo() {
        return justLookUserInfo;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    /**
     * Applies both Z-order flags to every SurfaceView found inside the given view.
     */
    public void setVideoViewZOrder(View videoView, boolean onTop){
        for(SurfaceView surfaceView : ViewUtil.findViewsByType(videoView, SurfaceView.class)){
            surfaceView.setZOrderOnTop(onTop);
            surfaceView.setZOrderMediaOverlay(onTop);
        }
    }
}
