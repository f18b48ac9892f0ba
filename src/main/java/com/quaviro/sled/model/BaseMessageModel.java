/*
 * Holds one chat message as ActiveAndroid columns and moves it three ways: to the server as JSON
 * through getSendJson, back from the server's JSON through loadSendJson, and between Android
 * components as a Parcel. The Parcel constructor and writeToParcel must list the fields in exactly
 * the same order. The JSON methods cover only a subset of fields and leave local ones, such as
 * file paths, keyword and send status, as they were. initVisible derives isVisible from msgType,
 * so it must run after msgType is set.
 */
package com.quaviro.sled.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Key;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A chat message as the link sends and receives it: the same `new_message` row DMessageModel
 * maps, with send time as epoch millis and the read flags as 0/1 ints. getSendJson() is the
 * JSON the server gets.
 */
public abstract class BaseMessageModel extends Model implements Parcelable {
    /**
     * msgId is the message's key column, and it leads both the JSON and the Parcel layout.
     */
    @Key
    @Column(name = "msg_id")
    protected String msgId;
    @Column(name = "from_id")
    protected String fromId;
    @Column(name = "from_name")
    protected String fromName;
    @Column(name = "from_type")
    protected int fromType;
    @Column(name = "from_company")
    protected String fromCompany;
    @Column(name = "to_id")
    protected String toId;
    @Column(name = "to_name")
    protected String toName;
    @Column(name = "to_type")
    protected int toType;
    @Column(name = "to_company")
    protected String toCompany;
    @Column(name = "msg_type")
    protected int msgType;
    @Column(name = "send_time")
    protected long sendTime;
    @Column(name = "content")
    protected String content;
    /**
     * Not part of the server JSON; it travels only in rows and the Parcel.
     */
    @Column(name = "created_time")
    protected long createdTime;
    @Column(name = "talk_with_company")
    protected String talkWithCompany;
    @Column(name = "talk_with_id")
    protected String talkWithId;
    @Column(name = "talk_with_name")
    protected String talkWithName;
    @Column(name = "talk_with_type")
    protected int talkWithType;
    /**
     * Kept as 0 or 1; loadSendJson turns the JSON boolean isRead into this form.
     */
    @Column(name = "is_read")
    protected int isRead;
    /**
     * Local only: neither JSON method touches it, so a loadSendJson call leaves it unchanged.
     */
    @Column(name = "send_status")
    protected int sendStatus;
    @Column(name = "is_received")
    protected int isReceived;
    @Column(name = "keyword")
    protected String keyword;
    @Column(name = "file_path")
    protected String filePath;
    @Column(name = "thumbnail_path")
    protected String thumbnailPath;
    /**
     * Stored under is_voice_played and absent from both JSON methods, so it changes only locally.
     */
    @Column(name = "is_voice_played")
    protected boolean isPlayed;
    @Column(name = "receipt_status")
    protected int receiptStatus;
    /**
     * Starts true, so a message stays visible until initVisible or the server JSON says otherwise;
     * loadSendJson also falls back to true when the key is absent.
     */
    @Column(name = "is_visible")
    protected boolean isVisible = true;
    /**
     * Starts false on a new object, but loadSendJson sets it to true when the JSON has no
     * isCountUnread key.
     */
    @Column(name = "is_count_unread")
    protected boolean isCountUnread;
    @Column(name = "is_need_read_receipt")
    protected boolean isNeedReadReceipt;
    @Column(name = "is_delete_after_read")
    protected boolean isDeleteAfterRead;
    @Column(name = "at_user_ids")
    protected String atUserIds;
    @Column(name = "to_device_types")
    protected String toDeviceTypes;
    @Column(name = "is_readed_on_screen")
    protected int isReadOnScreen;
    @Column(name = "reply_msg_id")
    protected String replyMsgId;
    /**
     * Starts true, and loadSendJson keeps it true when the key is missing.
     */
    @Column(name = "is_hint_4_old_client")
    protected boolean isHint4OldClient = true;
    @Column(name = "local_extra_info")
    protected String localExtraInfo;
    /**
     * When non-empty, getSendJson sends this in place of both contentForSend and content.
     */
    @Column(name = "encrypted_content")
    protected String encryptedContent;
    @Column(name = "is_readonly")
    protected boolean isReadOnly;
    @Column(name = "is_need_retry")
    protected boolean isNeedRetry;
    @Column(name = "protocol_version_since")
    protected String protocolVersionSince;
    /**
     * The second choice for the sent content, used only when encryptedContent is empty.
     */
    @Column(name = "content_for_send")
    protected String contentForSend;

    /** Not stored: set once the package was written, so the server can tell a resend. */
    protected boolean isResend;
    /** Not stored: came in the batch of messages kept while offline. */
    protected boolean isOffLineMsg;

