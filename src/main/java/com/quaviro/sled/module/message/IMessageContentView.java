package com.quaviro.sled.module.message;

import android.view.View;

/**
 * Shows one message content outside a chat bubble.
 */
public interface IMessageContentView {
    void setMessageContent(IMessageContent messageContent);

    View getView();
}
