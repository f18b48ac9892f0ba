package com.quaviro.sled.model;

import android.text.TextUtils;

import com.google.gson.extension.GsonFactory;
import com.quaviro.sled.model.message.AdaptiveCardMessageContent;
import com.quaviro.sled.model.message.CamofMessageContent;
import com.quaviro.sled.model.message.CardMessageContent;
import com.quaviro.sled.model.message.Common1MessageContent;
import com.quaviro.sled.model.message.EventMessageContent;
import com.quaviro.sled.model.message.FileMessageContent;
import com.quaviro.sled.model.message.NewDiskShareMessageContent;
import com.quaviro.sled.model.message.UnkonwMessageContent;
import com.quaviro.sled.model.message.CombineForwardMessageContent;
import com.quaviro.sled.model.message.ComplexMessageContent;
import com.quaviro.sled.model.message.EmojiMessageContent;
import com.quaviro.sled.model.message.FileOnlineMessageContent;
import com.quaviro.sled.model.message.ImageMessageContent;
import com.quaviro.sled.model.message.MessageContent;
import com.quaviro.sled.model.message.MixMessageContent;
import com.quaviro.sled.model.message.RemoteVideoMessageContent;
import com.quaviro.sled.model.message.ShareMessageContent;
import com.quaviro.sled.model.message.TextMessageContent;
import com.quaviro.sled.model.message.VideoCallMessageContent;
import com.quaviro.sled.model.message.VideoMessageContent;
import com.quaviro.sled.model.message.VoiceCallMessageContent;
import com.quaviro.sled.model.message.VoiceMessageContent;
import com.quaviro.sled.util.SerializeUtil;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.StringSelect;
import com.raizlabs.android.dbflow.sql.language.Update;
import com.raizlabs.android.dbflow.sql.language.Where;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A chat message, one row per msg_id in the `new_message` table. Messages sort by send time, oldest first.
 */
public class DMessageModel extends BaseModel implements Serializable, Comparable<DMessageModel> {
    protected String msgId;
    protected String fromId;
    protected String fromName;
    protected int fromType;
    protected String toId;
    protected String toName;
    protected int toType;
    protected int msgType;
    protected Date sendTime;
    protected String content;
    protected long createdTime;
    protected String talkWithCompany;
    protected String talkWithId;
    protected String talkWithName;
    protected int talkWithType;
    protected boolean isRead;
    protected int sendStatus;
    protected boolean isReceived;
    protected String keyword;
    protected String filePath;
    protected String thumbnailPath;
    protected boolean isPlayed;
    protected int receiptStatus;
    protected String fromCompany;
    protected String toCompany;
    protected boolean isVisible;
    protected boolean isCountUnread;
    protected boolean isNeedReadReceipt;
    protected boolean isDeleteAfterRead;
    protected String atUserIds;
    protected String toDeviceTypes;
    protected int isReadOnScreen;
    protected String replyMsgId;
    protected boolean isHint4OldClient;
    protected JSONObject localExtraInfo;
    protected String encryptedContent;
    protected boolean isReadOnly;
    protected boolean isNeedRetry;
    protected String protocolVersionSince;
    protected String contentForSend;

    /** receipt_status / is_readed_on_screen value once the message was seen on screen. */
    public static final int READ_ON_SCREEN = 1;

    /**
     * The content class of each message type, the same types MessageViewHolder shows. A content
     * class is built with its (DMessageModel) constructor.
     */
    protected static final Map<Integer, Class<? extends MessageContent>> CONTENT_TYPES = new HashMap<>();

    static {
        CONTENT_TYPES.put(1, TextMessageContent.class);
        CONTENT_TYPES.put(98, TextMessageContent.class);
        CONTENT_TYPES.put(2, ImageMessageContent.class);
        CONTENT_TYPES.put(3, FileMessageContent.class);
        CONTENT_TYPES.put(11, Common1MessageContent.class);
        CONTENT_TYPES.put(13, EventMessageContent.class);
        CONTENT_TYPES.put(14, NewDiskShareMessageContent.class);
        CONTENT_TYPES.put(17, CamofMessageContent.class);
        CONTENT_TYPES.put(19, CardMessageContent.class);
        CONTENT_TYPES.put(5, VideoMessageContent.class);
        CONTENT_TYPES.put(6, VoiceMessageContent.class);
        CONTENT_TYPES.put(10, ShareMessageContent.class);
        CONTENT_TYPES.put(15, VideoCallMessageContent.class);
        CONTENT_TYPES.put(22, VoiceCallMessageContent.class);
        CONTENT_TYPES.put(23, RemoteVideoMessageContent.class);
        CONTENT_TYPES.put(24, CombineForwardMessageContent.class);
        CONTENT_TYPES.put(25, FileOnlineMessageContent.class);
        CONTENT_TYPES.put(27, AdaptiveCardMessageContent.class);
        CONTENT_TYPES.put(28, EmojiMessageContent.class);
        CONTENT_TYPES.put(96, MixMessageContent.class);
        CONTENT_TYPES.put(99, ComplexMessageContent.class);
    }

