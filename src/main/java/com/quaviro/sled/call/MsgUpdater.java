/*
 * Fluent editor for a stored message. create refreshes the model, the setters change fields or
 * keys in its local extra info JSON, and the chain ends with save or commit. save only persists.
 * commit persists, reloads the conversation's unread count and messages, sends a local
 * ACTION_REFRESH_ONE_MSG broadcast carrying the msgId, and posts a ReceiveMessageEvent.
 */
package com.quaviro.sled.call;

import android.content.Intent;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.CommonStatic;
import com.quaviro.sled.eventbus.BGEventBus;
import com.quaviro.sled.eventbus.event.message.ReceiveMessageEvent;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.tcp.link.ChatConversationManager;

import java.util.Date;

import org.json.JSONObject;

public class MsgUpdater {
    protected DMessageModel msg;

    public static MsgUpdater create(DMessageModel msg){
        return new MsgUpdater(msg);
    }

    public MsgUpdater(DMessageModel msg) {
        this.msg = msg;
        // refresh runs before any setter can be chained, so every change is applied after it.
        msg.refresh();
    }

    public MsgUpdater setPlayed(boolean played){
        msg.setPlayed(played);
        return this;
    }

    public MsgUpdater setSendTime(Date sendTime){
        msg.setSendTime(sendTime);
        return this;
    }

    public MsgUpdater setRead(boolean read){
        msg.setRead(read);
        return this;
    }
    /**
     * Read-modify-write on local extra info: creates the JSON when absent, puts playDuration and
     * writes the object back. Errors are logged and the chain carries on without the change. The
     * setters below do the same with playDurationString, desc and rejoinDisable.
     */
    public MsgUpdater setPlayDuration(long playDuration){
        try {
            JSONObject extraInfo  = msg.getLocalExtraInfo();
            if (extraInfo  == null) {
                extraInfo  = new JSONObject();
            }
            extraInfo .put("playDuration",playDuration);
            msg.setLocalExtraInfo(extraInfo );
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return this;
    }

    public MsgUpdater setPlayDurationString(String playDurationString){
        try {
            JSONObject extraInfo  = msg.getLocalExtraInfo();
            if (extraInfo  == null) {
                extraInfo  = new JSONObject();
            }
            extraInfo .put("playDurationString",playDurationString);
            msg.setLocalExtraInfo(extraInfo );
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return this;
    }

    public MsgUpdater setBrief(String brief){
        try {
            JSONObject extraInfo  = msg.getLocalExtraInfo();
            if (extraInfo  == null) {
                extraInfo  = new JSONObject();
            }
            // The brief is stored under the key desc.
            extraInfo .put("desc",brief);
            msg.setLocalExtraInfo(extraInfo );
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return this;
    }

    public MsgUpdater setRejoinDisable(boolean rejoinDisable){
        try {
            JSONObject extraInfo  = msg.getLocalExtraInfo();
            if (extraInfo  == null) {
                extraInfo  = new JSONObject();
            }
            extraInfo .put("rejoinDisable",rejoinDisable);
            msg.setLocalExtraInfo(extraInfo );
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return this;
    }

    public void save(){
        msg.save();
    }

    /**
     * save runs first, so the reloads, the broadcast and the event all see the persisted values.
     */
    public void commit(){
        save();
        ChatConversationManager.getInstance().reloadUnreadCount(msg.getTalkWithId());
        ChatConversationManager.getInstance().reloadMsg(msg.getTalkWithType(), msg.getTalkWithId());
        Intent intent = new Intent(CommonStatic.ACTION_REFRESH_ONE_MSG);
        intent.putExtra("msgId",msg.getMsgId());
        BaseApplication.Instance.sendLocalBroadcast(intent);
        ReceiveMessageEvent event = ReceiveMessageEvent.fromMsg(msg);
        BGEventBus.getInstance().getEventBus().post(event);
    }
}
