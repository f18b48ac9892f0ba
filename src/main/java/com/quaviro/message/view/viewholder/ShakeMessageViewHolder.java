package com.quaviro.message.view.viewholder;

import android.view.View;

import com.quaviro.message.view.ChatRecycleView;

/** A nudge (type 16); the device vibrates when it arrives, shown by its brief. */
public class ShakeMessageViewHolder extends BriefMessageViewHolder {
    public ShakeMessageViewHolder(View itemView, ChatRecycleView.Adapter adapter, boolean isReceiver) {
        super(itemView, adapter, isReceiver);
    }
}
