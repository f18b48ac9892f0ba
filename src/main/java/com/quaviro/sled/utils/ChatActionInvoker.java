package com.quaviro.sled.utils;

import android.content.Context;
import android.text.TextUtils;

import com.quaviro.sled.model.MessageModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.LogPrint;

/**
 * Runs what an account's application message asks for when its conversation is opened: the
 * message's action parameters, with the message itself as the action's extra (actions such as
 * AffairTodo read the conversation from it).
 */
public class ChatActionInvoker {

    public static void invoke(Context context, MessageModel message) {
        if (message == null)
            return;
        String actionParam = message.getActionParam();
        if (TextUtils.isEmpty(actionParam)) {
            LogPrint.debug("ChatActionInvoker", "no action in message " + message.getMsgId());
            return;
        }
        try {
            ModuleApiManager.getDiscoveryApi().invoke(context, actionParam, null, message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
