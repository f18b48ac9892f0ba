package com.quaviro.sled.model;

import com.quaviro.sled.util.UITools;

/**
 * A hint shown on a conversation in the list, such as "someone mentioned me": key tells its
 * kind, value is the text shown, refMsgId the message it points at. Tags with readType 0 go
 * away when the conversation is read. Stored as JSON inside DChatConversationModel.tag.
 */
public class DChatConversationTagModel {

    public static final String VALUE_AT_ME = UITools.getString("chat_tag_at_me");
    public static final String VALUE_AT_ALL = UITools.getString("chat_tag_at_all");
    public static final String VALUE_NEW_BULLETIN = UITools.getString("chat_tag_new_bulletin");

    private String key;
    private String value;
    private String refMsgId;
    private long sendTime;
    private int readType;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getRefMsgId() {
        return refMsgId;
    }

    public void setRefMsgId(String refMsgId) {
        this.refMsgId = refMsgId;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    /**
     * 0: the tag is cleared when the conversation is read.
     */
    public int getReadType() {
        return readType;
    }
}
