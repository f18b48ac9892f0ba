/*
 * Drives the video-call screen for the session held in
 * RealTimeChatSessionAbstract.currentRealTimeChatSession, which it picks up when constructed and
 * registers itself with as an event listener once its view exists. It keeps one VideoItem per
 * user. resetLayout puts one item full screen and the rest into a strip of small tiles, and it is
 * rerun whenever users join or leave or the chosen large item changes. Fragment lifecycle calls
 * are passed on to the session for every video view, and a floating-window service is started on
 * stop and stopped on resume. A timer shows the call duration and saves it to the invite message.
 * finish records the result, ends and releases the session, and then closes the screen.
 */
package com.quaviro.sled.call.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import b.com.linkstub.R;

import chat.rtc.ChatRtcApiImpl;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.animate.AnimationUtil;
import com.quaviro.sled.call.ChatCallContract;
import com.quaviro.sled.call.ChatCallHelper;
import com.quaviro.sled.call.RealTimeChatSessionAbstract;
import com.quaviro.sled.call.TimerText;
import com.quaviro.sled.call.UserInfo;
import com.quaviro.sled.call.service.RoomServiceApi;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.rx.EmptyNextAction;
import com.quaviro.sled.rx.EmptyThrowableAction;
import com.quaviro.sled.tcp.link.LinkMessageClient;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;
import com.quaviro.sled.view.CheckedImageView;
import com.quaviro.sled.view.PluginCommonDialog2;
import com.quaviro.sled.view.PluginLoadingDialog;
import com.google.gson.JsonObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ChatVideoFragment extends CMBaseFragment
        implements RealTimeChatSessionAbstract.IRealTimeChatSessionEventListener {

    /**
     * Read without a null check by nearly every lifecycle and click method, so the static current
     * session must already be set when the fragment is created.
     */
    protected RealTimeChatSessionAbstract realTimeChatSession;

    protected View floatVideoView;
    protected TextView largeNameView;
    protected TextView largeMuteView;
    protected TextView timeView;
    protected TextView exitView;

    protected ViewGroup largeLayout;
    protected ViewGroup smallLayout;
    protected View operateLayout;

    protected View changeMuteView;
    protected CheckedImageView changeMuteImageView;
    protected TextView changeMuteTextView;

    protected View changeSpeakView;
    protected CheckedImageView changeSpeakImageView;
    protected TextView changeSpeakTextView;

    protected View changeDisplayView;
    protected CheckedImageView changeDisplayImageView;
    protected TextView changeDisplayTextView;

    protected View changeCameraView;
    protected CheckedImageView changeCameraImageView;
    protected TextView changeCameraTextView;

    protected ViewGroup bodyLayout;

    /**
     * Delay in milliseconds between runs of the self-rescheduling UI runnable posted in
     * onViewCreated.
     */
    private final int UPDATEVIDEOBITDELAYMILLIS = 200;

    protected DisposableObserver<String> timerSubscription;

    /**
     * Latest elapsed value from the timer. It is set inside the map step, before the switch to the
     * main thread, and finish reads it to record the call result.
     */
    protected long playDuration;

    /**
     * Holds at most one item per user id, because addOtherVideoItem skips ids that are already
     * present. The self item is added first, in initViews, and list order sets the order of the
     * small tiles.
     */
    protected List<VideoItem> videoItemList = new ArrayList<>();

    /**
     * The item shown full screen. It stays null until resetLayout chooses one, and removeVideoItem
     * clears it when that user's item is removed so the next layout picks again.
     */
    protected VideoItem largeVideoItem;

    /**
     * Flipped by each tap on the large item to show or hide the operation bar.
     */
    protected boolean isShowOperateLayout = false;

    protected BroadcastReceiver headsetPlugChangedReceiver;
    protected BroadcastReceiver changeCameraOpenBroadcastReceiver;

    /**
     * Text toasted by finish. onUserEnd and onUserEndWhenOfflineTimeout replace it before they
     * call finish, so the toast gives the reason the call ended.
     */
    protected String finishPrompt = UITools.getString("call_end");

    public ChatVideoFragment() {
        setRealTimeChatSession(RealTimeChatSessionAbstract.currentRealTimeChatSession);
    }

    public void setRealTimeChatSession(RealTimeChatSessionAbstract realTimeChatSession) {
        this.realTimeChatSession = realTimeChatSession;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registers the hosting activity with the RTC API before the session gets its own
        // onAttach; onDetach undoes both in the same order.
        ChatRtcApiImpl.attachCallSessionActivity(getActivity2());
        realTimeChatSession.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ChatRtcApiImpl.detachCallSessionActivity(getActivity2());
        realTimeChatSession.onDetach();
    }

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's layout attributes from the XML are not
        // resolved against a container.
        return inflater.inflate(R.layout.chat_video_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Depends on initViews having already assigned the layouts and added the self item,
        // because resetLayout below uses both.
        realTimeChatSession.addEventListener(this);

        // Only users already in TALKING state get an item here; later joiners arrive through
        // onUserAtRoomMessage or receiveUserAgreeMsg.
        for (UserInfo userInfo : realTimeChatSession.getGroupUsers()) {
            if (userInfo.getState() == UserInfo.State.TALKING)
                addOtherVideoItem(userInfo);
        }

        resetLayout();

        BaseApplication.uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity2() == null || getActivity2().isFinishing()) return;
                BaseApplication.uiHandler.postDelayed(this, UPDATEVIDEOBITDELAYMILLIS);
            }
        }, UPDATEVIDEOBITDELAYMILLIS);

        initTimer();

        registChangeCameraOpenReceiver();

        registHeadsetPlugChangedReceiver();

        // Marks the invite message as read and sets its preview text to the bracketed
        // video-meeting label.
        ChatCallHelper.updateMsgReaded(realTimeChatSession.getInviteMsg());
        ChatCallHelper.updateMsgBrief(realTimeChatSession.getInviteMsg(), "[" + UITools.getString("video_meeting") + "]");

        // Broadcasts the user's own current camera state when the screen opens. The user info
        // returned for the login id is dereferenced directly, so the session must already know the
        // local user.
        sendCameraEnableMsg(realTimeChatSession.getUserInfoByUserId(ModuleApiManager.getAuthApi().getLoginInfo().getUserId()).isCameraOpen());
    }

    @Override
    public void onStart() {
        super.onStart();

        // The session gets each video view together with its user so it can start that user's
        // stream on the matching surface.
        for (VideoItem item : videoItemList)
            realTimeChatSession.onStartVideo(item.getVideoView(), item.getUserInfo());
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();

        for (VideoItem item : videoItemList)
            realTimeChatSession.onResumeVideo(item.getVideoView(), item.getUserInfo());

        // Any floating window left over from onStop is removed now that the full screen is visible
        // again.
        stopFloatVideoService();

        if (realTimeChatSession.isReleased()) {
            //会话已经销毁, 必须手动关闭Fragment
            finish();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops session callbacks from reaching views that are being destroyed.
        realTimeChatSession.removeEventListener(this);

        unregistChangeCameraOpenReceiver();
        unregistHeadsetPlugChangedReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops the duration timer so it no longer writes to the invite message after the fragment
        // is gone.
        if (timerSubscription != null && !timerSubscription.isDisposed()) {
            timerSubscription.dispose();
        }

        for (VideoItem item : videoItemList)
            realTimeChatSession.onDestroyVideo(item.getVideoView(), item.getUserInfo());
    }

    @Override
    protected void finish() {
        // Order matters here: the floating service stops, the finish message is sent, and the
        // result is saved with the duration and the text shown in timeView, which must already be
        // bound. Then comes the toast and receiver cleanup. Only after that is the session ended
        // and released, and the fragment closed.
        stopFloatVideoService();

        ChatCallHelper.sendFinishMsg(realTimeChatSession);

        ChatCallHelper.updateMsgSuccessState(realTimeChatSession.getInviteMsg(), playDuration, timeView.getText().toString());

        BaseApplication.Instance.postToast(finishPrompt, Toast.LENGTH_LONG);

        unregistChangeCameraOpenReceiver();
        unregistHeadsetPlugChangedReceiver();

        if (realTimeChatSession != null) {
            realTimeChatSession.sendEnd();
            realTimeChatSession.release();
        }

        super.finish();
    }

    /**
     * 注册摄像头打开状态改变广播接收器
     */
    protected void registChangeCameraOpenReceiver() {
        // Unregisters first, so calling this twice does not leave an earlier receiver registered.
        unregistChangeCameraOpenReceiver();
        changeCameraOpenBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing isOpen extra is read as false, which marks that user's camera as
                // closed.
                String userId = intent.getStringExtra("userId");
                boolean isOpen = intent.getBooleanExtra("isOpen", false);

                setCameraOpen(userId, isOpen);
            }
        };

        IntentFilter intentFilter = new IntentFilter(ChatCallContract.ACTION_CHAT_CHANGE_CAMERA_OPEN);
        // Uses the in-process broadcast manager of the application context, so only broadcasts
        // sent inside the app with this action reach the receiver.
        LocalBroadcastManager.getInstance(getContext().getApplicationContext())
                .registerReceiver(changeCameraOpenBroadcastReceiver, intentFilter);
    }

    /**
     * 反注册摄像头打开状态改变广播接收器
     */
    protected void unregistChangeCameraOpenReceiver() {
        if (changeCameraOpenBroadcastReceiver != null) {
            // Must use the same application-context manager it was registered with. Clearing the
            // field makes later calls do nothing, since both finish and onDestroyView call this.
            LocalBroadcastManager.getInstance(getContext().getApplicationContext())
                    .unregisterReceiver(changeCameraOpenBroadcastReceiver);
            changeCameraOpenBroadcastReceiver = null;
        }
    }

    /**
     * 注册耳机插拔广播接收器
     */
    protected void registHeadsetPlugChangedReceiver() {
        unregistHeadsetPlugChangedReceiver();
        headsetPlugChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.hasExtra("state"))
                    return;
            }
        };
        // Registered with the fragment's context directly, because headset plug events are system
        // broadcasts that the in-process manager does not deliver.
        getContext().registerReceiver(headsetPlugChangedReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    }

    /**
     * 反注册耳机插拔广播接收器
     */
    protected void unregistHeadsetPlugChangedReceiver() {
        if (headsetPlugChangedReceiver != null) {
            // Clearing the field lets finish and onDestroyView both call this without
            // unregistering twice.
            getContext().unregisterReceiver(headsetPlugChangedReceiver);
            headsetPlugChangedReceiver = null;
        }
    }

    @Override
    protected void initViews() {
        super.initViews();

        floatVideoView = findViewById(R.id.float_video_view);

        largeNameView = (TextView) findViewById(R.id.large_name_view);
        largeMuteView = (TextView) findViewById(R.id.large_mute_view);
        largeMuteView.setText(UITools.getString("muted"));
        timeView = (TextView) findViewById(R.id.time_view);
        exitView = (TextView) findViewById(R.id.exit_view);
        exitView.setText(UITools.getString("exit_meeting"));

        largeLayout = (ViewGroup) findViewById(R.id.large_layout);
        smallLayout = (ViewGroup) findViewById(R.id.small_layout);

        operateLayout = findViewById(R.id.operate_layout);
        changeMuteView = findViewById(R.id.change_mute_view);
        changeMuteImageView = (CheckedImageView) findViewById(R.id.change_mute_image_view);
        changeMuteTextView = (TextView) findViewById(R.id.change_mute_text_view);
        changeMuteTextView.setText(UITools.getString("mic"));
        changeSpeakView = findViewById(R.id.change_speak_view);
        changeSpeakImageView = (CheckedImageView) findViewById(R.id.change_speak_image_view);
        changeSpeakTextView = (TextView) findViewById(R.id.change_speak_text_view);
        changeSpeakTextView.setText(UITools.getString("speaker"));
        changeDisplayView = findViewById(R.id.change_display_view);
        changeDisplayImageView = (CheckedImageView) findViewById(R.id.change_display_image_view);
        changeDisplayTextView = (TextView) findViewById(R.id.change_display_text_view);
        changeDisplayTextView.setText(UITools.getString("camera"));
        changeCameraView = findViewById(R.id.change_camera_view);
        changeCameraImageView = (CheckedImageView) findViewById(R.id.change_camera_image_view);
        changeCameraTextView = (TextView) findViewById(R.id.change_camera_text_view);
        changeCameraTextView.setText(UITools.getString("switch_camera"));

        bodyLayout = (ViewGroup) findViewById(R.id.body_layout);

        // Adds the self item only to the list; it is placed into a layout by the next resetLayout.
        addSelfVideoItem();

        // The camera on/off button appears only when the session reports that the SDK can change
        // camera enablement.
        changeDisplayView.setVisibility(realTimeChatSession.isSdkSupportCameraControlEnableChange() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void initListeners() {
        super.initListeners();

        floatVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the whole task to the background instead of closing, which leads to onStop
                // and so to the floating-window service.
                getActivity2().moveTaskToBack(true);
            }
        });

        exitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the same confirmation dialog as the back key, in
                // onBackPressedIntercept.
                onBackPressed();
            }
        });

        // Syncs the mic button with the session's speak state before any click.
        setMuteViewState();
        changeMuteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMuteViewClick();
            }
        });

        //500毫秒后按实际模式刷新界面，防止音频切换按钮被频繁点击导致状态错乱
        final Runnable setViewStateRunnable = new Runnable() {
            @Override
            public void run() {
                // Re-reads the session's real audio mode and redraws the speaker button from it.
                setAudioSpeakerModeViews(realTimeChatSession.isAudioSpeakerMode());
            }
        };
        // Run once right away so the button starts out matching the session.
        setViewStateRunnable.run();
        changeSpeakView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Redraws the button for the opposite of the current mode before the switch.
                // Checked means earpiece, so when the earpiece is active, isChecked() is true and
                // the button changes to speaker. The delayed runnable then corrects it from the
                // real mode, and removeCallbacks makes sure repeated taps leave only one pending
                // correction.
                setAudioSpeakerModeViews(changeSpeakImageView.isChecked());
                realTimeChatSession.switchAudioPlayMode();
                v.removeCallbacks(setViewStateRunnable);
                v.postDelayed(setViewStateRunnable, 500);
            }
        });

        // Inverted flag: a checked image means the camera is disabled.
        changeDisplayImageView.setChecked(!realTimeChatSession.isSelfCameraControlEnable());
        changeDisplayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //发送当前用户切换了摄像头状态
                if (realTimeChatSession.isSelfCameraControlEnable()) {
                    // Turning the camera off updates the session, the button, the peers (by
                    // message), the user's own tile, and the room service, in that order.
                    realTimeChatSession.setSelfCameraControlEnable(false);
                    changeDisplayImageView.setChecked(true);
                    changeDisplayTextView.setText(UITools.getString("camera_close"));

                    sendCameraEnableMsg(false);

                    setCameraOpen(ModuleApiManager.getAuthApi().getLoginInfo().getUserId(), false);

                    // Fire-and-forget call on the io scheduler; its value and any error go to the
                    // empty actions and the UI does not wait for them.
                    RoomServiceApi.setCameraOpen(
                                    realTimeChatSession.getRoomId(), ModuleApiManager.getAuthApi().getLoginInfo().getUserId(), false)
                            .subscribeOn(Schedulers.io())
                            .subscribe(new EmptyNextAction(), new EmptyThrowableAction());
                } else {
                    realTimeChatSession.setSelfCameraControlEnable(true);
                    changeDisplayImageView.setChecked(false);
                    changeDisplayTextView.setText(UITools.getString("camera"));

                    sendCameraEnableMsg(true);

                    setCameraOpen(ModuleApiManager.getAuthApi().getLoginInfo().getUserId(), true);

                    RoomServiceApi.setCameraOpen(
                                    realTimeChatSession.getRoomId(), ModuleApiManager.getAuthApi().getLoginInfo().getUserId(), true)
                            .subscribeOn(Schedulers.io())
                            .subscribe(new EmptyNextAction(), new EmptyThrowableAction());
                }
            }
        });

        changeCameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After switching, the image is checked when the rear camera is active.
                realTimeChatSession.switchCamera();
                changeCameraImageView.setChecked(!realTimeChatSession.isFrontCamera());
            }
        });
    }

    /**
     * 设置扬声器界面状态
     *
     * @param isSpeakerMode 音频播放模式
     */
    protected void setAudioSpeakerModeViews(boolean isSpeakerMode) {
        // Checked means the earpiece is active, so speaker mode clears the check.
        if (isSpeakerMode) {
            changeSpeakImageView.setChecked(false);
            changeSpeakTextView.setText(UITools.getString("speaker"));
        } else {
            changeSpeakImageView.setChecked(true);
            changeSpeakTextView.setText(UITools.getString("receiver"));
        }
    }

    /**
     * 初始化计时器
     */
    protected void initTimer() {
        // Disposes any earlier timer so only one subscription writes to timeView and the invite
        // message.
        if (timerSubscription != null && !timerSubscription.isDisposed()) {
            timerSubscription.dispose();
        }

        // Starts from the duration already stored on the invite message, so a rebuilt screen keeps
        // counting from the saved value.
        TimerText.createTimerObservable(ChatCallHelper.getPlayDuration(realTimeChatSession.getInviteMsg()))
                .map(new Function<Pair<Long, String>, String>() {
                    @Override
                    public String apply(Pair<Long, String> pair) throws Exception {
                        Long time = pair.first;
                        String timeString = pair.second;

                        playDuration = time;

                        // Saves only when the value is a multiple of 5. For example, 10 and 15 are
                        // stored and 11 to 14 are not, so a crash loses at most the last four
                        // steps.
                        if (playDuration % 5 == 0) {//5秒保存一次记录
                            ChatCallHelper.updateMsgPlayDuration(realTimeChatSession.getInviteMsg(), playDuration, timeString);
                        }

                        return timeString;
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(timerSubscription = new DisposableObserver<String>() {

                    @Override
                    public void onNext(String nextTime) {
                        // Runs on the main thread because of observeOn, so touching the view here
                        // is allowed.
                        timeView.setText(nextTime);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 是否拦截按下返回键的事件
     */
    @Override
    public boolean onBackPressedIntercept() {
        // Always returns true, so the back key never closes the screen directly. Only the positive
        // button of this dialog reaches finish, and any other button just dismisses it.
        new PluginCommonDialog2.Builder(getActivity2())
                .setMessage(UITools.getString("are_you_sure_to_end_this"))
                .setPositiveButton(UITools.getString("ok"))
                .setNegativeButton(UITools.getString("cancel"))
                .setOnClickListener(new PluginCommonDialog2.OnButtonItemClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, View view, int index) {
                        dialogInterface.dismiss();

                        if (index == DialogInterface.BUTTON_POSITIVE)
                            finish();
                    }
                })
                .create().show();

        return true;
    }

    /**
     * 重新显示布局
     */
    protected void resetLayout() {
        // Video views are unbound before their layouts are moved and bound again at the end, so no
        // surface stays attached while its parent changes.
        for (VideoItem item : videoItemList)
            item.unbindVideoView();

        largeLayout.removeAllViews();
        smallLayout.removeAllViews();

        // Picks the large item in this order: the current one, the session's just-look user, the
        // other party, and finally the user's own item. For example, a callee whose just-look user
        // is null gets the inviter's item.
        if (largeVideoItem == null && realTimeChatSession.getJustLookUserInfo() != null) {
            largeVideoItem = findVideoItemById(realTimeChatSession.getJustLookUserInfo().getUserId());
        }

        if (largeVideoItem == null) { //默认只看对方，如果主叫方是自己，占位大屏幕展示的对方
            // If the local user sent the invite, the first item that is not their own becomes
            // large; otherwise the inviter's item does.
            if (realTimeChatSession.getInviteMsg().getFromId().equals(ModuleApiManager.getAuthApi().getLoginInfo().getUserId())) {
                for (VideoItem item : videoItemList) {
                    if (!item.getUserInfo().getUserId().equals(ModuleApiManager.getAuthApi().getLoginInfo().getUserId())) {
                        largeVideoItem = item;
                        break;
                    }
                }
            } else {
                for (VideoItem item : videoItemList) {
                    if (item.getUserInfo().getUserId().equals(realTimeChatSession.getInviteMsg().getFromId())) {
                        largeVideoItem = item;
                        break;
                    }
                }
            }
        }

        // Falls back to the user's own item, so the large item is non-null whenever the self item
        // exists.
        if (largeVideoItem == null) {
            largeVideoItem = findVideoItemById(ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
        }

        for (VideoItem item : videoItemList) {
            if (item == largeVideoItem) {
                // The large item fills its container and is told not to draw on top. Its own name
                // label is hidden, and the name is copied to the shared large name view.
                largeLayout.addView(item.getItemLayout(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                realTimeChatSession.setVideoViewZOrder(item.getVideoView(), false);
                item.getNameView().setVisibility(View.INVISIBLE);
                largeNameView.setText(item.getNameView().getText());
            } else {
                addItemViewIntoSmallLayout(item);
            }

            // Called for every item; each call also recomputes the large-screen mute banner from
            // the chosen large item.
            refreshVideoItemView(item);
        }

        for (VideoItem item : videoItemList)
            item.bindVideoView();
    }

    /**
     * 添加视频项到小视频显示区域
     */
    protected void addItemViewIntoSmallLayout(VideoItem item) {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity2().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Each small tile is 90 by 120 dp with an 8 dp margin on every side, so neighboring tiles
        // end up 16 dp apart.
        float width = UnitConverter.dip2px(90);
        float height = UnitConverter.dip2px(120);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) width, (int) height);
        int margin = UnitConverter.dip2px(8);
        layoutParams.setMargins(margin, margin, margin, margin);
        smallLayout.addView(item.getItemLayout(), layoutParams);
        // Small tiles are told to draw on top so their video surfaces stay visible over the
        // full-screen one.
        realTimeChatSession.setVideoViewZOrder(item.getVideoView(), true);
        // Names on small tiles are hidden in private conversations and shown in group ones.
        if (realTimeChatSession.getTalkWithType() == DChatConversationModel.TALK_WITH_TYPE_PRIVATE) {
            item.getNameView().setVisibility(View.INVISIBLE);
        } else {
            item.getNameView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * 通过用户ID找到对应的视频项
     *
     * @param userId 用户Id
     * @return videoItem 视频项
     */
    protected VideoItem findVideoItemById(String userId) {
        // Linear scan that returns the first item whose user id matches, or null.
        for (VideoItem item : videoItemList)
            if (item.getUserInfo().getUserId().equals(userId)) return item;

        return null;
    }

    /**
     * 通过通讯id移除已经存在的视频项
     *
     * @param userId 用户Id
     * @return videoItem 视频项
     */
    protected VideoItem removeVideoItem(String userId) {
        // Returns null without changing anything when the id has no item.
        VideoItem item = findVideoItemById(userId);
        if (item == null) return null;

        videoItemList.remove(item);

        // Detaches the tile from whichever layout currently holds it.
        ViewGroup parentView = (ViewGroup) item.getItemLayout().getParent();
        if (parentView != null)
            parentView.removeView(item.getItemLayout());

        // Removing the large item forces a new layout so another item is chosen for the full
        // screen.
        if (largeVideoItem == item) {
            largeVideoItem = null;
            resetLayout();
        }
        return item;
    }

    /**
     * 通过userInfo通讯项移除已经存在的视频项
     */
    protected VideoItem removeVideoItem(UserInfo userInfo) {
        // Looks up by user id only, so any UserInfo with the same id removes that item.
        return removeVideoItem(userInfo.getUserId());
    }

    /**
     * 添加自己的视频项
     */
    protected VideoItem addSelfVideoItem() {
        // The self item joins the list but is not placed until resetLayout runs.
        VideoItem item = VideoItem.createSelfVideoItem(getContext(), realTimeChatSession);
        initVideoItem(item);
        return item;
    }

    /**
     * 添加对方的视频项
     */
    protected VideoItem addOtherVideoItem(UserInfo userInfo) {
        VideoItem item = findVideoItemById(userInfo.getUserId());
        // Null here means the user already has an item, not that creation failed.
        if (item != null) return null;

        item = VideoItem.createOtherVideoItem(getContext(), realTimeChatSession, userInfo);
        initVideoItem(item);
        // The new tile goes straight into the small strip. It stays there until the next
        // resetLayout, which onUserAtRoomMessage runs right after but receiveUserAgreeMsg does
        // not.
        addItemViewIntoSmallLayout(item);
        return item;
    }

    /**
     * 初始化视频项
     */
    protected void initVideoItem(VideoItem videoItem) {
        // Every created item passes through here, so all items in the list respond to taps.
        videoItemList.add(videoItem);

        videoItem.getItemLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onVideoItemClick(videoItem);
            }
        });
    }

    /**
     * 响应视频项点击事件
     */
    protected void onVideoItemClick(VideoItem videoItem) {
        // A tap on the large item toggles the operation bar with a 200 ms animation; a tap on a
        // small item makes it the large one.
        if (videoItem == largeVideoItem) {
            if (isShowOperateLayout) {
                isShowOperateLayout = false;
                AnimationUtil.hide(operateLayout, 200, null);
            } else {
                isShowOperateLayout = true;
                AnimationUtil.show(operateLayout, 200, null);
            }
        } else {
            // The previous large item goes back into the small strip during the relayout.
            largeVideoItem = videoItem;
            resetLayout();
        }
    }

    /**
     * 响应静音切换按钮点击事件
     */
    protected void onMuteViewClick() {
        UserInfo userInfo = realTimeChatSession.getUserInfoByUserId(ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
        // A force-muted user cannot unmute themselves; the toast names the sender of the invite.
        if (userInfo.isForceMute()) {
            BaseApplication.Instance.postToast(UITools.getString("__set_you_mute", realTimeChatSession.getInviteMsg().getFromName()), Toast.LENGTH_LONG);
            return;
        }

        // Flips the session's speak state, then mirrors it on the user's own tile and on the mic
        // button.
        boolean isSpeakOpen = !realTimeChatSession.isSelfSpeakOpen();

        realTimeChatSession.setSelfSpeakOpen(isSpeakOpen);
        setSpeakOpen(ModuleApiManager.getAuthApi().getLoginInfo().getUserId(), isSpeakOpen);
        setMuteViewState();
    }

    /**
     * 根据当前会话的语音状态来设置静音按钮的状态
     */
    protected void setMuteViewState() {
        // Checked means muted, with the label switched to match.
        if (realTimeChatSession.isSelfSpeakOpen()) {
            changeMuteImageView.setChecked(false);
            changeMuteTextView.setText(UITools.getString("mic"));
        } else {
            changeMuteImageView.setChecked(true);
            changeMuteTextView.setText(UITools.getString("mute"));
        }
    }

    /**
     * 设置用户摄像头是否打开
     */
    protected void setCameraOpen(String userId, boolean isOpen) {
        VideoItem item = findVideoItemById(userId);
        // Ids without an item are ignored, so events for unknown users change nothing.
        if (item == null) return;

        item.getUserInfo().setCameraOpen(isOpen);
        refreshVideoItemView(item);
    }

    /**
     * 设置用户语音是否打开
     */
    protected void setSpeakOpen(String userId, boolean isOpen) {
        VideoItem item = findVideoItemById(userId);
        if (item == null) return;

        item.getUserInfo().setSpeakOpen(isOpen);
        refreshVideoItemView(item);
    }

    /**
     * 刷新视频项界面, 并且对大项的状态提醒界面的显示隐藏
     */
    protected void refreshVideoItemView(VideoItem item) {
        // After refreshing the item, both large-screen mute indicators are hidden and then rebuilt
        // from the large item alone. The muted banner appears only when the large item is the
        // local user with speech off, and force mute overrides its text. For example, a local user
        // who is both muted and force-muted sees the forbidden text.
        item.refreshView();

        if (largeVideoItem == null) return;

        largeVideoItem.getVideoItemMuteView().setVisibility(View.INVISIBLE);
        largeMuteView.setVisibility(View.GONE);

        if (ModuleApiManager.getAuthApi().getLoginInfo().getUserId().equals(largeVideoItem.getUserInfo().getUserId())) {
            if (!largeVideoItem.isSpeakOpen()) {
                largeMuteView.setVisibility(View.VISIBLE);
                largeMuteView.setText(UITools.getString("muted"));
            }
        }

        if (largeVideoItem.isForceMute()) {
            largeMuteView.setVisibility(View.VISIBLE);
            largeMuteView.setText(UITools.getString("it_is_forbidden"));
        }
    }

    /**
     * 发送视频是否打开的开关状态消息
     *
     * @param isEnable 是否打开
     */
    protected void sendCameraEnableMsg(boolean isEnable) {
        // Builds a JSON body with command code 8, the room id and the flag. It is sent to the
        // current conversation as a message of type 15 that does not add to the unread count.
        JsonObject body = new JsonObject();
        body.addProperty("cmd", 8);
        body.addProperty("videoSessionId", realTimeChatSession.getRoomId());
        body.addProperty("isOpen", isEnable);

        DMessageModel dbModel = LinkMessageClient.createMsgModelStatic(
                realTimeChatSession.getTalkWithCompany(),
                realTimeChatSession.getTalkWithId(),
                realTimeChatSession.getTalkWithName(),
                realTimeChatSession.getTalkWithType(),
                15,
                body.toString()
        ).toDModel();

        dbModel.setCountUnread(false);

        ModuleApiManager.getMsgCenterApi().saveAndSendMessage(dbModel);
    }

    /**
     * 发送语音是否打开的开关状态消息
     *
     * @param isEnable 是否打开
     */
    protected void sendSpeakEnableMsg(boolean isEnable) {
        // Same layout as the camera message but with command code 9.
        JsonObject body = new JsonObject();
        body.addProperty("cmd", 9);
        body.addProperty("videoSessionId", realTimeChatSession.getRoomId());
        body.addProperty("isOpen", isEnable);

        DMessageModel dbModel = LinkMessageClient.createMsgModelStatic(
                realTimeChatSession.getTalkWithCompany(),
                realTimeChatSession.getTalkWithId(),
                realTimeChatSession.getTalkWithName(),
                realTimeChatSession.getTalkWithType(),
                15,
                body.toString()
        ).toDModel();

        dbModel.setCountUnread(false);

        ModuleApiManager.getMsgCenterApi().saveAndSendMessage(dbModel);
    }

    /**
     * 视频界面重新显示的时候调用
     */
    public void onRestart() {
        // Public entry for when the screen is shown again: it removes the floating window and
        // rebuilds the layout.
        stopFloatVideoService();
        resetLayout();
    }

    /**
     * 视频界面隐藏的时候调用, 开启全局悬浮窗服务
     */
    @Override
    public void onStop() {
        super.onStop();

        // The floating window is started before the session's per-view stop calls.
        startFloatVideoService();

        for (VideoItem item : videoItemList)
            realTimeChatSession.onStopVideo(item.getVideoView(), item.getUserInfo());
    }

    /**
     * 开启浮动窗口服务
     */
    public void startFloatVideoService() {
        //界面正在销毁时不必开启后台悬浮窗服务， 以免资源浪费
        if (getActivity2().isFinishing())
            return;

        //再次之前干掉正在运行的悬浮窗服务
        stopFloatVideoService();

        //如果刚进入视频聊天，此时被回到Home界面，大屏幕视频可能为空，需要重置先刷新一下
        if (largeVideoItem == null)
            resetLayout();

        // Both a null large item and a missing self item end up here; in the usual case the
        // fallback in resetLayout supplies the user's own item.
        UserInfo userInfo = largeVideoItem.getUserInfo();
        //传递要展示的数据给悬浮窗服务
        Intent intent = new Intent(getContext(), FloatVideoWindowService.class);
        // Only the user id is passed, so the service shows the user who was on the large screen.
        intent.putExtra("userId", userInfo.getUserId());
        getContext().startService(intent);
    }

    /**
     * 关闭浮动窗口服务
     */
    protected void stopFloatVideoService() {
        // Any failure to stop the service is only printed, so finish and resume keep going.
        try {
            Intent floatVideoIntent = new Intent(getContext(), FloatVideoWindowService.class);
            getContext().stopService(floatVideoIntent);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onEnterRoom() {
        // Entering the room rebuilds the layout so the large item reflects current membership.
        resetLayout();
    }

    @Override
    public void onOutRoom(UserInfo userInfo) {

    }

    @Override
    public void onUserAtRoomMessage(UserInfo userInfo, boolean bEnter) {
        if (userInfo == null) return;

        // Joins add a small tile and leaves remove the item, then the layout is rebuilt in both
        // cases.
        if (bEnter) addOtherVideoItem(userInfo);
        else removeVideoItem(userInfo);

        resetLayout();
    }

    @Override
    public void onUserStateChanged(UserInfo userInfo, UserInfo.State beforeState, UserInfo.State afterState) {
        //自己掉线了
        if (afterState == UserInfo.State.OFFLINE && ModuleApiManager.getAuthApi().getLoginInfo().getUserId().equals(userInfo.getUserId())) {
            // Only the local user going offline shows this warning; other users' state changes
            // have no effect here.
            BaseApplication.Instance.postToast(UITools.getString("the_network_is_poor_and_the_call_may_be_unstable"), Toast.LENGTH_LONG);
            return;
        }
    }

    @Override
    public void onUserEnd(UserInfo userInfo) {
        // The prompt is set before finish so the closing toast says the other side ended the call.
        finishPrompt = UITools.getString("the_other_is_to_end_the_call");

        finish();
    }

    @Override
    public void onUserEndWhenOfflineTimeout(UserInfo userInfo) {
        // Same as onUserEnd but with the network error prompt.
        finishPrompt = UITools.getString("network_exception_please_try_again_later");

        finish();
    }

    @Override
    public void onSpeakOpenChanged(UserInfo userInfo, boolean isOpen) {
        // A remote speak change updates only that user's item and the large banner.
        setSpeakOpen(userInfo.getUserId(), isOpen);
    }

    @Override
    public void onCameraOpenChanged(UserInfo userInfo, boolean isOpen) {
    }

    @Override
    public void onSystemCallIn() {
        // An incoming system call ends the video call through the normal finish path.
        finish();
    }

    @Override
    public void receiveUserAgreeMsg(UserInfo userInfo) {
        // Users without an ac user id are not added here.
        if (userInfo.getAcUserId() != null)
            addOtherVideoItem(userInfo);
    }

    /**
     * 创建提交等待操作的加载对话框
     */
    protected PluginLoadingDialog makeSubmitLoadingDialog() {
        // A loading dialog that cannot be dismissed by the user, labeled with the
        // operation-in-progress text.
        return new PluginLoadingDialog(getContext())
                .setCancelable(false)
                .setLoadingText(UITools.getString("being_operation"));
    }
}
