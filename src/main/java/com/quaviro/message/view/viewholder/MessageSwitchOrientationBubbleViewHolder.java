/*
 * Styles a bubble message for one of two sender styles each time a message is bound.
 * setMessageEntityCore runs the parent binding first, which hides the avatar and name for Fill,
 * and then applies a layout. Fill centres the row and stretches the bubble to the full width.
 * Normal puts the row back on its side, clears the root padding and lets the bubble wrap its
 * content. The base getSenderStyle returns Normal, so Fill applies only where a subclass returns
 * it.
 */
package com.quaviro.message.view.viewholder;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.sled.model.DMessageModel;

/**
 * A bubble message that can instead fill the row (SenderStyle.Fill), showing its sender inside
 * itself rather than beside it.
 */
public class MessageSwitchOrientationBubbleViewHolder extends MessageOrientationBubbleViewHolder {
    public MessageSwitchOrientationBubbleViewHolder(View itemView, ChatRecycleView.Adapter adapter, boolean isReceiver) {
        super(itemView, adapter, isReceiver);
    }

    @Override
    protected void setMessageEntityCore(DMessageModel msgEntity) {
        super.setMessageEntityCore(msgEntity);
        // Both branches reset every value the other one changes, so a holder that showed one style
        // and is then bound to a message of the other style does not keep the old gravity or
        // width.
        if (getSenderStyle() == SenderStyle.Fill)
            switchFillStyle();
        else
            switchNormalStyle();
    }

    protected void switchFillStyle() {
        rowLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        setContentWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    protected void switchNormalStyle() {
        rowLayout.setGravity(isReceiver ? Gravity.START : Gravity.END);
        rootLayout.setPadding(0, 0, 0, 0);
        setContentWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    protected void setContentWidth(int width) {
        // The cast holds because the parent's initialize adds contentLayout to a LinearLayout row.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        params.width = width;
        contentLayout.setLayoutParams(params);
    }
}
