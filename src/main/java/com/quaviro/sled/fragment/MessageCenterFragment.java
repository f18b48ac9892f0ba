package com.quaviro.sled.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.quaviro.message.search.MessageSearchChatConversationFragment;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.activity.TabActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.authentication.LoginThread;
import com.quaviro.sled.call.ChatCallContract;
import com.quaviro.sled.call.RealTimeChatSessionAbstract;
import com.quaviro.sled.eventbus.event.message.ReceiveMessageEvent;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.tcp.link.ConnectionState;
import com.quaviro.sled.tcp.link.MessageService;
import com.quaviro.sled.util.UserSettingUtil;
import com.quaviro.sled.view.MessageCenterSearchBarView;
import com.quaviro.sled.view.SearchBarView;
import com.google.common.eventbus.Subscribe;

import java.util.HashMap;

/**
 * The message center: the list of conversations, newest first, with the total unread count (the
 * conversation list of ChatConversationListByCategoryFragment for the conversations in no
 * category). Above it a search over all messages and the tips: no connection to the message
 * server, the desktop client online, contingency mode, and a call still running (tap to go back).
 * It also holds which chat is open, as the chat screen reports it, so that notifications and
 * history cleaning leave that chat alone.
 */
public class MessageCenterFragment extends ChatConversationListByCategoryFragment {
    /** talkWithId + "_onResume" or "_onPause" of the chat screen last shown or hidden. */
    public static String currTalkWithIdResumeOrPause;
    /** talkWithId + "_onCreate" or "_onDestroy" of the chat screen last opened or closed. */
    public static String currTalkWithIdCreateOrDestroy;

    protected MessageCenterSearchBarView searchBarView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // As a tab of the home screen there is no way back, and the title is the tab's text.
        if (getActivity() instanceof TabActivity) {
            backView.setVisibility(View.GONE);
            for (HashMap<String, String> item : ATCompileUtil.TAB_ITEMS) {
                if (TextUtils.equals(item.get("key"), getTag()))
                    setTitle(ATCompileUtil.getString(item.get("text")));
            }
        }
        searchBarView = new MessageCenterSearchBarView(getActivity());
        ViewGroup listParent = (ViewGroup) recyclerView.getParent();
        listParent.addView(searchBarView, listParent.indexOfChild(recyclerView), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        searchBarView.getSearchBarCenterView().setOnSearchListener(new SearchBarView.OnSearchListener() {
            @Override
            public boolean onSearch(String searchWord) {
                if (TextUtils.isEmpty(searchWord.trim()))
                    return false;
                Intent intent = NormalFragmentActivity.makeIntent(getActivity(), MessageSearchChatConversationFragment.class);
                intent.putExtra("searchValue", searchWord.trim());
                startActivity(intent);
                return true;
            }
        });
        searchBarView.getRejoinRtcLayout().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChatCallContract.ACTION_RESTART_CALL_ACTIVITY);
                intent.setPackage(getActivity().getPackageName());
                getActivity().sendBroadcast(intent);
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction(CommonStatic.ACTION_APNS_CONNECT_CHANGED);
        filter.addAction(CommonStatic.ACTION_PC_ONLINE_CHANGED);
        registerReceiver(linkStateReceiver, filter);
        registerReceiver(conversationsChangedReceiver, new IntentFilter(CommonStatic.ACTION_MESSAGE_CENTER_UPDATE));
        refreshTips();
    }

    /** A new message moves or adds its conversation: the list is loaded again. */
    @Subscribe
    @Override
    public void onReceiveMsg(ReceiveMessageEvent event) {
        super.onReceiveMsg(event);
        BaseApplication.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        });
    }

    protected BroadcastReceiver conversationsChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadData();
        }
    };

    protected BroadcastReceiver linkStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshTips();
        }
    };

    protected void refreshTips() {
        if (searchBarView == null)
            return;
        boolean isServerOk = ModuleApiManager.getAuthApi().isLogin() && MessageService.getClient().getConnectionState() == ConnectionState.ServerOk;
        searchBarView.getNetworkLayout().setVisibility(isServerOk ? View.GONE : View.VISIBLE);
        searchBarView.getPconlineLayout().setVisibility(UserSettingUtil.isPcOnline() ? View.VISIBLE : View.GONE);
        searchBarView.getContingencyModeLayout().setVisibility(LoginThread.isContingencyMode ? View.VISIBLE : View.GONE);
        searchBarView.getRejoinRtcLayout().setVisibility(
                RealTimeChatSessionAbstract.currentRealTimeChatSession != null ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        refreshTips();
    }
}
