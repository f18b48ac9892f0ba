package com.quaviro.message.view.viewholder;

import android.view.View;

import com.quaviro.message.view.ChatRecycleView;

/** A red packet (type 18), shown by its brief. */
public class RedPacketMessageViewHolder extends BriefMessageViewHolder {
    public RedPacketMessageViewHolder(View itemView, ChatRecycleView.Adapter adapter, boolean isReceiver) {
        super(itemView, adapter, isReceiver);
    }
}
