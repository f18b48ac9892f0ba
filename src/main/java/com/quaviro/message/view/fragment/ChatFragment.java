package com.quaviro.message.view.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.sled.apns.APNSMessageProcessor;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.fragment.MessageCenterFragment;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DEmojiPackageItemModel;
import com.quaviro.sled.model.DEmojiPackageModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.message.EmojiMessageContent;
import com.quaviro.sled.msgctr.MessageHelper;
import com.quaviro.sled.tcp.link.LinkMessageClient;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ExpressionsLayout;
import com.quaviro.sled.view.MultiExpressionsLayout;

/**
 * The chat with one user, group or account (extras talkWithCompany, talkWithType, talkWithId,
 * talkWithName; "toMsg" opens it on that message): its messages, newest at the bottom and older
 * ones by pulling down, and a text box that sends, with the expression panel for faces (into the
 * text) and emoji (sent as they are). While it is shown the conversation counts as read and
 * raises no notification.
 */
public class ChatFragment extends CMBaseFragment {
    protected String talkWithCompany;
    protected int talkWithType;
    protected String talkWithId;
    protected String talkWithName;
    protected DMessageModel toMsg;

    protected SwipeRefreshLayout swipeRefreshLayout;
    protected ChatRecycleView chatRecycleView;
    protected EditText inputView;
    protected Button sendView;
    protected Button expressionView;
    protected MultiExpressionsLayout expressionsLayout;
    protected boolean isExpressionsLoaded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        talkWithCompany = getIntent().getStringExtra("talkWithCompany");
        talkWithType = getIntent().getIntExtra("talkWithType", 1);
        talkWithId = getIntent().getStringExtra("talkWithId");
        talkWithName = getIntent().getStringExtra("talkWithName");
        toMsg = (DMessageModel) getIntent().getSerializableExtra("toMsg");
        MessageCenterFragment.currTalkWithIdCreateOrDestroy = talkWithId + "_onCreate";
    }

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        // The head bar: the name of whom the chat is with.
        TextView titleView = new TextView(getActivity());
        titleView.setId(R.id.head_bar_title_view);
        titleView.setText(talkWithName);
        titleView.setPadding(24, 24, 24, 24);
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        swipeRefreshLayout = new SwipeRefreshLayout(getActivity());
        chatRecycleView = new ChatRecycleView(getActivity());
        swipeRefreshLayout.addView(chatRecycleView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(swipeRefreshLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout inputLayout = new LinearLayout(getActivity());
        inputLayout.setOrientation(LinearLayout.HORIZONTAL);
        expressionView = new Button(getActivity());
        expressionView.setText(UITools.getLocaleTextResource(R.string.expression));
        inputLayout.addView(expressionView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        inputView = new EditText(getActivity());
        inputLayout.addView(inputView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        sendView = new Button(getActivity());
        sendView.setText(UITools.getLocaleTextResource(R.string.send));
        inputLayout.addView(sendView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(inputLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        expressionsLayout = new MultiExpressionsLayout(getActivity());
        expressionsLayout.setVisibility(View.GONE);
        root.addView(expressionsLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        expressionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleExpressions();
            }
        });
        expressionsLayout.setOnFaceClickListener(new ExpressionsLayout.EditTextFaceClickListener(inputView) {
            @Override
            public void onEmojiClick(DEmojiPackageModel emojiPackageModel, DEmojiPackageItemModel packageItemModel) {
                sendEmoji(packageItemModel);
            }
        });
    }

    protected void toggleExpressions() {
        if (expressionsLayout.getVisibility() == View.VISIBLE) {
            expressionsLayout.setVisibility(View.GONE);
            return;
        }
        if (!isExpressionsLoaded) {
            isExpressionsLoaded = true;
            expressionsLayout.show(getActivity());
        }
        expressionsLayout.setVisibility(View.VISIBLE);
    }

    /** Sends an emoji of a package as an emoji message (type 28). */
    protected void sendEmoji(DEmojiPackageItemModel item) {
        DMessageModel msg = LinkMessageClient.createMsgModelStatic(talkWithCompany, talkWithId, talkWithName,
                talkWithType, 28, "{}").toDModel();
        EmojiMessageContent content = (EmojiMessageContent) msg.getMessageContent();
        content.setEmojiId(item.getItemId());
        content.setEmojiUrl(item.getFileId());
        content.setEmojiExt(item.getType());
        content.setBrief(item.getTitle());
        msg.refreshByMessageContent(content);
        MessageHelper.saveAndSendMessage(msg);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(talkWithName);
        chatRecycleView.init(swipeRefreshLayout, talkWithCompany, talkWithType, talkWithId, talkWithName);
        if (toMsg != null && toMsg.getSendTime() != null)
            chatRecycleView.loadLocalTo(toMsg.getSendTime(), false, null);
        else
            chatRecycleView.load();
    }

    /** Sends the typed text as a text message (type 1); the list shows it from the send broadcast. */
    protected void sendText() {
        String text = inputView.getText().toString();
        if (TextUtils.isEmpty(text.trim()))
            return;
        DMessageModel msg = LinkMessageClient.createMsgModelStatic(talkWithCompany, talkWithId, talkWithName,
                talkWithType, 1, text).toDModel();
        MessageHelper.saveAndSendMessage(msg);
        inputView.setText(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        MessageCenterFragment.currTalkWithIdResumeOrPause = talkWithId + "_onResume";
        APNSMessageProcessor.getInstance().cancelNotification(talkWithId);
        chatRecycleView.setReaded();
    }

    @Override
    public void onPause() {
        super.onPause();
        MessageCenterFragment.currTalkWithIdResumeOrPause = talkWithId + "_onPause";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MessageCenterFragment.currTalkWithIdCreateOrDestroy = talkWithId + "_onDestroy";
    }
}
