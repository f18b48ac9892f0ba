package com.quaviro.sled.module.message;

import android.content.Context;

/**
 * Makes the content view of a message type.
 */
public interface IMessageContentViewFactory {
    IMessageContentView createMessageContentView(Context context, int msgType);
}
