/*
 * Sends a chat message that carries an action: the content is {"key": actionId}, the conversation
 * comes from talkWithId, talkWithName and talkWithType, and the model is saved locally before its
 * D-model form goes to sendDMessage.
 */
package com.quaviro.sled.service.action;

import android.content.Context;

import com.quaviro.sled.model.MessageModel;
import com.quaviro.sled.tcp.link.MessageService;

import org.json.JSONObject;

public class MessageActionInvoker extends BaseActionInvoker
{
    public MessageActionInvoker(Context context)
    {
        super(context);
    }

    @Override
    public void invoke() throws Throwable
    {
        String actionId = params.getProperty("actionId");
        String talkWithId = params.getProperty("talkWithId");
        String talkWithName = params.getProperty("talkWithName");
        // talkWithType must be an integer string; a missing or non-numeric value makes
        // Integer.parseInt throw before any message is created.
        int talkWithType = Integer.parseInt(params.getProperty("talkWithType"));

        JSONObject content = new JSONObject();
        content.put("key", actionId);
        MessageModel msgModel = (MessageModel) MessageService.getClient().createMsgModel(null, talkWithId, talkWithName,
                talkWithType, 8, content.toString());
        msgModel.save();
        MessageService.getClient().sendDMessage(msgModel.toDModel() , null , null);
    }
}
