/*
 * Reuses the orientation bubble from its parent and fills it with one padded text view. Each time
 * the holder is bound, setMessageEntityCore puts the message's brief into that text view.
 */
package com.quaviro.message.view.viewholder;

import android.view.View;
import android.widget.TextView;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.util.UnitConverter;

/** A message shown in its bubble by its content's brief (e.g. "[Voice call] 02:13"). */
public class BriefMessageViewHolder extends MessageOrientationBubbleViewHolder {
    protected TextView textView;

    public BriefMessageViewHolder(View itemView, ChatRecycleView.Adapter adapter, boolean isReceiver) {
        super(itemView, adapter, isReceiver);
    }

    @Override
    public void initialize() {
        super.initialize();
        textView = new TextView(context);
        int padding = UnitConverter.dip2px(10);
        textView.setPadding(padding, padding, padding, padding);
        // A long press on the text goes to the inherited default long-click handler.
        textView.setOnLongClickListener(defaultLongClickListener);
        setContentView(textView);
    }

    @Override
    protected void setMessageEntityCore(DMessageModel msgEntity) {
        super.setMessageEntityCore(msgEntity);
        textView.setText(getText(msgEntity));
    }

    protected CharSequence getText(DMessageModel msgEntity) {
        // Any Throwable while getting the content or its brief falls back to the message keyword,
        // so content that cannot be read still leaves the row with text.
        try {
            return msgEntity.getMessageContent().getBrief();
        } catch (Throwable e) {
            return msgEntity.getKeyword();
        }
    }
}
