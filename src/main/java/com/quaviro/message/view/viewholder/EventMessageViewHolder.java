/*
 * Shows an event message as a single text view holding EventMessageContent.getValue(), in a
 * bubble. The base class's own-message and other-message setup hooks make the text white and black
 * respectively.
 */
package com.quaviro.message.view.viewholder;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.sled.messagecenter.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.message.EventMessageContent;

public class EventMessageViewHolder extends MessageOrientationBubbleViewHolder {
    /**
     * Holds the message from the most recent setMessageEntityCore call.
     */
    protected DMessageModel msgEntity;
    protected TextView textView;
    public EventMessageViewHolder(View itemView, ChatRecycleView.Adapter adapter, boolean isReceiver) {
        super(itemView, adapter, isReceiver);
    }

    @Override
    public void initialize() {
        super.initialize();
        // The inflated layout's root is itself the TextView, so it is cast directly and used as
        // the whole content view.
        textView = (TextView)layoutInflater.inflate(R.layout.chat_msg_content_single_text, null);
        setContentView(textView);
    }

    @Override
    protected void initOtherAfterSetContentView() {
        super.initOtherAfterSetContentView();
        textView.setTextColor(Color.BLACK);
    }

    @Override
    protected void initSelfAfterSetContentView() {
        super.initSelfAfterSetContentView();
        textView.setTextColor(Color.WHITE);
    }

    @Override
    public void setMessageEntityCore(DMessageModel msgEntity) {
        super.setMessageEntityCore(msgEntity);
        this.msgEntity = msgEntity;
        // The cast assumes this holder is only bound to messages with event content.
        EventMessageContent messageContent = (EventMessageContent)msgEntity.getMessageContent();
        textView.setText(messageContent.getValue());
    }
}
