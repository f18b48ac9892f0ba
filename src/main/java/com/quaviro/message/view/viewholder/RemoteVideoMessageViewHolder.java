package com.quaviro.message.view.viewholder;

import android.view.View;

import com.quaviro.message.view.ChatRecycleView;

/** A video kept on the video service (type 23), shown by its brief. */
public class RemoteVideoMessageViewHolder extends BriefMessageViewHolder {
    public RemoteVideoMessageViewHolder(View itemView, ChatRecycleView.Adapter adapter, boolean isReceiver) {
        super(itemView, adapter, isReceiver);
    }
}
