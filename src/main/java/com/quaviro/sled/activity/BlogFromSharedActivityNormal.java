/*
 * Opens the contact single-selector at once from onCreate and shows no screen of its own. The
 * selector's callback checks that the picked chat may be used and builds the message from
 * EXTRA_TEXT with buildMessage. It stores that message as this activity's result, and the activity
 * finishes as soon as the selector returns. buildMessage parses the text as a JSON object and maps
 * its type field to a message type: 1 text, 2 picture, 3 file, 10 link card, 11 action card.
 */
package com.quaviro.sled.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.quaviro.contact.selector.SelectorModel;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.common.R;
import com.quaviro.sled.fragment.BlogFromSharedFragment;
import com.quaviro.sled.io.FileUtil;
import com.quaviro.sled.model.MessageModel;
import com.quaviro.sled.module.IContactApi;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.tcp.link.LinkMessageClient;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.UITools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shares to a chat for ShareActionInvoker.ShareToMessage: shows the chat picker titled with the
 * shared subject, builds the message of the shared text (a share JSON: type, title, content, icon,
 * brief) for the picked chat as BlogFromSharedFragment builds it, and returns it as the "message"
 * extra with RESULT_OK. The caller saves and sends it; closing the picker returns RESULT_CANCELED.
 */
public class BlogFromSharedActivityNormal extends CMBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String subject = getIntent().getStringExtra(Intent.EXTRA_SUBJECT);
        // An empty or missing EXTRA_SUBJECT gives the localized share_to text as the selector
        // title.
        String title = TextUtils.isEmpty(subject) ? UITools.getLocaleTextResource(R.string.share_to) : subject;
        ModuleApiManager.getContactApi().startContact2SingleSelectorActivity(this, 0, title, 3, new IContactApi.OnSingleSelectedListener() {
            @Override
            public boolean onSelected(Activity selectorActivity, SelectorModel selectorModel) {
                List<SelectorModel> selectors = new ArrayList<SelectorModel>();
                selectors.add(selectorModel);
                OObject<String> errorMsg = new OObject<String>();
                // When the chat is refused, isCanChat puts the reason into errorMsg. That reason
                // is toasted and no result is set, so the caller gets RESULT_CANCELED once the
                // selector closes.
                if (!ModuleApiManager.getMsgCenterApi().isCanChat(selectors, errorMsg)) {
                    BaseApplication.Instance.postToast(errorMsg.get(), Toast.LENGTH_LONG);
                    return true;
                }
                try {
                    Intent data = new Intent();
                    data.putExtra("message", buildMessage(selectorModel, getIntent().getStringExtra(Intent.EXTRA_TEXT)));
                    setResult(RESULT_OK, data);
                } catch (JSONException e) {
                    e.printStackTrace();
                    BaseApplication.Instance.postToast(UITools.getLocaleTextResource(R.string.share_fail), Toast.LENGTH_SHORT);
                }
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whatever the selector returns, this activity finishes here. Any RESULT_OK and "message"
        // extra set in the callback are delivered then.
        finish();
    }

    /** The message of the shared text to the picked chat; text that is no share JSON is sent as it is. */
    protected MessageModel buildMessage(SelectorModel to, String text) throws JSONException {
        JSONObject json;
        try {
            // Text that is not a JSON object falls through to a plain text message (type 1) with
            // the text unchanged. For null text the constructor fails, and the
            // NullPointerException catch sends it the same way.
            json = new JSONObject(text);
        } catch (JSONException | NullPointerException e) {
            return LinkMessageClient.createMsgModelStatic(null, to.getId(), to.getName(), to.getTalkWithType(), 1, text);
        }
        // A missing type becomes "", so none of the type branches match, and only the picture/icon
        // and title fallbacks below can apply.
        String type = json.optString("type", "").toLowerCase();
        String title = json.optString("title", null);
        String content = json.optString("content", null);
        String icon = json.optString("icon", null);
        String brief = json.optString("brief", null);
        int msgType = 1;
        String msgContent = content;
        // Example: type "website", title "News", content "u" gives type 10 with url "u", brief
        // share_an_article + "News", and msg_content "News". A null title adds nothing to the
        // brief.
        if ("website".equals(type) && !TextUtils.isEmpty(content)) {
            JSONObject card = new JSONObject();
            card.put("url", content);
            card.put("brief", UITools.getLocaleTextResource(R.string.share_an_article) + (title == null ? "" : title));
            card.put("msg_content", title);
            msgType = 10;
            msgContent = card.toString();
        } else if ("file".equals(type) && !TextUtils.isEmpty(content)) {
            msgType = 3;
            msgContent = BlogFromSharedFragment.generateMsgDiskContent(FileUtil.getFileExtentions(content), content,
                    TextUtils.isEmpty(title) ? FileUtil.getFileName(content) : title, 0);
        } else if ("action".equals(type)) {
            JSONObject card = new JSONObject();
            card.put("action_params", content);
            card.put("title", title);
            card.put("desc", brief);
            card.put("icon", icon);
            card.put("brief", brief);
            msgType = 11;
            msgContent = card.toString();
        } else if (("picture".equals(type) || TextUtils.isEmpty(content)) && !TextUtils.isEmpty(icon)) {
            msgType = 2;
            msgContent = new JSONObject().put("download_url", icon).toString();
        } else if (TextUtils.isEmpty(content)) {
            msgContent = title;
        }
        return LinkMessageClient.createMsgModelStatic(null, to.getId(), to.getName(), to.getTalkWithType(), msgType, msgContent);
    }
}
