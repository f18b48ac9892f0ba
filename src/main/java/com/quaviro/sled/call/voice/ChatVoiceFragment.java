/*
 * Drives the shared voice call screen by binding the mic, speaker, hang-up and minimize controls
 * to the current real-time chat session. It also runs a call timer and tears the call down. The
 * session is taken from the static current slot at construction, so it must exist before the
 * fragment is created. After the view is created, the fragment registers as a session listener,
 * starts the timer and marks the invite message read; the timer then periodically saves the
 * elapsed time into that message. When the screen stops, a floating voice window service is
 * started, and it is stopped again on resume or restart. finish sends the end message, records the
 * final duration and releases the session.
 */
package com.quaviro.sled.call.voice;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import b.com.linkstub.R;

import chat.rtc.ChatRtcApiImpl;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.call.ChatCallHelper;
import com.quaviro.sled.call.RealTimeChatSessionAbstract;
import com.quaviro.sled.call.TimerText;
import com.quaviro.sled.call.UserInfo;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.tcp.link.LinkMessageClient;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.CheckedImageView;
import com.quaviro.sled.view.PluginCommonDialog2;
import com.quaviro.sled.view.PluginLoadingDialog;
import com.google.gson.JsonObject;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class ChatVoiceFragment extends CMBaseFragment implements RealTimeChatSessionAbstract.IRealTimeChatSessionEventListener {
    protected View floatVoiceView;
    protected TextView largeNameView;
    protected TextView timeView;
    protected ViewGroup bodyLayout;
    protected View changeMuteView;
    protected CheckedImageView changeMuteImageView;
    protected TextView changeMuteTextView;
    protected View hangUpLayout;
    protected View changeSpeakView;
    protected CheckedImageView changeSpeakImageView;
    protected TextView changeSpeakTextView;

    protected RealTimeChatSessionAbstract realTimeChatSession;
    protected Disposable timerSubscription;
    /**
     * Latest elapsed value from the timer. It is written inside the timer pipeline and read by
     * finish when the final duration is stored.
     */
    protected long playDuration;
    /**
     * Toast text shown by finish; subclasses replace it before calling finish to say why the call
     * ended.
     */
    protected String finishPrompt = UITools.getString("call_end");

    public ChatVoiceFragment()
    {
        // Captures whatever session is current at construction; the setter can replace it before
        // the view is created.
        setRealTimeChatSession(RealTimeChatSessionAbstract.currentRealTimeChatSession);
    }

    public void setRealTimeChatSession(RealTimeChatSessionAbstract realTimeChatSession) {
        this.realTimeChatSession = realTimeChatSession;
    }

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chat_voice_fragment, null);
    }

    @Override
    protected void initViews() {
        super.initViews();
        {
            TextView titleTextView = (TextView) findViewById(R.id.reject_call_text_view);
            titleTextView.setText(UITools.getString("reject_call"));
        }

        floatVoiceView = findViewById(R.id.float_voice_view);
        largeNameView = (TextView) findViewById(R.id.large_name_view);
        largeNameView.setText(UITools.getString("voice_meeting"));
        timeView = (TextView) findViewById(R.id.time_view);
        bodyLayout = (ViewGroup) findViewById(R.id.body_layout);
        changeMuteView = findViewById(R.id.change_mute_view);
        changeMuteImageView = (CheckedImageView) findViewById(R.id.change_mute_image_view);
        changeMuteTextView = (TextView) findViewById(R.id.change_mute_text_view);
        changeMuteTextView.setText(UITools.getString("mic"));
        hangUpLayout = findViewById(R.id.hang_up_layout);
        changeSpeakView = findViewById(R.id.change_speak_view);
        changeSpeakImageView = (CheckedImageView) findViewById(R.id.change_speak_image_view);
        changeSpeakTextView = (TextView) findViewById(R.id.change_speak_text_view);
        changeSpeakTextView.setText(UITools.getString("speaker"));
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        hangUpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hang-up button goes through the normal back path, so it gets the same
                // confirmation as the back key.
                onBackPressed();
            }
        });
        floatVoiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Minimizes by sending the whole task to the back instead of finishing, and onStop
                // then starts the floating window.
                getActivity2().moveTaskToBack(true);

            }
        });

        changeMuteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeMute();
            }
        });

        Runnable setViewStateRunnable = new Runnable() {
            @Override
            public void run() {
                setAudioSpeakerModeViews(realTimeChatSession.isAudioSpeakerMode());
            }
        };
        // Run once right away so the speaker views match the session's mode when the screen first
        // appears.
        setViewStateRunnable.run();

        changeSpeakView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked means receiver mode, so passing the checked state as the speaker flag
                // flips the views before the session switches.
                setAudioSpeakerModeViews(changeSpeakImageView.isChecked());
                realTimeChatSession.switchAudioPlayMode();

                // Re-sync the views with the actual play mode after a short delay
                v.removeCallbacks(setViewStateRunnable);
                // Because any pending re-sync was just removed, rapid taps leave one re-sync 500
                // ms after the last tap.
                v.postDelayed(setViewStateRunnable, 500);
            }
        });
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Paired with the removal in onDestroyView, so events stop reaching the fragment once its
        // views are gone.
        this.realTimeChatSession.addEventListener(this);
        initTimer();
        // Marks the invite message read and sets its preview to the bracketed voice meeting label.
        ChatCallHelper.updateMsgReaded(this.realTimeChatSession.getInviteMsg());
        ChatCallHelper.updateMsgBrief(this.realTimeChatSession.getInviteMsg(),
                "[" + UITools.getString("voice_meeting") + "]");

        // Re-applies the session's current mic state through its setter, then syncs the mute views
        // to that state.
        realTimeChatSession.setSelfSpeakOpen(realTimeChatSession.isSelfSpeakOpen());
        setMuteViewState();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Coming back to the screen removes the floating window, and if the session was released
        // in the meantime, finish runs.
        stopFloatVoiceService();

        if(realTimeChatSession.isReleased()){
            finish();
            return;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        realTimeChatSession.removeEventListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(timerSubscription != null && !timerSubscription.isDisposed())
            timerSubscription.dispose();
    }

    @Override
    protected void finish() {
        // The finish message goes out, and the final duration and shown time are stored in the
        // invite message, before the session sends its end and is released. The toast uses
        // finishPrompt as set at this moment.
        ChatCallHelper.sendFinishMsg(realTimeChatSession);
        ChatCallHelper.updateMsgSuccessState(realTimeChatSession.getInviteMsg(),
                playDuration, timeView.getText().toString());
        BaseApplication.Instance.postToast(finishPrompt, Toast.LENGTH_LONG);
        stopFloatVoiceService();
        if(realTimeChatSession != null) {
            realTimeChatSession.sendEnd();
            realTimeChatSession.release();
        }
        super.finish();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ChatRtcApiImpl.attachCallSessionActivity(getActivity2());
        this.realTimeChatSession.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ChatRtcApiImpl.detachCallSessionActivity(getActivity2());
        this.realTimeChatSession.onDetach();
    }

    /**
     * Looks up the logged-in user's own entry in the session. If that user is force-muted, the
     * toggle is refused with a toast built from the invite sender's name.
     */
    protected void changeMute() {
        UserInfo self = realTimeChatSession.getUserInfoByUserId(
                ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
        if (self.isForceMute()) {
            BaseApplication.Instance.postToast(
                    UITools.getString("__set_you_mute", realTimeChatSession.getInviteMsg().getFromName()),
                    Toast.LENGTH_LONG);
            return;
        }
        realTimeChatSession.setSelfSpeakOpen(!realTimeChatSession.isSelfSpeakOpen());
        setMuteViewState();
    }

    /**
     * Mic open shows an unchecked icon with the mic label, and mic closed shows a checked icon
     * with the mute label, so checked means muted.
     */
    protected void setMuteViewState() {
        if(realTimeChatSession.isSelfSpeakOpen()){
            changeMuteImageView.setChecked(false);
            changeMuteTextView.setText(UITools.getString("mic"));
        }else {
            changeMuteImageView.setChecked(true);
            changeMuteTextView.setText(UITools.getString("mute"));
        }
    }

    /**
     * Speaker mode shows an unchecked icon, and receiver mode shows a checked icon.
     */
    protected void setAudioSpeakerModeViews(boolean isSpeakerMode){
        if(isSpeakerMode){
            changeSpeakImageView.setChecked(false);
            changeSpeakTextView.setText(UITools.getString("speaker"));
        }else {
            changeSpeakImageView.setChecked(true);
            changeSpeakTextView.setText(UITools.getString("receiver"));
        }
    }

    /**
     * Disposes any earlier timer so that repeated calls never leave two streams updating timeView.
     * The new stream is seeded with the duration ChatCallHelper reads from the invite message.
     */
    protected void initTimer(){
        if(timerSubscription != null && !timerSubscription.isDisposed())
            timerSubscription.dispose();
        TimerText.createTimerObservable(
                ChatCallHelper.getPlayDuration(realTimeChatSession.getInviteMsg()))
                .map(new Function<Pair<Long, String>, String>() {
                    @Override
                    public String apply(Pair<Long, String> pair) throws Exception {
                        Long time = pair.first;
                        String timeString = pair.second;
                        playDuration = time;
                        // Only values divisible by 5 are saved to the message, for example 5, 10
                        // and 15; the other ticks only update the screen.
                        if(playDuration % 5 == 0)
                            ChatCallHelper.updateMsgPlayDuration(realTimeChatSession.getInviteMsg(), playDuration, timeString);
                        return timeString;
                    }
                })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so that onDestroy and a later initTimer can stop this stream.
                        timerSubscription = d;
                    }

                    @Override
                    public void onNext(String timeString) {
                        timeView.setText(timeString);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public boolean onBackPressedIntercept() {
        // Asks for confirmation; only the positive button ends the call. The method returns true
        // in every case.
        new PluginCommonDialog2.Builder(getActivity2())
                .setMessage(UITools.getString("are_you_sure_to_end_this"))
                .setPositiveButton(UITools.getString("ok"))
                .setNegativeButton(UITools.getString("cancel"))
                .setOnClickListener(new PluginCommonDialog2.OnButtonItemClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, View v, int which) {
                        dialog.dismiss();
                        if(which == DialogInterface.BUTTON_POSITIVE) {
                            finish();
                        }
                    }
                }).create()
                .show();
        return true;
    }

    /**
     * Called by the hosting activity when it restarts.
     */
    public void onRestart() {
        stopFloatVoiceService();
    }

    @Override
    public void onStop() {
        super.onStop();
        startFloatVoiceService();
    }

    public void startFloatVoiceService(){
        // Does nothing while the activity is finishing, so ending the call does not start a
        // floating window. Otherwise any running instance is stopped first, so each stop starts
        // the service fresh.
        if(getActivity2().isFinishing())
            return;
        stopFloatVoiceService();
        Intent intent = new Intent(getContext(), FloatVoiceWindowService.class);
        getContext().startService(intent);
    }

    public void stopFloatVoiceService(){
        try
        {
            Intent intent = new Intent(getContext(), FloatVoiceWindowService.class);
            getContext().stopService(intent);
        }
        catch(Throwable e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sends the speak-enable flag for this room as a message to the current conversation. The
     * message is saved and sent through the message center without counting as unread.
     */
    protected void sendSpeakEnableMsg(boolean isEnable) {
        JsonObject content = new JsonObject();
        content.addProperty("cmd", 9);
        content.addProperty("videoSessionId", realTimeChatSession.getRoomId());
        content.addProperty("isOpen", isEnable);
        DMessageModel msgEntity = LinkMessageClient.createMsgModelStatic(realTimeChatSession.getTalkWithCompany(),
                realTimeChatSession.getTalkWithId(), realTimeChatSession.getTalkWithName(),
                realTimeChatSession.getTalkWithType(), 22, content.toString()).toDModel();
        msgEntity.setCountUnread(false);
        ModuleApiManager.getMsgCenterApi().saveAndSendMessage(msgEntity);
    }

    /**
     * The dialog is not cancelable, so the user cannot dismiss it while an operation runs.
     */
    protected PluginLoadingDialog makeSubmitLoadingDialog(){
        return new PluginLoadingDialog(getContext())
                .setCancelable(false)
                .setLoadingText(UITools.getString("being_operation"));
    }

    /**
     * The listener callbacks from here on do nothing in this class, except the system call-in
     * handler; subclasses override the ones they need.
     */
    @Override
    public void onEnterRoom() {

    }

    @Override
    public void onSystemCallIn() {
        // An incoming system call ends this call through the normal finish path.
        finish();
    }

    @Override
    public void receiveUserAgreeMsg(UserInfo userInfo) {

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
}
