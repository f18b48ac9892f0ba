/*
 * Hosts the full-screen video call for the session held in
 * RealTimeChatSessionAbstract.currentRealTimeChatSession. When no session exists, it stops the
 * floating video service and closes. Otherwise it picks a one-to-one or group fragment from the
 * session's talk type and marks the session as TALKING. It also forwards restarts to that
 * fragment.
 */
package com.quaviro.sled.call.video;

import android.content.Intent;
import android.widget.Toast;

import com.quaviro.sled.CMBaseApplication;
import com.quaviro.sled.call.RealTimeChatSessionAbstract;
import com.quaviro.sled.common.R;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.plugin.RtcActivity;
import com.quaviro.sled.util.UITools;

public class ChatVideoActivity extends RtcActivity {

	protected ChatVideoFragment fragment;

	@Override
	protected void initFragment() {
		try{
			RealTimeChatSessionAbstract realTimeChatSession = RealTimeChatSessionAbstract.currentRealTimeChatSession;
			// With no active call, it also stops the floating window, so the window cannot outlive
			// the session.
			if (realTimeChatSession == null) {
				try {
					Intent floatServiceIntent = new Intent(this, FloatVideoWindowService.class);
					stopService(floatServiceIntent);
				}catch (Throwable e) {
					e.printStackTrace();
				}

				finish();
				return;
			}

			// talk types 2 and 4 use the group layout
			if(realTimeChatSession.getTalkWithType() != DChatConversationModel.TALK_WITH_TYPE_GROUP && realTimeChatSession.getTalkWithType() != DChatConversationModel.TALK_WITH_TYPE_ORG) {
				initWithFragmentClass(ChatVideoFragment.class);
			} else {
				initWithFragmentClass(ChatVideoGroupFragment.class);
			}
			// Set after the fragment is chosen, and only when a session exists.
			realTimeChatSession.setState(RealTimeChatSessionAbstract.State.TALKING);

			// The cast needs the chosen fragment to be a ChatVideoFragment. Any exception in this
			// block ends up as the toast below.
			fragment = (ChatVideoFragment)super.fragment;
		}catch (Exception e){
			e.printStackTrace();
			CMBaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.fragment_init_wrong), Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Passing 0 for both animations closes the screen with no transition.
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Stays null when initialization returned early or failed.
		if(fragment != null) {
			fragment.onRestart();
		}
	}
}
