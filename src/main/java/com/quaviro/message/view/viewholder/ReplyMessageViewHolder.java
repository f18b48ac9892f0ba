/*
 * Shows a reply as a vertical block inside the bubble. A grey quote line of at most two lines,
 * "sender name: brief", sits above the reply's own brief. initialize builds the block and hands it
 * to setContentView. Each binding refills both texts from the message and the message it replies
 * to. Tapping the quote asks the chat list to scroll to the quoted message's id.
 */
package com.quaviro.message.view.viewholder;

import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.util.UnitConverter;

/**
 * A message that replies to another: the quoted message ("name: brief") above the reply's own
 * text. Tapping the quote scrolls the chat to the quoted message.
 */
public class ReplyMessageViewHolder extends MessageOrientationBubbleViewHolder {
    protected TextView quoteView;
    protected TextView textView;

    public ReplyMessageViewHolder(View itemView, ChatRecycleView.Adapter adapter, boolean isReceiver) {
        super(itemView, adapter, isReceiver);
    }

    @Override
    public void initialize() {
        // This must run first, because setContentView puts the block into contentLayout, which the
        // parent's initialize creates.
        super.initialize();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = UnitConverter.dip2px(10);
        layout.setPadding(padding, padding, padding, padding);
        quoteView = new TextView(context);
        quoteView.setTextColor(Color.GRAY);
        quoteView.setMaxLines(2);
        quoteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reply is read when the quote is tapped, so a recycled holder uses its
                // current message. Nothing happens if there is no quoted message or no chat list.
                DMessageModel replyMsg = msgEntity.getReplyMsg();
                if (replyMsg != null && chatRecycleView != null)
                    chatRecycleView.scrollToSpecifyMessage(replyMsg.getMsgId());
            }
        });
        textView = new TextView(context);
        textView.setOnLongClickListener(defaultLongClickListener);
        layout.addView(quoteView);
        layout.addView(textView);
        setContentView(layout);
    }

    @Override
    protected void setMessageEntityCore(DMessageModel msgEntity) {
        super.setMessageEntityCore(msgEntity);
        DMessageModel replyMsg = msgEntity.getReplyMsg();
        // With no quoted message the quote line is cleared to empty text and is not hidden.
        quoteView.setText(replyMsg == null ? null : replyMsg.getFromName() + ": " + brief(replyMsg));
        textView.setText(brief(msgEntity));
    }

    protected static String brief(DMessageModel msg) {
        // Any failure while parsing the content, including an Error, falls back to the stored
        // keyword.
        try {
            return msg.getMessageContent().getBrief();
        } catch (Throwable e) {
            return msg.getKeyword();
        }
    }
}