    /** Not stored: the parsed content, built on first use from content. */
    protected transient MessageContent messageContent;

    /** Not stored: set on messages that came in the batch the server sends after a reconnect. */
    protected transient boolean isOffLineMsg;

    public static DMessageModel getById(String msgId) {
        return new Select().from(DMessageModel.class)
                .where(DMessageModel_Table.msg_id.eq(msgId))
                .querySingle();
    }

    /** All stored messages. */
    public static long count() {
        return new Select(Method.count()).from(DMessageModel.class).count();
    }

    /** Removes every message of a conversation. */
    public static void delete(String talkWithId) {
        new Delete().from(DMessageModel.class)
                .where(DMessageModel_Table.talk_with_id.eq(talkWithId))
                .execute();
    }

    /** The newest stored message. */
    public static DMessageModel getLastMsg() {
        return new Select().from(DMessageModel.class)
                .orderBy(DMessageModel_Table.send_time, false)
                .querySingle();
    }

    /** The newest message of a conversation, visible or not. */
    public static DMessageModel getLastMsg(String talkWithId) {
        return new Select().from(DMessageModel.class)
                .where(DMessageModel_Table.talk_with_id.eq(talkWithId))
                .orderBy(DMessageModel_Table.send_time, false)
                .querySingle();
    }

    /** The newest visible message of a conversation. */
    public static DMessageModel getLastVisibleMsg(String talkWithId) {
        return getVisibleQueryOrderBy(talkWithId).querySingle();
    }

    /** Visible messages of a conversation, with no order. */
    public static Where<DMessageModel> getVisibleQuery(String talkWithId) {
        return new Select().from(DMessageModel.class)
                .where(DMessageModel_Table.talk_with_id.eq(talkWithId))
                .and(DMessageModel_Table.is_visible.eq(true));
    }

    /** Visible messages of a conversation of the given type, with no order. */
    public static Where<DMessageModel> getVisibleQuery(int talkWithType, String talkWithId) {
        return getVisibleQuery(talkWithId)
                .and(DMessageModel_Table.talk_with_type.eq(talkWithType));
    }

    /** Visible messages of a conversation, newest first. */
    public static Where<DMessageModel> getVisibleQueryOrderBy(String talkWithId) {
        return getVisibleQuery(talkWithId).orderBy(DMessageModel_Table.send_time, false);
    }

    /** Visible messages of a conversation of the given type, newest first. */
    public static Where<DMessageModel> getVisibleQueryOrderBy(int talkWithType, String talkWithId) {
        return getVisibleQuery(talkWithType, talkWithId).orderBy(DMessageModel_Table.send_time, false);
    }

    public static Where<DMessageModel> getSearchQuery(int talkWithType, String talkWithId, String keyword) {
        return getSearchQuery(talkWithType, talkWithId, keyword, true);
    }

    /**
     * Visible messages of a conversation whose keyword holds the search text, newest first. With
     * onlyKeywordMsg, messages without a keyword (events, calls) are left out even for an empty search.
     */
    public static Where<DMessageModel> getSearchQuery(int talkWithType, String talkWithId, String keyword, boolean onlyKeywordMsg) {
        Where<DMessageModel> where = getVisibleQuery(talkWithId)
                .and(DMessageModel_Table.talk_with_type.eq(talkWithType));
        if (!TextUtils.isEmpty(keyword)) {
            where.and(DMessageModel_Table.keyword.like("%" + keyword + "%"));
        } else if (onlyKeywordMsg) {
            where.and(DMessageModel_Table.keyword.isNotNull()).and(DMessageModel_Table.keyword.notEq(""));
        }
        return where.orderBy(DMessageModel_Table.send_time, false);
    }

