/*
 * Keeps each read instruct as an ActiveAndroid row keyed by msg_id and turns it into the JSON the
 * server receives. listForSend picks the rows whose is_sended column is still 0, toSendJson
 * serialises each one, and sended sets that column to 1 for one msgId, so that row drops out of
 * the next listForSend. Nothing here deletes a row, so the flag alone separates pending instructs
 * from confirmed ones.
 */
package com.quaviro.sled.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Key;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A read instruct this user owes the server: either everything in a conversation up to
 * lastSendTime, or the listed message ids (cmd 1 burn-after-read, 2 read receipt). Stored until
 * the server's receipt marks it sent, so it is sent again after a restart.
 */
@Table(name = "message_readed_instruct")
public class MessageReadedInstructModel extends Model implements Serializable {
    private static final long serialVersionUID = -1460433364212376437L;

    /**
     * The msg_id value is what sended() matches on, so it must be set before save and must not
     * change while the instruct is pending.
     */
    @Key
    @Column(name = "msg_id")
    protected String msgId;
    @Column(name = "cmd")
    protected int cmd;
    @Column(name = "talk_with_type")
    protected int talkWithType;
    @Column(name = "talk_with_id")
    protected String talkWithId;
    /**
     * Used when the instruct covers a whole conversation (talkWithType and talkWithId); the server
     * gets it as lastSendTime next to toType and toId.
     */
    @Column(name = "last_send_time")
    protected long lastSendTime;
    /**
     * Kept as one string rather than a list, so a caller must build and parse any separator
     * itself; readMsgTypes is stored the same way.
     */
    @Column(name = "read_msg_ids")
    protected String readMsgIds;
    @Column(name = "read_msg_types")
    protected String readMsgTypes;
    @Column(name = "msg_send_to_id")
    protected String msgSendToId;
    @Column(name = "msg_send_to_name")
    protected String msgSendToName;
    @Column(name = "msg_send_to_type")
    protected int msgSendToType;
    @Column(name = "msg_send_to_company")
    protected String msgSendToCompany;
    @Column(name = "client_read_time")
    protected Date clientReadTime;
    /**
     * Stored as 0 or 1, which is why listForSend compares with 0 and sended writes 1.
     */
    @Column(name = "is_sended")
    protected boolean isSended;

    /** Instructs not yet confirmed by the server, oldest first. */
    public static List<MessageReadedInstructModel> listForSend() {
        // Ascending client_read_time gives the earliest reads first; a row read at 09:00 comes
        // before one read at 10:00, and in SQLite a row with no read time sorts ahead of both.
        return new Select().from(MessageReadedInstructModel.class)
                .where("is_sended=?", 0)
                .orderBy("client_read_time ASC")
                .execute();
    }

    /**
     * Runs an SQL UPDATE on every row with this msg_id and loads nothing; an unknown msgId changes
     * no row and raises no error.
     */
    public static void sended(String msgId) {
        new Update(MessageReadedInstructModel.class).set("is_sended=?", 1).where("msg_id=?", msgId).execute();
    }

    /** The JSON sent with command 14; toType/toId name the conversation read up to lastSendTime. */
    public String toSendJson() throws JSONException {
        // With org.json, putting a null value removes the key, so a null readMsgIds, talkWithId or
        // other null string is left out of the JSON rather than sent as null.
        JSONObject json = new JSONObject();
        json.put("msgId", msgId);
        json.put("cmd", cmd);
        json.put("toType", talkWithType);
        json.put("toId", talkWithId);
        json.put("lastSendTime", lastSendTime);
        json.put("readMsgIds", readMsgIds);
        json.put("readMsgTypes", readMsgTypes);
        json.put("msgSendToId", msgSendToId);
        json.put("msgSendToName", msgSendToName);
        json.put("msgSendToType", msgSendToType);
        json.put("msgSendToCompany", msgSendToCompany);
        // A missing read time is sent as 0 rather than omitted; otherwise the value is
        // milliseconds since the epoch from Date.getTime().
        json.put("clientReadTime", clientReadTime == null ? 0 : clientReadTime.getTime());
        return json.toString();
    }

    public String getMsgId() { return msgId; }
    public void setMsgId(String msgId) { this.msgId = msgId; }
    public int getCmd() { return cmd; }
    public void setCmd(int cmd) { this.cmd = cmd; }
    public int getTalkWithType() { return talkWithType; }
    public void setTalkWithType(int talkWithType) { this.talkWithType = talkWithType; }
    public String getTalkWithId() { return talkWithId; }
    public void setTalkWithId(String talkWithId) { this.talkWithId = talkWithId; }
    public long getLastSendTime() { return lastSendTime; }
    public void setLastSendTime(long lastSendTime) { this.lastSendTime = lastSendTime; }
    public String getReadMsgIds() { return readMsgIds; }
    public void setReadMsgIds(String readMsgIds) { this.readMsgIds = readMsgIds; }
    public String getReadMsgTypes() { return readMsgTypes; }
    public void setReadMsgTypes(String readMsgTypes) { this.readMsgTypes = readMsgTypes; }
    public String getMsgSendToId() { return msgSendToId; }
    public void setMsgSendToId(String msgSendToId) { this.msgSendToId = msgSendToId; }
    public String getMsgSendToName() { return msgSendToName; }
    public void setMsgSendToName(String msgSendToName) { this.msgSendToName = msgSendToName; }
    public int getMsgSendToType() { return msgSendToType; }
    public void setMsgSendToType(int msgSendToType) { this.msgSendToType = msgSendToType; }
    public String getMsgSendToCompany() { return msgSendToCompany; }
    public void setMsgSendToCompany(String msgSendToCompany) { this.msgSendToCompany = msgSendToCompany; }
    public Date getClientReadTime() { return clientReadTime; }
    public void setClientReadTime(Date clientReadTime) { this.clientReadTime = clientReadTime; }
    /**
     * Reports the field as loaded or set; sended() writes only to the table, so an instance loaded
     * before that call keeps the value it was loaded with.
     */
    public boolean isSended() { return isSended; }
    public void setSended(boolean sended) { isSended = sended; }
}
