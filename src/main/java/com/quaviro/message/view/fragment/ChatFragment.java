/*
 * Hosts one conversation. onCreate reads the chat partner from the intent extras, onCreateView2
 * builds the whole layout in code, and initListeners wires the buttons. onViewCreated then hands
 * the partner to ChatRecycleView and loads either the latest page or the page around toMsg. Text
 * and emoji are built with LinkMessageClient.createMsgModelStatic and sent with
 * MessageHelper.saveAndSendMessage, while picked files go through the message-center API. The
 * lifecycle methods write this chat's id plus a phase suffix into two static fields of
 * MessageCenterFragment.
 */
package com.quaviro.message.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.sled.activity.BaseActivity;
import com.quaviro.sled.apns.APNSMessageProcessor;
import com.quaviro.sled.fragment.CMBaseFragment;
import com.quaviro.sled.fragment.MessageCenterFragment;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DEmojiPackageItemModel;
import com.quaviro.sled.model.DEmojiPackageModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.message.EmojiMessageContent;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.msgctr.MessageHelper;
import com.quaviro.sled.tcp.link.LinkMessageClient;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.ChatMenuItemView;
import com.quaviro.sled.view.ExpressionsLayout;
import com.quaviro.sled.view.MultiExpressionsLayout;

import java.util.ArrayList;
import java.util.List;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;

/**
 * The chat with one user, group or account (extras talkWithCompany, talkWithType, talkWithId,
 * talkWithName; "toMsg" opens it on that message): its messages, newest at the bottom and older
 * ones by pulling down, and a text box that sends, with the expression panel for faces (into the
 * text) and emoji (sent as they are), and the "more" menu for pictures and files. While it is
 * shown the conversation counts as read and raises no notification.
 */
public class ChatFragment extends CMBaseFragment {
    /**
     * Null when the extra is absent; it is passed unchanged to every send.
     */
    protected String talkWithCompany;
    /**
     * Defaults to TALK_WITH_TYPE_PRIVATE when the intent carries no talkWithType.
     */
    protected int talkWithType;
    protected String talkWithId;
    protected String talkWithName;
    /**
     * The chat opens on this message only if it also has a send time; otherwise the newest
     * messages load.
     */
    protected DMessageModel toMsg;

