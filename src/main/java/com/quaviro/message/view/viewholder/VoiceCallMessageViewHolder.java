package com.quaviro.message.view.viewholder;

import android.view.View;

import com.quaviro.message.view.ChatRecycleView;

/** The record of a voice call (type 22), shown by its brief. */
public class VoiceCallMessageViewHolder extends BriefMessageViewHolder {
    public VoiceCallMessageViewHolder(View itemView, ChatRecycleView.Adapter adapter, boolean isReceiver) {
        super(itemView, adapter, isReceiver);
    }
}
