package com.quaviro.message.view.viewholder;

import android.view.View;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.sled.messagecenter.R;

/** A message shown in a bubble: the other side's light, the user's own in the accent colour. */
public class MessageOrientationBubbleViewHolder extends MessageOrientationViewHolder {
    public MessageOrientationBubbleViewHolder(View itemView, ChatRecycleView.Adapter adapter, boolean isReceiver) {
        super(itemView, adapter, isReceiver);
    }

    @Override
    protected void setContentLayoutBackground() {
        contentLayout.setBackgroundResource(isReceiver
                ? R.drawable.chat_msg_cell_other_content_selector
                : R.drawable.chat_msg_cell_self_content_selector);
    }
}