    protected SwipeRefreshLayout swipeRefreshLayout;
    protected ChatRecycleView chatRecycleView;
    protected EditText inputView;
    protected Button sendView;
    protected Button expressionView;
    protected MultiExpressionsLayout expressionsLayout;
    protected Button moreView;
    protected LinearLayout menuLayout;
    /**
     * Set on the first opening of the expression panel, so show runs once and later toggles only
     * change visibility.
     */
    protected boolean isExpressionsLoaded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras must be read here, before onCreateView2 uses talkWithName for the title view.
        talkWithCompany = getIntent().getStringExtra("talkWithCompany");
        talkWithType = getIntent().getIntExtra("talkWithType", DChatConversationModel.TALK_WITH_TYPE_PRIVATE);
        talkWithId = getIntent().getStringExtra("talkWithId");
        talkWithName = getIntent().getStringExtra("talkWithName");
        toMsg = (DMessageModel) getIntent().getSerializableExtra("toMsg");
        // Marks this chat as created; for id "u42" this gives "u42_onCreate", and onDestroy later
        // overwrites the same field with "u42_onDestroy".
        MessageCenterFragment.currTalkWithIdCreateOrDestroy = talkWithId + "_onCreate";
    }

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        // The head bar: the name of whom the chat is with.
        TextView titleView = new TextView(getActivity());
        // Gives the title the head bar's resource id, so lookups by R.id.head_bar_title_view
        // resolve to this view.
        titleView.setId(R.id.head_bar_title_view);
        titleView.setText(talkWithName);
        // The padding is 24 raw pixels, not a value converted from dp.
        titleView.setPadding(24, 24, 24, 24);
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        swipeRefreshLayout = new SwipeRefreshLayout(getActivity());
        chatRecycleView = new ChatRecycleView(getActivity());
        // The recycler view is the refresh layout's only child, which lets the pull-down gesture
        // drive it. ChatRecycleView.init later receives this same SwipeRefreshLayout.
        swipeRefreshLayout.addView(chatRecycleView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Height 0 with weight 1 gives the list all the space left after the title and input rows.
        root.addView(swipeRefreshLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout inputLayout = new LinearLayout(getActivity());
        inputLayout.setOrientation(LinearLayout.HORIZONTAL);
        expressionView = new Button(getActivity());
        expressionView.setText(UITools.getLocaleTextResource(R.string.expression));
        inputLayout.addView(expressionView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        inputView = new EditText(getActivity());
        // The same weight rule applied horizontally: the text box fills the width between the
        // three buttons.
        inputLayout.addView(inputView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        sendView = new Button(getActivity());
        sendView.setText(UITools.getLocaleTextResource(R.string.send));
        inputLayout.addView(sendView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        moreView = new Button(getActivity());
        moreView.setText(UITools.getLocaleTextResource(R.string.more));
        inputLayout.addView(moreView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(inputLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        expressionsLayout = new MultiExpressionsLayout(getActivity());
        // The expression panel and the menu start hidden; their buttons toggle them.
        expressionsLayout.setVisibility(View.GONE);
        root.addView(expressionsLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The "more" menu: pictures and files picked on the device, sent to this chat.
        menuLayout = new LinearLayout(getActivity());
        menuLayout.setVisibility(View.GONE);
        // The two entries differ only in the MIME type that is later passed to sendMsg; the file
        // entry uses the generic binary type.
        menuLayout.addView(menuItem(R.string.image, "image/*"), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        menuLayout.addView(menuItem(R.string.file, "application/octet-stream"), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(menuLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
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
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles independently of the expression panel, so both panels can be open at
                // once.
                menuLayout.setVisibility(menuLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        // The base listener is given inputView for faces. Only onEmojiClick is overridden, so an
        // emoji skips the text box and goes out as its own message.
        expressionsLayout.setOnFaceClickListener(new ExpressionsLayout.EditTextFaceClickListener(inputView) {
            @Override
            public void onEmojiClick(DEmojiPackageModel emojiPackageModel, DEmojiPackageItemModel packageItemModel) {
                sendEmoji(packageItemModel);
            }
        });
    }

    /** An entry of the "more" menu: its click picks local files and sends them as mimeType (image or file messages). */
    protected ChatMenuItemView menuItem(int title, final String mimeType) {
        final ChatMenuItemView item = new ChatMenuItemView(getActivity());
        // The menu model carries the action that starts pickAndSend, and the click listener below
        // passes this chat's partner to item.onClick.
        item.setModel(new ChatMenuItemView.ChatMenuModel(null, UITools.getLocaleTextResource(title), null, new Method.Action() {
            @Override
            public void invoke() {
                pickAndSend(mimeType);
            }
        }));
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.onClick(talkWithId, talkWithName, talkWithType);
            }
        });
        return item;
    }

    protected void pickAndSend(final String mimeType) {
        BaseActivity activity = getBaseActivity();
        // The picker's result comes back to this anonymous action, not to the fragment's
        // onActivityResult.
        activity.startActivityForResult(ModuleApiManager.getDiskApi().generateNewLocalFileIntent(activity, 1), activity.new ActivityResultAction() {
            @Override
            public void run(Integer requestCode, Integer resultCode, Intent data) {
                // If the picker is cancelled, nothing is sent and data is never read.
                if (resultCode != Activity.RESULT_OK)
                    return;
                List<Pair<String, Uri>> files = new ArrayList<>();
                // Each picked path becomes a pair with a null Uri, so the files are sent by path.
                for (String path : data.getStringArrayExtra("paths"))
                    files.add(new Pair<String, Uri>(path, null));
                try {
                    // All picked files go out in one sendMsg call, typed by the MIME type of the
                    // menu entry.
                    ModuleApiManager.getMsgCenterApi().sendMsg(getActivity(), talkWithCompany, talkWithId, talkWithName,
                            talkWithType, null, files, new MimeType(mimeType));
                } catch (MimeTypeParseException e) {
                    // If the MIME type fails to parse, the error is only printed and nothing is
                    // sent.
                    e.printStackTrace();
                }
            }
        });
    }

    protected void toggleExpressions() {
        // A second click on the expression button just hides the panel.
        if (expressionsLayout.getVisibility() == View.VISIBLE) {
            expressionsLayout.setVisibility(View.GONE);
            return;
        }
        if (!isExpressionsLoaded) {
            // The flag is set before show, so the panel is filled at most once.
            isExpressionsLoaded = true;
            expressionsLayout.show(getActivity());
        }
        expressionsLayout.setVisibility(View.VISIBLE);
    }

    /** Sends an emoji of a package as an emoji message (type 28). */
    protected void sendEmoji(DEmojiPackageItemModel item) {
        // Type 28 is created with an empty JSON object as its content. The cast on the next line
        // relies on that type giving an EmojiMessageContent, which is then filled from the package
        // item.
        DMessageModel msg = LinkMessageClient.createMsgModelStatic(talkWithCompany, talkWithId, talkWithName,
                talkWithType, 28, "{}").toDModel();
        EmojiMessageContent content = (EmojiMessageContent) msg.getMessageContent();
        content.setEmojiId(item.getItemId());
        content.setEmojiUrl(item.getFileId());
        content.setEmojiExt(item.getType());
        content.setBrief(item.getTitle());
        // Copies the filled-in content back into the message model, which still holds the empty
        // content it was created with, before the message is saved and sent.
        msg.refreshByMessageContent(content);
        MessageHelper.saveAndSendMessage(msg);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(talkWithName);
        chatRecycleView.init(swipeRefreshLayout, talkWithCompany, talkWithType, talkWithId, talkWithName);
        // A toMsg without a send time falls back to the normal load of the newest messages.
        if (toMsg != null && toMsg.getSendTime() != null)
            chatRecycleView.loadLocalTo(toMsg.getSendTime(), false, null);
        else
            chatRecycleView.load();
    }

    /** Sends the typed text as a text message (type 1); the list shows it from the send broadcast. */
    protected void sendText() {
        String text = inputView.getText().toString();
        // Blank input is ignored, but non-blank text is sent untrimmed; for example, "  hi " goes
        // out with its spaces.
        if (TextUtils.isEmpty(text.trim()))
            return;
        DMessageModel msg = LinkMessageClient.createMsgModelStatic(talkWithCompany, talkWithId, talkWithName,
                talkWithType, 1, text).toDModel();
        MessageHelper.saveAndSendMessage(msg);
        // The box is cleared only after the message has been handed to saveAndSendMessage.
        inputView.setText(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume also cancels this chat's notification and marks its messages read, so
        // messages that arrived while paused count as read on return.
        MessageCenterFragment.currTalkWithIdResumeOrPause = talkWithId + "_onResume";
        APNSMessageProcessor.getInstance().cancelNotification(talkWithId);
        chatRecycleView.setReaded();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and resume share one static field, so "u42_onPause" replaces "u42_onResume".
        MessageCenterFragment.currTalkWithIdResumeOrPause = talkWithId + "_onPause";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Overwrites the marker written in onCreate. The field is static, so the latest write
        // wins, whichever chat it names.
        MessageCenterFragment.currTalkWithIdCreateOrDestroy = talkWithId + "_onDestroy";
    }
}