    /**
     * One row per conversation with visible messages whose keyword holds the search text: its
     * talk_with_id, the number of matches as count and the newest match's send_time, newest first.
     */
    public static Where<DMessageModel> getSearchQueryGroupby(String keyword) {
        return new StringSelect("`talk_with_id`, COUNT(*) AS `count`, MAX(`send_time`) AS `send_time`")
                .from(DMessageModel.class)
                .where(DMessageModel_Table.is_visible.eq(true))
                .and(DMessageModel_Table.keyword.like("%" + keyword + "%"))
                .groupBy(DMessageModel_Table.talk_with_id)
                .orderBy(com.raizlabs.android.dbflow.sql.language.OrderBy.fromString("`send_time` DESC"));
    }

    /** The first visible message of the conversation on the day of the given date. */
    public static DMessageModel getFirstMsgInDay(Date day, int talkWithType, String talkWithId) {
        Calendar start = Calendar.getInstance();
        start.setTime(day);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DAY_OF_MONTH, 1);
        return getVisibleQuery(talkWithId)
                .and(DMessageModel_Table.talk_with_type.eq(talkWithType))
                .and(DMessageModel_Table.send_time.greaterThanOrEq(start.getTime()))
                .and(DMessageModel_Table.send_time.lessThan(end.getTime()))
                .orderBy(DMessageModel_Table.send_time, true)
                .querySingle();
    }

    /** Messages marked to be sent again once the link is back, oldest first. */
    public static List<DMessageModel> getNeedRetryMessages() {
        return new Select().from(DMessageModel.class)
                .where(DMessageModel_Table.is_need_retry.eq(true))
                .orderBy(DMessageModel_Table.send_time, true)
                .queryList();
    }

    /** Stores the server's send time and the send state of a message. */
    public static void updateSendResult(String msgId, Date sendTime, int sendStatus) {
        new Update<>(DMessageModel.class)
                .set(DMessageModel_Table.send_time.eq(sendTime), DMessageModel_Table.send_status.eq(sendStatus))
                .where(DMessageModel_Table.msg_id.eq(msgId))
                .execute();
    }

    /** Whether the stored message is read-only (it may not be forwarded, copied or saved). */
    public static boolean isMsgReadOnly(String msgId) {
        DMessageModel msg = getById(msgId);
        return msg != null && msg.isReadOnly;
    }

    @Override
    public int compareTo(DMessageModel other) {
        long mine = sendTime == null ? 0 : sendTime.getTime();
        long theirs = other.sendTime == null ? 0 : other.sendTime.getTime();
        return Long.compare(mine, theirs);
    }

    /** The same message is the same msgId, however it was loaded. */
    @Override
    public boolean equals(Object other) {
        return other instanceof DMessageModel && msgId != null && msgId.equals(((DMessageModel) other).msgId);
    }

    @Override
    public int hashCode() {
        return msgId == null ? 0 : msgId.hashCode();
    }

    /** Reloads the fields from the stored row. */
    public void refresh() {
        load();
        messageContent = null;
    }

    /** The content parsed for the message type; a type with no content class reads as unknown. */
    public MessageContent getMessageContent() {
        if (messageContent == null) {
            Class<? extends MessageContent> type = CONTENT_TYPES.getOrDefault(msgType, UnkonwMessageContent.class);
            try {
                messageContent = type.getConstructor(DMessageModel.class).newInstance(this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot build " + type.getName(), e);
            }
        }
        return messageContent;
    }

    /** Writes the content (its text and keyword) back to the message. */
    public void refreshByMessageContent(MessageContent content) {
        messageContent = content;
        refreshByMessageContent();
    }

    public void refreshByMessageContent() {
        if (messageContent != null) {
            content = messageContent.toContentString();
            keyword = messageContent.getMsgKeyword();
        }
    }

    /** The message as JSON, with the field names of the model. */
    public JSONObject toJSON() {
        try {
            return new JSONObject(GsonFactory.getGson().toJson(this));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The same message as the link's ActiveAndroid model. */
    public MessageModel toAAModel() {
        return MessageModel.fromDModel(this);
    }

    /** The content as JSON, or null when it is not a JSON object. */
    protected JSONObject getContentJson() {
        if (TextUtils.isEmpty(content) || !content.trim().startsWith("{")) {
            return null;
        }
        try {
            return new JSONObject(content);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The short text of an application or event message: its "brief", else its "value", else the
     * content itself.
     */
    public String getAppBrief() {
        JSONObject json = getContentJson();
        if (json == null) {
            return content;
        }
        String brief = json.optString("brief", null);
        return !TextUtils.isEmpty(brief) ? brief : json.optString("value", content);
    }

    /** How an application message opens (1: run its action), from the content's "invokeType"; 0 when none. */
    public int getAppInvokeType() {
        JSONObject json = getContentJson();
        return json == null ? 0 : json.optInt("invokeType", 0);
    }

    /** The action parameters an application message carries, from the content's "actionParam". */
    public String getActionParam() {
        JSONObject json = getContentJson();
        if (json == null) {
            return null;
        }
        String actionParam = json.optString("actionParam", null);
        return actionParam != null ? actionParam : json.optString("actionParams", null);
    }

    /** The sender's name, with the group or department it was said in for a conversation of several. */
    public String getSourceDisplayName() {
        if ((talkWithType == DChatConversationModel.TALK_WITH_TYPE_GROUP || talkWithType == 3 || talkWithType == DChatConversationModel.TALK_WITH_TYPE_ORG) && !TextUtils.isEmpty(talkWithName)) {
            return fromName + " - " + talkWithName;
        }
        return fromName;
    }

    /** The message was seen on screen: marks it and stores the mark. */
    public void changeToReadOnScreen() {
        isReadOnScreen = READ_ON_SCREEN;
        new Update<>(DMessageModel.class)
                .set(DMessageModel_Table.is_readed_on_screen.eq(READ_ON_SCREEN))
                .where(DMessageModel_Table.msg_id.eq(msgId))
                .execute();
    }

    /** The message this one replies to, when it is stored. */
    public DMessageModel getReplyMsg() {
        return TextUtils.isEmpty(replyMsgId) ? null : getById(replyMsgId);
    }

    /** localExtraInfo, created empty when there is none. */
    public JSONObject getLocalExtraInfoSafe() {
        if (localExtraInfo == null) {
            localExtraInfo = new JSONObject();
        }
        return localExtraInfo;
    }

    public boolean isOffLineMsg() {
        return isOffLineMsg;
    }

    public void setOffLineMsg(boolean offLineMsg) {
        isOffLineMsg = offLineMsg;
    }

    /** Whether the message mentions the signed-in user; kept in localExtraInfo. */
    public boolean isAt() {
        return getLocalExtraInfoSafe().optBoolean("isAt", false);
    }

    public void setAt(boolean at) {
        putLocalExtra("isAt", at);
    }

    /** Set on a message sent again after a failure; kept in localExtraInfo. */
    public boolean isResend() {
        return getLocalExtraInfoSafe().optBoolean("isResend", false);
    }

    public void setResend(boolean resend) {
        putLocalExtra("isResend", resend);
    }

    /** The users a call message went to, as objects {"user_id": id}, kept in localExtraInfo. */
    public JSONArray getReceiveUsers() {
        return getLocalExtraInfoSafe().optJSONArray("receiveUsers");
    }

    public void setReceiveUsers(String[] users) {
        JSONArray array = null;
        if (users != null) {
            array = new JSONArray();
            for (String user : users) {
                JSONObject item = new JSONObject();
                try {
                    item.put("user_id", user);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                array.put(item);
            }
        }
        putLocalExtra("receiveUsers", array);
    }

    private void putLocalExtra(String key, Object value) {
        try {
            getLocalExtraInfoSafe().put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** localExtraInfo is written as its JSON text. */
    private void writeObject(ObjectOutputStream out) throws IOException {
        JSONObject extra = localExtraInfo;
        localExtraInfo = null;
        try {
            out.defaultWriteObject();
        } finally {
            localExtraInfo = extra;
        }
        SerializeUtil.writeJson(out, extra);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        localExtraInfo = SerializeUtil.readJson(in);
    }

    /**
     * Fills the conversation fields as seen by the given user: a message the user sent talks with
     * its receiver, any other with its sender (or with the group or department it was sent to).
     */
    public void initWithCurrUser(String currUserId) {
        isReceived = currUserId == null || !currUserId.equals(fromId);
        initTalkWith(currUserId);
    }

    /** The conversation fields alone, as in initWithCurrUser. */
    public void initTalkWith(String currUserId) {
        boolean fromMe = currUserId != null && currUserId.equals(fromId);
        if (fromMe || toType == 2 || toType == 3 || toType == 4) {
            talkWithId = toId;
            talkWithName = toName;
            talkWithType = toType;
            talkWithCompany = toCompany;
        } else {
            talkWithId = fromId;
            talkWithName = fromName;
            talkWithType = fromType;
            talkWithCompany = fromCompany;
        }
    }

    /** A message made locally as history: read, shown and sent (state 3), with nothing to count or retry. */
    public void initHistory() {
        isRead = true;
        isVisible = true;
        isCountUnread = false;
        isNeedRetry = false;
        sendStatus = 3;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public int getFromType() {
        return fromType;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public String getToName() {
        return toName;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    public int getToType() {
        return toType;
    }

    public void setToType(int toType) {
        this.toType = toType;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public Date getSendTime() {
        return sendTime;
    }

    public void setSendTime(Date sendTime) {
        this.sendTime = sendTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public String getTalkWithCompany() {
        return talkWithCompany;
    }

    public void setTalkWithCompany(String talkWithCompany) {
        this.talkWithCompany = talkWithCompany;
    }

    public String getTalkWithId() {
        return talkWithId;
    }

    public void setTalkWithId(String talkWithId) {
        this.talkWithId = talkWithId;
    }

    public String getTalkWithName() {
        return talkWithName;
    }

    public void setTalkWithName(String talkWithName) {
        this.talkWithName = talkWithName;
    }

    public int getTalkWithType() {
        return talkWithType;
    }

    public void setTalkWithType(int talkWithType) {
        this.talkWithType = talkWithType;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public boolean isReceived() {
        return isReceived;
    }

    public void setReceived(boolean isReceived) {
        this.isReceived = isReceived;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public boolean isPlayed() {
        return isPlayed;
    }

    public void setPlayed(boolean isPlayed) {
        this.isPlayed = isPlayed;
    }

    public int getReceiptStatus() {
        return receiptStatus;
    }

    public void setReceiptStatus(int receiptStatus) {
        this.receiptStatus = receiptStatus;
    }

    public String getFromCompany() {
        return fromCompany;
    }

    public void setFromCompany(String fromCompany) {
        this.fromCompany = fromCompany;
    }

    public String getToCompany() {
        return toCompany;
    }

    public void setToCompany(String toCompany) {
        this.toCompany = toCompany;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }

    public boolean isCountUnread() {
        return isCountUnread;
    }

    public void setCountUnread(boolean isCountUnread) {
        this.isCountUnread = isCountUnread;
    }

    public boolean isNeedReadReceipt() {
        return isNeedReadReceipt;
    }

    public void setNeedReadReceipt(boolean isNeedReadReceipt) {
        this.isNeedReadReceipt = isNeedReadReceipt;
    }

    public boolean isDeleteAfterRead() {
        return isDeleteAfterRead;
    }

    public void setDeleteAfterRead(boolean isDeleteAfterRead) {
        this.isDeleteAfterRead = isDeleteAfterRead;
    }

    public String getAtUserIds() {
        return atUserIds;
    }

    public void setAtUserIds(String atUserIds) {
        this.atUserIds = atUserIds;
    }

    public String getToDeviceTypes() {
        return toDeviceTypes;
    }

    public void setToDeviceTypes(String toDeviceTypes) {
        this.toDeviceTypes = toDeviceTypes;
    }

    public int getIsReadOnScreen() {
        return isReadOnScreen;
    }

    public void setReadOnScreen(int isReadOnScreen) {
        this.isReadOnScreen = isReadOnScreen;
    }

    public String getReplyMsgId() {
        return replyMsgId;
    }

    public void setReplyMsgId(String replyMsgId) {
        this.replyMsgId = replyMsgId;
    }

    public boolean isHint4OldClient() {
        return isHint4OldClient;
    }

    public void setHint4OldClient(boolean isHint4OldClient) {
        this.isHint4OldClient = isHint4OldClient;
    }

    public JSONObject getLocalExtraInfo() {
        return localExtraInfo;
    }

    public void setLocalExtraInfo(JSONObject localExtraInfo) {
        this.localExtraInfo = localExtraInfo;
    }

    public String getEncryptedContent() {
        return encryptedContent;
    }

    public void setEncryptedContent(String encryptedContent) {
        this.encryptedContent = encryptedContent;
    }

    public boolean isReadOnly() {
        return isReadOnly;
    }

    public void setReadOnly(boolean isReadOnly) {
        this.isReadOnly = isReadOnly;
    }

    public boolean isNeedRetry() {
        return isNeedRetry;
    }

    public void setNeedRetry(boolean isNeedRetry) {
        this.isNeedRetry = isNeedRetry;
    }

    public String getProtocolVersionSince() {
        return protocolVersionSince;
    }

    public void setProtocolVersionSince(String protocolVersionSince) {
        this.protocolVersionSince = protocolVersionSince;
    }

    public String getContentForSend() {
        return contentForSend;
    }

    public void setContentForSend(String contentForSend) {
        this.contentForSend = contentForSend;
    }
}
