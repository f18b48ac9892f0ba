/*
 * Reads and updates stored chat messages and each conversation's read state, and emits read
 * instructions. Lookups use DBFlow selects on DMessageModel, bulk updates use ActiveAndroid on
 * MessageModel, and conversations come from ChatConversationManager. A message counts as unread
 * when its send_time is later than its conversation's last read time. Marking a conversation read
 * moves that time forward, saves the conversation, and hands a MessageReadedInstructModel to the
 * static listener; nothing is delivered while the listener is null. resetChatConversation rebuilds
 * the conversation table from the raw new_message table inside one transaction.
 */
package com.quaviro.sled.tcp.link;

import android.database.Cursor;
import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;
import com.activeandroid.query.Update;
import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DMessageModel_Table;
import com.quaviro.sled.model.MessageModel;
import com.quaviro.sled.model.MessageReadedInstructModel;
import com.quaviro.sled.util.ArrayUtil;
import com.quaviro.sled.util.Method;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class MessageOperateApi {

    /**
     * Receives every read instruction built in this class; while it is null, instructions are
     * built and then dropped.
     */
    public static Method.Action1<MessageReadedInstructModel> messageReadedInstructAddedListener;

    /**
     * Renames the peer on every stored message of one conversation. Null arguments are ignored,
     * and any database exception is swallowed.
     */
    public static void updateMsgTalkWithName(String talkWithId, String name){
        if(talkWithId == null || name == null)
            return;
        try {
            Update update = new Update(MessageModel.class);
            update.set("talk_with_name=?", name).where("talk_with_id=?",talkWithId).execute();
        } catch (Exception e) {
        }
    }
    public static void setInitDataStatusSendFailed(){
        try {
            // Sets send_status to 2 on every message whose status is anything other than 3;
            // exceptions are only printed.
            new Update(MessageModel.class).set("send_status=?", 2).where("send_status!=3").execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * All four conditions must hold: same peer, visible, read flag false, and sent after the
     * conversation's last read time. The caller must pass a non-null conversation model.
     */
    public static int getUnreadByTalkWithId(DChatConversationModel chatConversationModel,
                                            String talk_with_id) {
        int unreadCount = (int) new Select(com.raizlabs.android.dbflow.sql.language.Method.count())
                .from(DMessageModel.class)
                .where(DMessageModel_Table.talk_with_id.eq(talk_with_id))
                .and(DMessageModel_Table.is_visible.eq(true))
                .and(DMessageModel_Table.is_read.eq(false))
                .and(DMessageModel_Table.send_time
                        .greaterThan(chatConversationModel.getLastReadTime())).count();
        return unreadCount;
    }
    /**
     * Ignores visibility and the read flag. Returns null when no conversation is cached or nothing
     * is newer. Example: last read at 10:00 with messages at 09:59, 10:05 and 10:07 returns the
     * 10:07 message.
     */
    public static DMessageModel getLastUnreadedMessage(String talkWithId) {
        DChatConversationModel chatConversationModel = ChatConversationManager.getInstance().find(talkWithId);
        if(chatConversationModel == null)
            return null;
        return new Select()
                .from(DMessageModel.class)
                .where(DMessageModel_Table.talk_with_id.eq(talkWithId))
                .and(DMessageModel_Table.send_time.greaterThan(chatConversationModel.getLastReadTime()))
                .orderBy(DMessageModel_Table.send_time, false)
                .querySingle();
    }
    /**
     * Same filter as getLastUnreadedMessage but in ascending order, so the example returns the
     * 10:05 message.
     */
    public static DMessageModel getFirstUnreadedMessage(String talkWithId) {
        DChatConversationModel chatConversationModel = ChatConversationManager.getInstance().find(talkWithId);
        if(chatConversationModel == null)
            return null;

        return new Select()
                .from(DMessageModel.class)
                .where(DMessageModel_Table.talk_with_id.eq(talkWithId))
                .and(DMessageModel_Table.send_time.greaterThan(chatConversationModel.getLastReadTime()))
                .orderBy(DMessageModel_Table.send_time, true)
                .querySingle();
    }
    /**
     * The boundary is inclusive, so a message sent exactly at the last read time counts as read;
     * the example returns the 09:59 message.
     */
    public static DMessageModel getLastReadedVisibleMessage(String talkWithId){
        DChatConversationModel chatConversationModel = ChatConversationManager.getInstance().find(talkWithId);
        if(chatConversationModel == null)
            return null;

        return DMessageModel.getVisibleQuery(talkWithId)
                .and(DMessageModel_Table.send_time.lessThanOrEq(chatConversationModel.getLastReadTime()))
                .orderBy(DMessageModel_Table.send_time, false)
                .querySingle();
    }
    /**
     * The instruction gets a fresh random UUID as its id and carries the last message's send time
     * as epoch milliseconds. The model and its send time must be non-null.
     */
    public static void handleMessageReadedListenerWithLastMsg(DMessageModel lastModel) {
        MessageReadedInstructModel messageReadedInstructModel = new MessageReadedInstructModel();
        messageReadedInstructModel.setMsgId(UUID.randomUUID().toString());
        messageReadedInstructModel.setTalkWithType(lastModel.getTalkWithType());
        messageReadedInstructModel.setTalkWithId(lastModel.getTalkWithId());
        messageReadedInstructModel.setLastSendTime(lastModel.getSendTime().getTime());
        if(messageReadedInstructAddedListener != null)
            messageReadedInstructAddedListener.invoke(messageReadedInstructModel);
    }

    /**
     * Ids and types are joined in the same order, so the nth type belongs to the nth id. Example:
     * messages a and b with types 1 and 3 give "a,b" and "1,3". No peer or time is set.
     */
    public static void handleMessageReadedListenerWithMsgs(List<DMessageModel> msgList){

        List<String> readMsgTypes = new ArrayList<>();
        List<String> msgIds = new ArrayList<>();
        for (DMessageModel msg:msgList) {
            msgIds.add(msg.getMsgId());
            readMsgTypes.add(msg.getMsgType() + "");
        }
        MessageReadedInstructModel messageReadedInstructModel = new MessageReadedInstructModel();
        messageReadedInstructModel.setMsgId(UUID.randomUUID().toString());
        messageReadedInstructModel.setReadMsgIds(ArrayUtil.join(msgIds, ","));
        messageReadedInstructModel.setReadMsgTypes(ArrayUtil.join(readMsgTypes, ","));
        if(messageReadedInstructAddedListener != null)
            messageReadedInstructAddedListener.invoke(messageReadedInstructModel);
    }
    /**
     * Moves the read time directly and saves, but emits no instruction. An unknown id is ignored.
     */
    public static void setTargetTalkWithIdDataReadedWithTime(String id, long lastSendTime){
        DChatConversationModel chatConversationModel = ChatConversationManager.getInstance().find(id);
        if(chatConversationModel == null)
            return;
        chatConversationModel.setLastReadTime(new Date(lastSendTime));
        chatConversationModel.save();
    }
    /**
     * Acts only when something newer than the last read time exists. The read time advances to the
     * conversation's own latest message, while the instruction is built from lastModel.
     */
    public static void setTargetTalkWithIdDataReaded(String id){
        DMessageModel lastModel = getLastUnreadedMessage(id);
        if(lastModel != null){
            DChatConversationModel chatConversationModel = ChatConversationManager.getInstance().find(id);
            if(chatConversationModel != null && chatConversationModel.getMessageModel() != null)
                chatConversationModel.setLastReadTime(chatConversationModel.getMessageModel().getSendTime());
            chatConversationModel.save();
            handleMessageReadedListenerWithLastMsg(lastModel);
        }
    }

    /**
     * Emits one instruction for each conversation whose latest message is newer than its read
     * time, or that has never been read. Conversations without a latest message are skipped.
     */
    public static void setDataReaded(){
        List<DChatConversationModel> chatConversationModels = ChatConversationManager.getInstance().copy2();
        for (DChatConversationModel chatConversationModel: chatConversationModels) {
            if(chatConversationModel.getMessageModel() == null)
                continue;
            if((chatConversationModel.getLastReadTime() == null || chatConversationModel.getLastReadTime()
                    .before(chatConversationModel.getMessageModel().getSendTime()))) {
                chatConversationModel.setLastReadTime(chatConversationModel.getMessageModel().getSendTime());
                chatConversationModel.save();
                handleMessageReadedListenerWithLastMsg(chatConversationModel.getMessageModel());
            }
        }
    }
    public static void resetChatConversation() {
        // The inner query keeps visible messages whose msg_type is not -1. The outer query yields
        // one row per talk_with_id, with the most recently active conversation first.
        String sqlString = "Select * FROM (Select * from new_message where msg_type!=-1 and is_visible=1 order by send_time asc) GROUP BY talk_with_id ORDER BY max(send_time) desc ";
        Cursor cr = Cache.openDatabase().rawQuery(sqlString, null);
        List<MessageModel> data = new ArrayList<>();
        while (cr.moveToNext()){
            MessageModel m = new MessageModel();
            m.loadFromCursor(cr);
            data.add(m);
        }
        // The cursor is read completely and closed before the transaction begins.
        cr.close();

        // If an exception occurs, setTransactionSuccessful is skipped, so endTransaction does not
        // commit the clear or the inserts.
        ActiveAndroid.beginTransaction();
        try {
            DChatConversationModel.clear();
            for (MessageModel msgModel: data) {
                DChatConversationModel chatConversationModel = new DChatConversationModel();

                chatConversationModel.setTalkWithId(msgModel.getTalkWithId());
                chatConversationModel.setMsgId(msgModel.getMsgId());
                // The count uses the freshly built model, whose last read time is not set at this
                // point.
                chatConversationModel.setUnreadCount(getUnreadByTalkWithId(chatConversationModel, msgModel.getTalkWithId()));
                chatConversationModel.save();
            }
            ActiveAndroid.setTransactionSuccessful();
        }finally{
            ActiveAndroid.endTransaction();
        }

    }


    @SuppressWarnings("all")
    public static long getMaxTime(String talkWithId){
        String sendTimeString = new com.activeandroid.query.Select("max(send_time)").from(MessageModel.class).where("talk_with_id=?", talkWithId).executeScalar();
        // A peer with no messages yields an empty or null scalar, which returns 0; any other value
        // must parse as a long.
        if(TextUtils.isEmpty(sendTimeString))
            return 0;
        return Long.valueOf(sendTimeString);
    }

    /**
     * Uses the same filter as getLastUnreadedMessage, sorted by send_time descending with limit 1.
     */
    public static DMessageModel getOldestUnreadMsg(String talkWithId){
        DChatConversationModel chatConversationModel = ChatConversationManager.getInstance().find(talkWithId);
        if(chatConversationModel == null)
            return null;
        return new Select()
                .from(DMessageModel.class)
                .where(DMessageModel_Table.talk_with_id.eq(talkWithId))
                .and(DMessageModel_Table.send_time.greaterThan(chatConversationModel.getLastReadTime()))
                .limit(1)
                .orderBy(DMessageModel_Table.send_time, false)
                .querySingle();
    }
}
