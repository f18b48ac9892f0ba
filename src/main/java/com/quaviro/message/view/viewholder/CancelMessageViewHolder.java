package com.quaviro.message.view.viewholder;

import android.view.View;

import com.quaviro.message.view.ChatRecycleView;
import com.quaviro.sled.model.DMessageModel;

/** A withdrawn message (type 66): its content is the "... withdrew a message" text. */
public class CancelMessageViewHolder extends ControlMessageViewHolder {
    public CancelMessageViewHolder(View itemView, ChatRecycleView.Adapter adapter) {
        super(itemView, adapter);
    }

    @Override
    protected CharSequence getText(DMessageModel msgEntity) {
        return msgEntity.getContent();
    }
}
