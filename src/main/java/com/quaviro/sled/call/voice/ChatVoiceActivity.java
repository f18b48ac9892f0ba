/*
 * Hosts the voice call screen for the process-wide current real-time chat session. It uses the
 * group fragment for group and org conversations and the private fragment for every other type. If
 * no session exists when the fragment is set up, it stops the floating voice window service and
 * closes. On success it marks the session as talking and keeps a typed reference to the fragment,
 * so that restarts can be passed on to it.
 */
package com.quaviro.sled.call.voice;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.call.RealTimeChatSessionAbstract;
import com.quaviro.sled.common.R;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.plugin.RtcActivity;
import com.quaviro.sled.util.UITools;

public class ChatVoiceActivity extends RtcActivity {
    /**
     * Typed copy of the parent's fragment. It is set only after setup succeeds and stays null if
     * the session was missing or setup threw.
     */
    protected ChatVoiceFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initFragment() {
        try {
            // Read from a static shared slot, not from the intent, so a session must already be
            // current when this screen is created.
            RealTimeChatSessionAbstract realTimeChatSession = RealTimeChatSessionAbstract.currentRealTimeChatSession;
            if(realTimeChatSession == null)
            {
                try
                {
                    // Without this, a floating window could outlive a call that no longer exists;
                    // a failure to stop it is only logged so the activity still finishes.
                    Intent intent = new Intent(this, FloatVoiceWindowService.class);
                    this.stopService(intent);
                }
                catch(Throwable e)
                {
                    e.printStackTrace();
                }
                finish();
                return;
            }

            if(realTimeChatSession.getTalkWithType() == DChatConversationModel.TALK_WITH_TYPE_GROUP)
                initWithFragmentClass(ChatVoiceGroupFragment.class);
            else if(realTimeChatSession.getTalkWithType() == DChatConversationModel.TALK_WITH_TYPE_ORG)
                initWithFragmentClass(ChatVoiceGroupFragment.class);
            else
                initWithFragmentClass(ChatVoicePrivateFragment.class);
            // Set only after the fragment was created, so a failed fragment setup leaves the state
            // unchanged.
            realTimeChatSession.setState(RealTimeChatSessionAbstract.State.TALKING);
            fragment = (ChatVoiceFragment)super.fragment;
        }catch(Exception e)
        {
            e.printStackTrace();
            // Any failure while choosing or creating the fragment only shows a short toast, and
            // the activity stays open.
            CMBaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.fragment_init_wrong), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animation ids suppress the closing transition on every finish.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The null guard covers a start without a session and a failed setup.
        if(fragment != null)
            fragment.onRestart();
    }
}
