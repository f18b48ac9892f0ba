package com.quaviro.message.view;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/** The chat list's layout manager: a linear list the chat builds reversed, newest at the bottom. */
public class ChatLinearLayoutManager extends LinearLayoutManager {
    public ChatLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
