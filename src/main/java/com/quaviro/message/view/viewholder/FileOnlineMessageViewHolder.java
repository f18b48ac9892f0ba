package com.quaviro.message.view.viewholder;

import android.view.View;

import com.quaviro.message.view.ChatRecycleView;

/** An online (peer-to-peer) file offer (type 25), shown by its brief. */
public class FileOnlineMessageViewHolder extends BriefMessageViewHolder {
    public FileOnlineMessageViewHolder(View itemView, ChatRecycleView.Adapter adapter, boolean isReceiver) {
        super(itemView, adapter, isReceiver);
    }
}
