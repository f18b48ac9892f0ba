/*
 * Lays out a centered gray text row with no bubble and fills it on each bind through getText.
 * Subclasses override getText to take the text from another source.
 */
package com.quaviro.message.view.viewholder;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.util.UnitConverter;

/**
 * A notice in the middle of the chat (type 0: someone joined, the name changed, ...): its text is
 * the message's keyword, else its content's brief.
 */
public class ControlMessageViewHolder extends MessageViewHolder {
    protected TextView textView;

    public ControlMessageViewHolder(View itemView, ChatRecycleView.Adapter adapter) {
        super(itemView, adapter);
    }

    @Override
    public void initialize() {
        super.initialize();
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.GRAY);
        int padding = UnitConverter.dip2px(8);
        // The horizontal padding is twice the 8 dp vertical padding.
        textView.setPadding(padding * 2, padding, padding * 2, padding);
        addContentViewToLayout(textView);
    }

    @Override
    protected void setMessageEntityCore(DMessageModel msgEntity) {
        super.setMessageEntityCore(msgEntity);
        textView.setText(getText(msgEntity));
    }

    protected CharSequence getText(DMessageModel msgEntity) {
        // The keyword wins whenever it is non-null, even if empty; an empty keyword shows a blank
        // row instead of the brief.
        if (msgEntity.getKeyword() != null)
            return msgEntity.getKeyword();
        try {
            // If the content cannot be read, the raw content string is shown instead.
            return msgEntity.getMessageContent().getBrief();
        } catch (Throwable e) {
            return msgEntity.getContent();
        }
    }

    @Override
    protected boolean canOpenSelectMode() {
        // A notice never opens the select mode that this method controls.
        return false;
    }
}
