package com.quaviro.sled.tcp.link.receive;

import android.text.TextUtils;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * The server's answer to a sent message (command 4): the message id, the send time the server
 * gave it and, when it was refused, an error code with a text for the user.
 */
public class MessageReceiptModel implements Serializable {
    private static final long serialVersionUID = 2744513021617006514L;

    protected String msgId;
    protected long sendTime;
    protected String errorCode;
    protected String content;

    public static MessageReceiptModel parse(String json) throws Exception {
        JSONObject jsonObject = new JSONObject(json);
        MessageReceiptModel model = new MessageReceiptModel();
        model.msgId = jsonObject.optString("msgId", null);
        model.sendTime = jsonObject.optLong("sendTime");
        model.errorCode = jsonObject.optString("errorCode", null);
        model.content = jsonObject.optString("content", null);
        return model;
    }

    /** Accepted when no error code came. */
    public boolean isSuccess() {
        return TextUtils.isEmpty(errorCode);
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
