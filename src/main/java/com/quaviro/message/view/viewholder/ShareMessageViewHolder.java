/*
 * Renders a shared-content bubble in one of two layouts that live in the same inflated content
 * view, choosing one at each bind from the ShareMessageContent. Content with no URL, or with an
 * action parameter, uses the blog layout: the title shows the message text with expressions and
 * @-mentions, and a tap hands the action parameter to the discovery module API. Otherwise the link
 * layout shows a title and subtitle, a tap opens the URL in LinkWebviewActivity, and
 * collectionAction adds a "collect" long-press entry. Views, listener and collectionAction are
 * reset on every bind because the holder is reused.
 */
package com.quaviro.message.view.viewholder;

import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.sled.activity.LinkWebviewActivity;
import com.quaviro.sled.http.UamApiService;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.model.collection.HrefCollectionContent;
import com.quaviro.sled.model.message.ShareMessageContent;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.AtSpan;
import com.quaviro.sled.util.ExpressionsFactory;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.UnitConverter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareMessageViewHolder extends MessageOrientationBubbleViewHolder {
    /**
     * Assigned in setMessageEntityCore and read by the click listener and collect action set up in
     * the same bind.
     */
    protected ShareMessageContent shareMessageContent;

    protected ImageView iconView;
    protected TextView titleView;
    protected TextView briefView;

    /**
     * Holds the parsed title from the last handleNewMsg; only written on the blog-layout path.
     */
    protected SpannableStringBuilder ssb;

    public ShareMessageViewHolder(View convertView, ChatRecycleView.Adapter adapter, boolean isReceiver) {
        super(convertView, adapter, isReceiver);
    }

    @Override
    public void initialize() {
        super.initialize();
        View contentView = layoutInflater.inflate(R.layout.chat_msg_content_share, null);
        setContentView(contentView);

        // Only the long press is wired here; the tap listener depends on the message and is set
        // per bind in handleNewMsg or handleOldMsg.
        contentView.setOnLongClickListener(defaultLongClickListener);
    }

    @Override
    protected void initSelfAfterSetContentView() {
        super.initSelfAfterSetContentView();
        contentLayout.setBackgroundResource(R.drawable.chat_msg_cell_self_inversion_selector);
    }

    @Override
    public void setMessageEntityCore(DMessageModel msgEntity) {
        super.setMessageEntityCore(msgEntity);

        // The cast requires the message's content object to be a ShareMessageContent; any other
        // type throws ClassCastException here.
        shareMessageContent = (ShareMessageContent) msgEntity.getMessageContent();

        // Examples: url "" gives the blog layout; url "u" with actionParam "p" also gives the blog
        // layout; url "u" with an empty actionParam gives the link layout.
        if (TextUtils.isEmpty(shareMessageContent.getUrl()) || !TextUtils.isEmpty(shareMessageContent.getActionParam())) {  // 如果没有URL或者有actionParam，那就是新消息
            showShareBlogLayout();

            View shareLinkLayout = contentView.findViewById(R.id.cell_share_blog_layout);
            ViewGroup.LayoutParams layoutParams = shareLinkLayout.getLayoutParams();
            // The bubble width is 62% of the screen width, truncated; for a screen width of 1080
            // that is (int) 669.6 = 669.
            layoutParams.width = (int) (UnitConverter.getScreenWidth() * 0.62);
            shareLinkLayout.setLayoutParams(layoutParams);

            briefView = (TextView) shareLinkLayout.findViewById(R.id.brief_view);
            titleView = (TextView) shareLinkLayout.findViewById(R.id.tv_title_shared);
            iconView = (ImageView) shareLinkLayout.findViewById(R.id.iv_icon_shared);
            shareMessageContent.setIconView(iconView, R.drawable.chat_ic_share_default_blog);

            // Clearing this is what keeps the collect entry off the menu on this path; otherwise a
            // value left by an earlier link-layout bind of this reused holder would remain.
            collectionAction = null;
            handleNewMsg();
        } else { // 如果有URL，那就是老消息
            showShareLineLayout();

            View shareLinkLayout = contentView.findViewById(R.id.cell_share_link_layout);
            ViewGroup.LayoutParams layoutParams = shareLinkLayout.getLayoutParams();
            layoutParams.width = (int) (UnitConverter.getScreenWidth() * 0.62);
            shareLinkLayout.setLayoutParams(layoutParams);

            briefView = (TextView) shareLinkLayout.findViewById(R.id.brief_view);
            titleView = (TextView) shareLinkLayout.findViewById(R.id.tv_title_shared);
            iconView = (ImageView) shareLinkLayout.findViewById(R.id.iv_icon_shared);
            shareMessageContent.setIconView(iconView, R.drawable.chat_ic_share_link);

            handleOldMsg();
        }
    }

    private void showShareLineLayout() {
        contentView.findViewById(R.id.cell_share_link_layout).setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.cell_share_blog_layout).setVisibility(View.GONE);
    }

    private void showShareBlogLayout() {
        contentView.findViewById(R.id.cell_share_link_layout).setVisibility(View.GONE);
        contentView.findViewById(R.id.cell_share_blog_layout).setVisibility(View.VISIBLE);
    }

    protected void handleNewMsg() {
        String iconPath = shareMessageContent.getIconPath();
        String shareTitle = shareMessageContent.getMsgContent();
        String msgContent = shareMessageContent.getMsgContent();
        final String actionParams = shareMessageContent.getActionParam();

        if (!TextUtils.isEmpty(msgContent)) {
            // Expressions are parsed first, then @-mention spans are filled into the same builder
            // at the title's text size, and the result becomes the title.
            ssb = ExpressionsFactory.getInstance().parseExpressionsOfContent(msgContent, 0.8f);
            AtSpan.fillSpannableStringBuilder(context, ssb, titleView.getTextSize()); // 显示@人
            titleView.setText(ssb);
        } else {
            // Clears text left over from a previous bind of this reused view.
            titleView.setText(null);
        }

        final Map<String, String> defaultParams = new HashMap<String, String>();
        defaultParams.put("iconPath", iconPath);
        // Appending "" turns a null title into the string "null" instead of storing null in the
        // map.
        defaultParams.put("shareTitle", shareTitle + "");

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from the discovery call is printed and swallowed, and because the
                // read receipt is inside the try, it is sent only if invoke returns normally.
                try {
                    ModuleApiManager.getDiscoveryApi().invoke(context, actionParams, defaultParams);
                    sendReadedWhenReceiver();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    protected void handleOldMsg() {
        final String url = shareMessageContent.getUrl();
        String title = shareMessageContent.getMsgContent();
        String subTitle = shareMessageContent.getSubtitle();
        // With no subtitle, the brief line shows the URL itself.
        if (TextUtils.isEmpty(subTitle))
            subTitle = url;

        briefView.setText(subTitle);
        titleView.setText(title);

        contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if (!TextUtils.isEmpty(url)) {
                        // Besides the URL, the web view receives the sender's type, id, name and
                        // display name and the message id as extras.
                        Intent intent = LinkWebviewActivity.createIntent(context, null, url, true);
                        intent.putExtra("sourceType", msgEntity.getFromType());
                        intent.putExtra("sourceId", msgEntity.getFromId());
                        intent.putExtra("sourceName", msgEntity.getFromName());
                        intent.putExtra("sourceDisplayName", msgEntity.getSourceDisplayName());
                        intent.putExtra("inlineMsgId", msgEntity.getMsgId());
                        context.startActivity(intent);
                    } else if (!TextUtils.isEmpty(shareMessageContent.getActionParam())) {
                        final Map<String, String> defaultParams = new HashMap<String, String>();
                        defaultParams.put("iconPath", shareMessageContent.getIconPath());
                        defaultParams.put("shareTitle", shareMessageContent.getSubtitle() + "");
                        ModuleApiManager.getDiscoveryApi().invoke(context, shareMessageContent.getActionParam(), defaultParams);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Unlike the blog path, the read receipt sits after the try block, so it is sent
                // even when opening the link throws.
                sendReadedWhenReceiver();
            }
        });

        // Only set non-null on the link-layout path. The "collect" menu entry is offered only while
        // this is non-null.
        collectionAction = new Method.Action() {
            @Override
            public void invoke() {
                // Builds an href-type collection entry from the sender fields, the brief text as
                // currently displayed (subtitle or the URL fallback) and the URL, then submits it
                // through UamApiService.
                UnityCollectionModel collectionModel = new UnityCollectionModel();
                collectionModel.setSourceType(msgEntity.getFromType());
                collectionModel.setSourceId(msgEntity.getFromId());
                collectionModel.setSourceName(msgEntity.getFromName());
                collectionModel.setSourceDisplayName(msgEntity.getSourceDisplayName());
                collectionModel.setContentType(UnityCollectionModel.CONTENT_TYPE_HREF);
                // The cast requires getCollectionContent to return an HrefCollectionContent once
                // the content type is set to CONTENT_TYPE_HREF.
                HrefCollectionContent collectionContent = (HrefCollectionContent) collectionModel.getCollectionContent();
                collectionContent.setBrief(briefView.getText().toString());
                collectionContent.setUrl(url);

                UamApiService.addUnityCollection(collectionModel);
            }
        };
    }

    /**
     * Written during binding and read by getContextMenuItemList and onContextMenuItemClick, so it
     * is the state linking the current message to the long-press menu.
     */
    protected Method.Action collectionAction;

    @Override
    protected List<ViewHolderLongClickMenu> getContextMenuItemList() {
        List<ViewHolderLongClickMenu> result = super.getContextMenuItemList();
        // Collect, when present, goes before reply, and both follow the inherited entries.
        if (collectionAction != null)
            result.add(getLongClickMenuCollection());
        result.add(getLongClickMenuReply());
        return result;
    }

    @Override
    protected void onContextMenuItemClick(ViewHolderLongClickMenu menu) {
        // The collect entry is matched with equals against getLongClickMenuCollection(); it is
        // only offered while collectionAction is non-null, so invoke() runs the action from the
        // current bind.
        if (menu != null && menu.equals(getLongClickMenuCollection()))
            collectionAction.invoke();
        else
            super.onContextMenuItemClick(menu);
    }
}
