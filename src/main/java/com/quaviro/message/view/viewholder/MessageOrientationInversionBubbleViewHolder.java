package com.quaviro.message.view.viewholder;

import android.view.View;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.sled.messagecenter.R;

/**
 * A message whose content is a picture (image, video, emoji): the user's own use the light frame
 * too, so the picture is not tinted by the accent colour.
 */
public class MessageOrientationInversionBubbleViewHolder extends MessageOrientationViewHolder {
    public MessageOrientationInversionBubbleViewHolder(View itemView, ChatRecycleView.Adapter adapter, boolean isReceiver) {
        super(itemView, adapter, isReceiver);
    }

    @Override
    protected void setContentLayoutBackground() {
        contentLayout.setBackgroundResource(isReceiver
                ? R.drawable.chat_msg_cell_other_selector
                : R.drawable.chat_msg_cell_self_inversion_selector);
    }
}
