package com.quaviro.message.view.viewholder;

import android.view.View;

import com.quaviro.message.view.ChatRecycleView;

/** The record of a video call (type 15), shown by its brief. */
public class VideoCallMessageViewHolder extends BriefMessageViewHolder {
    public VideoCallMessageViewHolder(View itemView, ChatRecycleView.Adapter adapter, boolean isReceiver) {
        super(itemView, adapter, isReceiver);
    }
}