    /**
     * ActiveAndroid creates models by reflection when it loads rows, which needs a no-argument
     * constructor in each concrete subclass.
     */
    protected BaseMessageModel() {
        super();
    }

    /**
     * Message types the user does not see as a bubble: control messages such as receipts (0),
     * revokes (67) and call signalling.
     */
    public void initVisible() {
        // Reads msgType, so call it after the type is set; it overwrites any isVisible loaded from
        // JSON. For example, msgType 1 gives true and 67 gives false.
        isVisible = msgType != 0 && msgType != 67 && msgType != 8;
    }

    /** The keyword stored for search: the content's keyword for the given user, or null. */
    public static String generateKeyword(BaseMessageModel msg, String currUserId) {
        // Any failure gives null instead of an exception, including a ClassCastException when msg
        // is not a MessageModel and a NullPointerException when msg is null.
        try {
            DMessageModel dModel = ((MessageModel) msg).toDModel();
            dModel.initWithCurrUser(currUserId);
            // Content that cannot be built yields no keyword.
            if (dModel.getMessageContent() == null)
                return null;
            return dModel.getMessageContent().getMsgKeyword();
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * The JSON the server gets for this message. The content travels as it is here;
     * MessageSendPackage encodes it. An encrypted content, when set, goes instead of the plain one.
     */
    public String getSendJson() throws JSONException {
        // org.json drops a key that is put with a null value, so null strings among the fields
        // below simply leave their keys out of the JSON.
        JSONObject json = new JSONObject();
        json.put("msgId", msgId);
        json.put("fromId", fromId);
        json.put("fromName", fromName);
        json.put("fromType", fromType);
        json.put("fromCompany", fromCompany);
        json.put("toId", toId);
        json.put("toName", toName);
        json.put("toType", toType);
        json.put("toCompany", toCompany);
        json.put("msgType", msgType);
        // TextUtils.isEmpty treats null and "" alike. For example, encryptedContent "e" sends "e";
        // an empty encryptedContent with contentForSend "s" sends "s"; both empty with a null
        // content sends "", so this key is always present.
        json.put("content", !TextUtils.isEmpty(encryptedContent) ? encryptedContent
                : (!TextUtils.isEmpty(contentForSend) ? contentForSend : (content == null ? "" : content)));
        json.put("sendTime", sendTime);
        // isResend is sent although it is never stored, while isOffLineMsg is neither sent nor
        // stored.
        json.put("isResend", isResend);
        json.put("isVisible", isVisible);
        json.put("isCountUnread", isCountUnread);
        json.put("isNeedReadReceipt", isNeedReadReceipt);
        json.put("isDeleteAfterRead", isDeleteAfterRead);
        json.put("isHint4OldClient", isHint4OldClient);
        // These four keys are written only when set, so the receiver finds no key rather than a
        // null.
        if (atUserIds != null) json.put("atUserIds", atUserIds);
        if (toDeviceTypes != null) json.put("toDeviceTypes", toDeviceTypes);
        if (replyMsgId != null) json.put("replyMsgId", replyMsgId);
        if (protocolVersionSince != null) json.put("protocolVersionSince", protocolVersionSince);
        // Returns the JSON text rather than the object.
        return json.toString();
    }

    /** Fills the fields getSendJson writes, from a message JSON of the server. */
    protected void loadSendJson(JSONObject json) {
        // optString with a null fallback gives null for a missing key, so absent string fields
        // clear any earlier value.
        msgId = json.optString("msgId", null);
        fromId = json.optString("fromId", null);
        fromName = json.optString("fromName", null);
        // optInt gives 0 when the key is missing or not a number.
        fromType = json.optInt("fromType");
        fromCompany = json.optString("fromCompany", null);
        toId = json.optString("toId", null);
        toName = json.optString("toName", null);
        toType = json.optInt("toType");
        toCompany = json.optString("toCompany", null);
        msgType = json.optInt("msgType");
        // Falls back to "" rather than null, matching the empty content getSendJson sends when
        // content is null.
        content = json.optString("content", "");
        sendTime = json.optLong("sendTime");
        // isVisible, isCountUnread and isHint4OldClient fall back to true, the other flags to
        // false.
        isVisible = json.optBoolean("isVisible", true);
        isCountUnread = json.optBoolean("isCountUnread", true);
        isNeedReadReceipt = json.optBoolean("isNeedReadReceipt");
        isDeleteAfterRead = json.optBoolean("isDeleteAfterRead");
        isHint4OldClient = json.optBoolean("isHint4OldClient", true);
        // The JSON boolean becomes the stored 0/1 form; getSendJson never writes isRead back.
        isRead = json.optBoolean("isRead") ? 1 : 0;
        atUserIds = json.optString("atUserIds", null);
        toDeviceTypes = json.optString("toDeviceTypes", null);
        replyMsgId = json.optString("replyMsgId", null);
        // isResend, encryptedContent and contentForSend are not read, so they keep whatever the
        // object held.
        protocolVersionSince = json.optString("protocolVersionSince", null);
    }

    // Parcel layout: strings, then ints, then longs, then booleans, each in field order.
    protected BaseMessageModel(Parcel in) {
        // Every read must match writeToParcel's write at the same position; a field added to one
        // and not the other shifts every later value.
        msgId = in.readString();
        fromId = in.readString();
        fromName = in.readString();
        fromCompany = in.readString();
        toId = in.readString();
        toName = in.readString();
        toCompany = in.readString();
        content = in.readString();
        talkWithCompany = in.readString();
        talkWithId = in.readString();
        talkWithName = in.readString();
        keyword = in.readString();
        filePath = in.readString();
        thumbnailPath = in.readString();
        atUserIds = in.readString();
        toDeviceTypes = in.readString();
        replyMsgId = in.readString();
        localExtraInfo = in.readString();
        encryptedContent = in.readString();
        protocolVersionSince = in.readString();
        contentForSend = in.readString();
        // Ints follow the 21 strings in the order writeToParcel writes them.
        fromType = in.readInt();
        toType = in.readInt();
        msgType = in.readInt();
        talkWithType = in.readInt();
        isRead = in.readInt();
        sendStatus = in.readInt();
        isReceived = in.readInt();
        receiptStatus = in.readInt();
        isReadOnScreen = in.readInt();
        sendTime = in.readLong();
        createdTime = in.readLong();
        // Parcel.readBooleanArray throws when the written length differs from this array's, so the
        // size 10 must equal the number of flags writeToParcel writes.
        boolean[] flags = new boolean[10];
        in.readBooleanArray(flags);
        isPlayed = flags[0];
        isVisible = flags[1];
        isCountUnread = flags[2];
        isNeedReadReceipt = flags[3];
        isDeleteAfterRead = flags[4];
        isHint4OldClient = flags[5];
        isReadOnly = flags[6];
        isNeedRetry = flags[7];
        // isResend and isOffLineMsg are not stored but do travel in the Parcel, so they survive
        // passing the message between components.
        isResend = flags[8];
        isOffLineMsg = flags[9];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgId);
        dest.writeString(fromId);
        dest.writeString(fromName);
        dest.writeString(fromCompany);
        dest.writeString(toId);
        dest.writeString(toName);
        dest.writeString(toCompany);
        dest.writeString(content);
        dest.writeString(talkWithCompany);
        dest.writeString(talkWithId);
        dest.writeString(talkWithName);
        dest.writeString(keyword);
        dest.writeString(filePath);
        dest.writeString(thumbnailPath);
        dest.writeString(atUserIds);
        dest.writeString(toDeviceTypes);
        dest.writeString(replyMsgId);
        dest.writeString(localExtraInfo);
        dest.writeString(encryptedContent);
        dest.writeString(protocolVersionSince);
        dest.writeString(contentForSend);
        dest.writeInt(fromType);
        dest.writeInt(toType);
        dest.writeInt(msgType);
        dest.writeInt(talkWithType);
        dest.writeInt(isRead);
        dest.writeInt(sendStatus);
        dest.writeInt(isReceived);
        dest.writeInt(receiptStatus);
        dest.writeInt(isReadOnScreen);
        dest.writeLong(sendTime);
        dest.writeLong(createdTime);
        // The index order here, isPlayed at 0 through isOffLineMsg at 9, is the order the Parcel
        // constructor reads back.
        dest.writeBooleanArray(new boolean[]{isPlayed, isVisible, isCountUnread, isNeedReadReceipt,
                isDeleteAfterRead, isHint4OldClient, isReadOnly, isNeedRetry, isResend, isOffLineMsg});
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public String getMsgId() { return msgId; }
    public void setMsgId(String msgId) { this.msgId = msgId; }
    public String getFromId() { return fromId; }
    public void setFromId(String fromId) { this.fromId = fromId; }
    public String getFromName() { return fromName; }
    public void setFromName(String fromName) { this.fromName = fromName; }
    public int getFromType() { return fromType; }
    public void setFromType(int fromType) { this.fromType = fromType; }
    public String getFromCompany() { return fromCompany; }
    public void setFromCompany(String fromCompany) { this.fromCompany = fromCompany; }
    public String getToId() { return toId; }
    public void setToId(String toId) { this.toId = toId; }
    public String getToName() { return toName; }
    public void setToName(String toName) { this.toName = toName; }
    public int getToType() { return toType; }
    public void setToType(int toType) { this.toType = toType; }
    public String getToCompany() { return toCompany; }
    public void setToCompany(String toCompany) { this.toCompany = toCompany; }
    public int getMsgType() { return msgType; }
    public void setMsgType(int msgType) { this.msgType = msgType; }
    public long getSendTime() { return sendTime; }
    public void setSendTime(long sendTime) { this.sendTime = sendTime; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public long getCreatedTime() { return createdTime; }
    public void setCreatedTime(long createdTime) { this.createdTime = createdTime; }
    public String getTalkWithCompany() { return talkWithCompany; }
    public void setTalkWithCompany(String talkWithCompany) { this.talkWithCompany = talkWithCompany; }
    public String getTalkWithId() { return talkWithId; }
    public void setTalkWithId(String talkWithId) { this.talkWithId = talkWithId; }
    public String getTalkWithName() { return talkWithName; }
    public void setTalkWithName(String talkWithName) { this.talkWithName = talkWithName; }
    public int getTalkWithType() { return talkWithType; }
    public void setTalkWithType(int talkWithType) { this.talkWithType = talkWithType; }
    /**
     * Holds 0 or 1 rather than a boolean, matching the stored column.
     */
    public int getIsRead() { return isRead; }
    public void setIsRead(int isRead) { this.isRead = isRead; }
    public int getSendStatus() { return sendStatus; }
    public void setSendStatus(int sendStatus) { this.sendStatus = sendStatus; }
    public int getIsReceived() { return isReceived; }
    public void setIsReceived(int isReceived) { this.isReceived = isReceived; }
    public String getKeyword() { return keyword; }
    public void setKeyword(String keyword) { this.keyword = keyword; }
    public String getFilePath() { return filePath; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
    public String getThumbnailPath() { return thumbnailPath; }
    public void setThumbnailPath(String thumbnailPath) { this.thumbnailPath = thumbnailPath; }
    public boolean isPlayed() { return isPlayed; }
    public void setPlayed(boolean played) { isPlayed = played; }
    public int getReceiptStatus() { return receiptStatus; }
    public void setReceiptStatus(int receiptStatus) { this.receiptStatus = receiptStatus; }
    public boolean getIsVisible() { return isVisible; }
    public void setIsVisible(boolean isVisible) { this.isVisible = isVisible; }
    public boolean isCountUnread() { return isCountUnread; }
    public void setCountUnread(boolean countUnread) { isCountUnread = countUnread; }
    public boolean isNeedReadReceipt() { return isNeedReadReceipt; }
    public void setNeedReadReceipt(boolean needReadReceipt) { isNeedReadReceipt = needReadReceipt; }
    public boolean isDeleteAfterRead() { return isDeleteAfterRead; }
    public void setDeleteAfterRead(boolean deleteAfterRead) { isDeleteAfterRead = deleteAfterRead; }
    public String getAtUserIds() { return atUserIds; }
    public void setAtUserIds(String atUserIds) { this.atUserIds = atUserIds; }
    public String getToDeviceTypes() { return toDeviceTypes; }
    public void setToDeviceTypes(String toDeviceTypes) { this.toDeviceTypes = toDeviceTypes; }
    public int getIsReadOnScreen() { return isReadOnScreen; }
    public void setIsReadOnScreen(int isReadOnScreen) { this.isReadOnScreen = isReadOnScreen; }
    public String getReplyMsgId() { return replyMsgId; }
    public void setReplyMsgId(String replyMsgId) { this.replyMsgId = replyMsgId; }
    public boolean isHint4OldClient() { return isHint4OldClient; }
    public void setHint4OldClient(boolean hint4OldClient) { isHint4OldClient = hint4OldClient; }
    public String getLocalExtraInfo() { return localExtraInfo; }
    public void setLocalExtraInfo(String localExtraInfo) { this.localExtraInfo = localExtraInfo; }
    public String getEncryptedContent() { return encryptedContent; }
    public void setEncryptedContent(String encryptedContent) { this.encryptedContent = encryptedContent; }
    public boolean isReadOnly() { return isReadOnly; }
    public void setReadOnly(boolean readOnly) { isReadOnly = readOnly; }
    public boolean isNeedRetry() { return isNeedRetry; }
    public void setNeedRetry(boolean needRetry) { isNeedRetry = needRetry; }
    public String getProtocolVersionSince() { return protocolVersionSince; }
    public void setProtocolVersionSince(String protocolVersionSince) { this.protocolVersionSince = protocolVersionSince; }
    public String getContentForSend() { return contentForSend; }
    public void setContentForSend(String contentForSend) { this.contentForSend = contentForSend; }
    /**
     * Held only in memory and in the Parcel; an object loaded from its row has isResend false.
     */
    public boolean isResend() { return isResend; }
    public void setResend(boolean resend) { isResend = resend; }
    /**
     * Like isResend, never stored, so an object loaded from a row reads false.
     */
    public boolean isOffLineMsg() { return isOffLineMsg; }
    public void setOffLineMsg(boolean offLineMsg) { isOffLineMsg = offLineMsg; }
}
