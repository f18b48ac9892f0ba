package com.quaviro.message.view.messagecontent;

import android.content.Context;

import com.quaviro.sled.module.message.IMessageContentView;
import com.quaviro.sled.module.message.IMessageContentViewFactory;

/** Builds the content view of a message type outside a chat bubble; the mixed message (96) has one. */
public class MessageContentViewFactoryImpl implements IMessageContentViewFactory {
    protected static MessageContentViewFactoryImpl instance;

    public static synchronized MessageContentViewFactoryImpl getInstance() {
        if (instance == null)
            instance = new MessageContentViewFactoryImpl();
        return instance;
    }

    @Override
    public IMessageContentView createMessageContentView(Context context, int msgType) {
        if (msgType == 96)
            return new MixMessageContentView(context);
        throw new IllegalArgumentException("no content view for message type " + msgType);
    }
}
