/*
 * One-to-one variant of the voice call screen. It adds the partner's avatar and name, plus an
 * error tip that starts hidden, into the shared body layout below a 68 dp top margin. When the
 * other side ends the call, or drops after an offline timeout, it sets the finish toast text and
 * ends the call. When any user goes offline, it shows a tip after one second saying whether the
 * local network or the other side's is poor. Every state change cancels a pending tip and hides
 * the shown one.
 */
package com.quaviro.sled.call.voice;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import b.com.linkstub.R;

import com.quaviro.sled.call.UserInfo;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.util.UnitConverter;

public class ChatVoicePrivateFragment extends ChatVoiceFragment {

    protected ImageView photoView;
    protected TextView nameView;
    protected TextView errorTipView;
    protected BroadcastReceiver endSessionBroadcastReceiver;

    @Override
    protected void initViews() {
        super.initViews();
        {

            // Built after super.initViews so that bodyLayout already exists to receive this view.
            View bodyView = inflater.inflate(R.layout.chat_voice_private_body_layout, null);
            photoView = (ImageView) bodyView.findViewById(R.id.photo_view);
            nameView = (TextView) bodyView.findViewById(R.id.name_view);
            errorTipView = (TextView) bodyView.findViewById(R.id.error_tip_view);
            errorTipView.setVisibility(View.INVISIBLE);

            // 68 dp converted to pixels for the current screen density.
            int topMargin = UnitConverter.dip2px(68);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            lp.topMargin = topMargin;
            bodyLayout.addView(bodyView, lp);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ModuleApiManager.getContactApi().setAvatar(photoView,
                realTimeChatSession.getTalkWithType(), realTimeChatSession.getTalkWithId(), realTimeChatSession.getTalkWithName());
        nameView.setText(realTimeChatSession.getTalkWithName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onOutRoom(UserInfo userInfo) {
        super.onOutRoom(userInfo);
    }

    @Override
    public void onUserEnd(UserInfo userInfo) {
        super.onUserEnd(userInfo);
        // Must be set before finish, which reads finishPrompt for its toast.
        finishPrompt = UITools.getString("the_other_is_to_end_the_call");
        finish();
    }

    @Override
    public void onUserEndWhenOfflineTimeout(UserInfo userInfo) {
        super.onUserEndWhenOfflineTimeout(userInfo);
        finishPrompt = UITools.getString("network_exception_please_try_again_later");
        finish();
    }

    @Override
    public void onUserStateChanged(UserInfo userInfo, UserInfo.State beforeState, UserInfo.State afterState) {
        super.onUserStateChanged(userInfo, beforeState, afterState);
        // Every state change clears the tip, so a user coming back online removes a warning that
        // is still showing or pending.
        hideErrorTip();
        if(afterState == UserInfo.State.OFFLINE) {
            // The local user's own state decides the wording: if self is offline too, the tip
            // blames the local network; otherwise it blames the other side.
            UserInfo self = realTimeChatSession.getUserInfoByUserId(
                    ModuleApiManager.getAuthApi().getLoginInfo().getUserId());
            String errorTip;
            if(self.getState() == UserInfo.State.OFFLINE)
                errorTip = UITools.getString("the_network_is_poor_and_the_call_may_be_unstable");
            else
                errorTip = UITools.getString("the_other_network_is_poor_and_the_call_may_be_unstable");
            showErrorTip(errorTip);
        }
    }

    /**
     * The pending tip task, kept so a later call can cancel it; it is set back to null once it
     * runs.
     */
    protected Runnable showErrorTipRunnable;
    /**
     * Replaces any pending tip so only the latest one shows, one second after the last call. For
     * example, two offline events 300 ms apart show only the second tip, at 1300 ms.
     */
    protected void showErrorTip(final String tip){
        if(showErrorTipRunnable != null) {
            errorTipView.removeCallbacks(showErrorTipRunnable);
            showErrorTipRunnable = null;
        }
        errorTipView.postDelayed(showErrorTipRunnable = new Runnable() {
            @Override
            public void run() {
                ChatVoicePrivateFragment.this.showErrorTipRunnable = null;
                errorTipView.setVisibility(View.VISIBLE);
                errorTipView.setText(tip);
            }
        }, 1000l);
    }

    protected void hideErrorTip(){
        if(showErrorTipRunnable != null) {
            errorTipView.removeCallbacks(showErrorTipRunnable);
            showErrorTipRunnable = null;
        }
        errorTipView.setVisibility(View.INVISIBLE);
    }
}
