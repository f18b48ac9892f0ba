/*
 * Extends BaseMessageModel, stored in the new_message table, with a way to build a message from
 * pushed JSON and with conversions to and from DMessageModel. parseJsonToMessage fills the fields
 * through loadSendJson, decodes the content and stamps the receive state; toDModel and fromDModel
 * copy the fields one by one, turning int flags into booleans, a long sendTime into a Date and the
 * localExtraInfo text into a JSONObject, and back again.
 */
package com.quaviro.sled.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;

import com.activeandroid.annotation.Table;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Date;

/** The link's message row; toDModel gives the DBFlow model the rest of the app works with. */
@Table(name = "new_message")
public class MessageModel extends BaseMessageModel {

    /**
     * Android rebuilds a parcelled MessageModel through this CREATOR, so it must stay public and
     * static and delegate to the parcel constructor.
     */
    public static final Parcelable.Creator<MessageModel> CREATOR = new Parcelable.Creator<MessageModel>() {
        @Override
        public MessageModel createFromParcel(Parcel source) {
            return new MessageModel(source);
        }

        @Override
        public MessageModel[] newArray(int size) {
            return new MessageModel[size];
        }
    };

    public MessageModel() {
        super();
    }

    /**
     * All reading from the parcel is left to the superclass constructor.
     */
    protected MessageModel(Parcel in) {
        super(in);
    }

    /**
     * A message the server pushed: the JSON MessageSendPackage sends, with its content Base64
     * encoded. It counts as received, sent and not yet read.
     */
    public static MessageModel parseJsonToMessage(String json) throws Exception {
        // Invalid JSON throws JSONException out of this method, as does any failure in the Base64
        // decode below.
        JSONObject jsonObject = new JSONObject(json);
        MessageModel msg = new MessageModel();
        msg.loadSendJson(jsonObject);
        String content = msg.getContent();
        // Null or empty content is left as it is; otherwise the Base64 text is decoded and read as
        // UTF-8.
        if (!TextUtils.isEmpty(content))
            msg.setContent(new String(Base64.decode(content, Base64.DEFAULT), StandardCharsets.UTF_8));
        msg.setIsReceived(1);
        msg.setSendStatus(3);
        // createdTime is this device's clock at parse time, not a time taken from the JSON.
        msg.setCreatedTime(System.currentTimeMillis());
        // A zero sendTime falls back to the receive time: sendTime 0 with createdTime 5000 ends as
        // sendTime 5000.
        if (msg.getSendTime() == 0)
            msg.setSendTime(msg.getCreatedTime());
        return msg;
    }

    /** The action parameters an application message carries, read as DMessageModel reads them. */
    public String getActionParam() {
        // Builds a whole DMessageModel on each call just to read this one value.
        return toDModel().getActionParam();
    }

    public DMessageModel toDModel() {
        DMessageModel d = new DMessageModel();
        d.setMsgId(msgId);
        d.setFromId(fromId);
        d.setFromName(fromName);
        d.setFromType(fromType);
        d.setFromCompany(fromCompany);
        d.setToId(toId);
        d.setToName(toName);
        d.setToType(toType);
        d.setToCompany(toCompany);
        d.setMsgType(msgType);
        // A sendTime of 0 becomes a Date at the epoch rather than null.
        d.setSendTime(new Date(sendTime));
        d.setContent(content);
        d.setCreatedTime(createdTime);
        d.setTalkWithCompany(talkWithCompany);
        d.setTalkWithId(talkWithId);
        d.setTalkWithName(talkWithName);
        d.setTalkWithType(talkWithType);
        // Only the int 1 maps to true; 0, 2 or any other value maps to false, and fromDModel
        // writes back 1 or 0.
        d.setRead(isRead == 1);
        d.setSendStatus(sendStatus);
        d.setReceived(isReceived == 1);
        d.setKeyword(keyword);
        d.setFilePath(filePath);
        d.setThumbnailPath(thumbnailPath);
        d.setPlayed(isPlayed);
        d.setReceiptStatus(receiptStatus);
        d.setVisible(isVisible);
        d.setCountUnread(isCountUnread);
        d.setNeedReadReceipt(isNeedReadReceipt);
        d.setDeleteAfterRead(isDeleteAfterRead);
        d.setAtUserIds(atUserIds);
        d.setToDeviceTypes(toDeviceTypes);
        d.setReadOnScreen(isReadOnScreen);
        d.setReplyMsgId(replyMsgId);
        d.setHint4OldClient(isHint4OldClient);
        d.setEncryptedContent(encryptedContent);
        d.setReadOnly(isReadOnly);
        d.setNeedRetry(isNeedRetry);
        d.setProtocolVersionSince(protocolVersionSince);
        d.setContentForSend(contentForSend);
        d.setResend(isResend);
        d.setOffLineMsg(isOffLineMsg);
        // Unparsable extra info is printed and dropped, leaving the DMessageModel's localExtraInfo
        // unset instead of failing the whole conversion.
        if (!TextUtils.isEmpty(localExtraInfo)) {
            try {
                d.setLocalExtraInfo(new JSONObject(localExtraInfo));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return d;
    }

    /** The reverse of toDModel. */
    public static MessageModel fromDModel(DMessageModel d) {
        MessageModel m = new MessageModel();
        m.msgId = d.getMsgId();
        m.fromId = d.getFromId();
        m.fromName = d.getFromName();
        m.fromType = d.getFromType();
        m.fromCompany = d.getFromCompany();
        m.toId = d.getToId();
        m.toName = d.getToName();
        m.toType = d.getToType();
        m.toCompany = d.getToCompany();
        m.msgType = d.getMsgType();
        // A null sendTime maps to 0, so a null survives a round trip only as an epoch Date,
        // because toDModel turns 0 into new Date(0).
        m.sendTime = d.getSendTime() == null ? 0 : d.getSendTime().getTime();
        m.content = d.getContent();
        m.createdTime = d.getCreatedTime();
        m.talkWithCompany = d.getTalkWithCompany();
        m.talkWithId = d.getTalkWithId();
        m.talkWithName = d.getTalkWithName();
        m.talkWithType = d.getTalkWithType();
        m.isRead = d.isRead() ? 1 : 0;
        m.sendStatus = d.getSendStatus();
        m.isReceived = d.isReceived() ? 1 : 0;
        m.keyword = d.getKeyword();
        m.filePath = d.getFilePath();
        m.thumbnailPath = d.getThumbnailPath();
        m.isPlayed = d.isPlayed();
        m.receiptStatus = d.getReceiptStatus();
        m.isVisible = d.isVisible();
        m.isCountUnread = d.isCountUnread();
        m.isNeedReadReceipt = d.isNeedReadReceipt();
        m.isDeleteAfterRead = d.isDeleteAfterRead();
        m.atUserIds = d.getAtUserIds();
        m.toDeviceTypes = d.getToDeviceTypes();
        m.isReadOnScreen = d.getIsReadOnScreen();
        m.replyMsgId = d.getReplyMsgId();
        m.isHint4OldClient = d.isHint4OldClient();
        // The JSONObject is stored as its compact toString text, which toDModel parses back.
        m.localExtraInfo = d.getLocalExtraInfo() == null ? null : d.getLocalExtraInfo().toString();
        m.encryptedContent = d.getEncryptedContent();
        m.isReadOnly = d.isReadOnly();
        m.isNeedRetry = d.isNeedRetry();
        m.protocolVersionSince = d.getProtocolVersionSince();
        m.contentForSend = d.getContentForSend();
        m.isResend = d.isResend();
        m.isOffLineMsg = d.isOffLineMsg();
        return m;
    }
}
