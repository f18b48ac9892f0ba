package com.quaviro.message.view.viewholder;

import android.view.View;

import com.quaviro.message.view.ChatRecycleView;

/**
 * View holders of complex messages (type 99) by their content type. This app has none of its own,
 * so every complex message shows as not supported.
 */
public class ComplexMessageViewHolderFactory {
    public static boolean isNoImplementViewHolder(int complexType) {
        return true;
    }

    public static MessageViewHolder buildMessageViewHolder(int complexType, View itemView, ChatRecycleView.Adapter adapter, boolean isReceiver) {
        return new NoImplementViewHolder(itemView, adapter, isReceiver);
    }
}
