/*
 * Binds one conversation hit into the shared search row. setModel must run before any click,
 * because onClick reads the stored model to build the in-conversation search intent. The search
 * text is kept in the inherited searchValue, while the keyword line shows the match count rather
 * than matched text.
 */
package com.quaviro.message.search;

import android.content.Context;
import android.view.View;

import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.util.UITools;

/**
 * A conversation row of the search results: who, and how many matching messages it has. Tapping
 * opens the search inside that conversation.
 */
public class MessageSearchChatConversationViewHolder extends MessageUnitySearchViewHolder {
    protected MessageSearchChatConversationModel conversationModel;

    public MessageSearchChatConversationViewHolder(Context context) {
        super(context);
        // The model carries no message time, so the date view inherited from the row is hidden.
        showDateView(false);
    }

    public void setModel(String searchValue, MessageSearchChatConversationModel model) {
        this.searchValue = searchValue;
        this.conversationModel = model;
        ModuleApiManager.getContactApi().setAvatar(photoView, model.getTalkWithType(), model.getTalkWithId(), model.getTalkWithName());
        nameView.setText(model.getTalkWithName());
        // For example, a count of 3 is formatted into the localized related-message-count text.
        keywordView.setText(StringUtil.format(UITools.getLocaleTextResource(R.string.related_message_count), model.getCount()));
    }

    @Override
    public void onClick(View v) {
        context.startActivity(ModuleApiManager.getMsgCenterApi().generaSearchMessageIntent(context,
                conversationModel.getTalkWithType(), conversationModel.getTalkWithId(), conversationModel.getTalkWithName()));
    }
}
