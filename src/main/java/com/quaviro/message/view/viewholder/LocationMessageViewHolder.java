package com.quaviro.message.view.viewholder;

import android.view.View;

import com.quaviro.message.view.ChatRecycleView;

/** A shared location (type 7), shown by its brief. */
public class LocationMessageViewHolder extends BriefMessageViewHolder {
    public LocationMessageViewHolder(View itemView, ChatRecycleView.Adapter adapter, boolean isReceiver) {
        super(itemView, adapter, isReceiver);
    }
}
