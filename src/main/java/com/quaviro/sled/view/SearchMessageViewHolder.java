package com.quaviro.sled.view;

import android.content.Context;

import com.quaviro.message.search.MessageUnitySearchViewHolder;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.DateUtil;

/**
 * A found message inside one conversation: its sender, time and text with the keyword marked.
 * Tapping opens the chat at that message.
 */
public class SearchMessageViewHolder extends MessageUnitySearchViewHolder {
    public SearchMessageViewHolder(Context context) {
        super(context);
    }

    public void setModel(DMessageModel msg, String keyWord) {
        this.searchValue = keyWord;
        this.model = msg;
        ModuleApiManager.getContactApi().setAvatar(photoView, msg.getFromType(), msg.getFromId(), msg.getFromName());
        nameView.setText(msg.getFromName());
        dateView.setText(DateUtil.getDateContent(msg.getSendTime().getTime()));
        keywordView.setText(ViewUtil.highlightKeyword(ChatConversationViewHolder.getMessageContent(
                ModuleApiManager.getAuthApi().getLoginInfo().getUserId(), msg), keyWord));
    }
}
