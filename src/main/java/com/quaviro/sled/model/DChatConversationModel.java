/*
 * Conversation-list entry stored through DBFlow's BaseModel, one row per counterpart (talkWithId),
 * pointing at its latest message through msgId. The loaded message is cached in messageModel and
 * refetched by reloadMsg, which also copies the counterpart's name, type and company onto the row.
 * Tags are kept as a JSON array in the tag column and parsed lazily into tagList; each tag mutator
 * edits that list, re-serializes it and calls setTag, which drops the cache. Ordering puts pinned
 * conversations first, then sorts by the latest of send, top and draft time.
 */
package com.quaviro.sled.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.StringUtil;
import com.google.gson.JsonArray;
import com.google.gson.extension.GsonFactory;
import com.google.gson.reflect.TypeToken;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.NameAlias;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.Update;
import com.raizlabs.android.dbflow.sql.language.Where;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;

/**
 * Natural ordering puts pinned rows first and newer rows before older ones, so sorting a list
 * gives display order.
 */
public class DChatConversationModel extends BaseModel implements Serializable, Comparable<DChatConversationModel> {

    private static final long serialVersionUID = 7790353549216427756L;

    public static final int TALK_WITH_TYPE_PRIVATE = 1;//用户
    public static final int TALK_WITH_TYPE_GROUP = 2;//讨论组
    public static final int TALK_WITH_TYPE_ORG = 4;//系统群
    public static final int TALK_WITH_TYPE_ACCOUNT = 5;//系统账号
    public static final int TALK_WITH_TYPE_PROJECT = 6;

    private String talkWithId; // 群id或用户id
    /**
     * Join key against DMessageModel's msg_id in getRelaMessageQuery; kept in step with
     * messageModel by setMessageModel.
     */
    private String msgId;
    private Integer talkWithType;
    private String talkWithName;
    private String talkWithCompany;

    private Date lastReadTime;
    private String categoryId; // 所属会话分类
    private boolean isForcedTop; // 是否置顶
    /**
     * A non-null topTime alone counts as pinned in compareTo and also raises the sort time.
     */
    private Date topTime;
    private boolean isNoNotify; // 是否消息免打扰
    private String draft; // 草稿内容
    private Date draftTime; // 草稿时间
    /**
     * A positive value written through setUnreadCount revives a conversation marked deleted.
     */
    private int unreadCount; // 未读消息数
    /**
     * JSON text of a DChatConversationTagModel list; this, not tagList, is what the model
     * persists.
     */
    private String tag; //消息标记
    private boolean isDelete; //是否删除
    /**
     * Used as the send time by getSendTimeSafe when no message can be found.
     */
    private Date msgClearTime;//消息清除的时间

    /**
     * Parsed cache of tag, rebuilt on demand by getTagList.
     */
    protected List<DChatConversationTagModel> tagList;
    protected DMessageModel messageModel;

    public String getTalkWithId() {
        return talkWithId;
    }

    public void setTalkWithId(String talkWithId) {
        this.talkWithId = talkWithId;
    }

    public Date getTopTime() {
        return topTime;
    }

    public void setTopTime(Date topTime) {
        this.topTime = topTime;
    }

    public boolean isNoNotify() {
        return isNoNotify;
    }

    public void setNoNotify(boolean noNotify) {
        isNoNotify = noNotify;
    }

    public String getDraft() {
        return draft;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }

    public Date getDraftTime() {
        return draftTime;
    }

    public void setDraftTime(Date draftTime) {
        this.draftTime = draftTime;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    /**
     * Zero or negative counts leave isDelete as it is; only a positive count clears it.
     */
    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
        if(unreadCount > 0 && isDelete){
            isDelete = false;
        }
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
        // Dropping the cache makes the next getTagList re-parse the new JSON, so cache and column
        // cannot disagree.
        tagList = null;
    }
    public Date getLastReadTime() {
        return lastReadTime;
    }

    public void setLastReadTime(Date lastReadTime) {
        this.lastReadTime = lastReadTime;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public boolean isForcedTop() {
        return isForcedTop;
    }

    public void setForcedTop(boolean forcedTop) {
        isForcedTop = forcedTop;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    public Integer getTalkWithType() {
        return talkWithType;
    }

    public void setTalkWithType(Integer talkWithType) {
        this.talkWithType = talkWithType;
    }

    public String getTalkWithName() {
        return talkWithName;
    }

    public void setTalkWithName(String talkWithName) {
        this.talkWithName = talkWithName;
    }

    public String getTalkWithCompany() {
        return talkWithCompany;
    }

    public void setTalkWithCompany(String talkWithCompany) {
        this.talkWithCompany = talkWithCompany;
    }

    public Date getMsgClearTime() {
        return msgClearTime;
    }

    public void setMsgClearTime(Date msgClearTime) {
        this.msgClearTime = msgClearTime;
    }

    public static Where<DChatConversationModel> getDefaultQuery(){
        return new Select().from(DChatConversationModel.class).where();
    }

    /**
     * Clears topTime on every row in one statement; isForcedTop is untouched, so forced rows stay
     * pinned.
     */
    public static void resetTopTime(){
        new Update<>(DChatConversationModel.class)
                .set(DChatConversationModel_Table.topTime.eq((Date)null))
                .execute();
    }

    /**
     * Left-joins conversations (alias A) to their last message (alias B), lets the handler add
     * conditions on the open Where using those aliases, and returns conversations with
     * messageModel already filled. A null handler returns every row.
     */
    public static List<DChatConversationModel> getRelaMessageQuery(Method.Action3<Where, NameAlias, NameAlias> queryHandler){
        NameAlias chatConversationAlias = new NameAlias("A");
        NameAlias messageAlias = new NameAlias("B");
        Where<DChatConversationModel> query = new Select()
                .from(DChatConversationModel.class)
                .as(chatConversationAlias.getAliasName())
                .leftOuterJoin(DMessageModel.class)
                .as(messageAlias.getAliasName())
                .on(DChatConversationModel_Table.msgId
                        .withTable(chatConversationAlias)
                        .eq(DMessageModel_Table.msg_id.withTable(messageAlias)))
                .where();
        if(queryHandler != null){
            queryHandler.invoke(query, chatConversationAlias, messageAlias);
        }
        Cursor cursor = query
                .query();
        DMessageModel messageModel = null;
        List<DChatConversationModel> result = new ArrayList<>();
        DChatConversationModel chatConversationModel;
        while (cursor.moveToNext()){
            // Both adapters read the same joined cursor row, one for each table's columns.
            chatConversationModel = FlowManager.getModelAdapter(DChatConversationModel.class).loadFromCursor(cursor);
            messageModel = FlowManager.getModelAdapter(DMessageModel.class).loadFromCursor(cursor);
            // With no matching message the joined columns are null, so the msgId is empty;
            // reloadMsg then looks up the latest visible message and saves the row if its msgId
            // changed.
            if(TextUtils.isEmpty(messageModel.getMsgId())){
                chatConversationModel.reloadMsg();
                messageModel = chatConversationModel.getMessageModel();
            }
            chatConversationModel.setMessageModel(messageModel);
            result.add(chatConversationModel);
        }
        cursor.close();
        return result;
    }
    public static void clear(){
        new Delete().from(DChatConversationModel.class).execute();
    }

    /**
     * Tries the cached message, then a lookup by msgId, then reloadMsg; it can still return null,
     * and then repeats these lookups on every call.
     */
    public DMessageModel getMessageModel() {
        if(messageModel == null){
            messageModel = DMessageModel.getById(msgId);
        }
        if(messageModel == null){
            reloadMsg();
        }
        return messageModel;
    }

    /**
     * A null message clears only msgId; name, type and company keep their old values.
     */
    public void setMessageModel(DMessageModel messageModel) {
        this.messageModel = messageModel;
        if(messageModel == null){
            this.msgId = null;
        }else{
            this.msgId = messageModel.getMsgId();
            setTalkWithName(messageModel.getTalkWithName());
            setTalkWithType(messageModel.getTalkWithType());
            setTalkWithCompany(messageModel.getTalkWithCompany());
        }
    }

    @Override
    public int compareTo(DChatConversationModel o) {
        return compareTo(this, true, o, true);
    }
    /**
     * The include flags let a caller ignore pinning for either side. Example: both unpinned, left
     * send 1000 with draft 5000 gives 5000, right send 3000 gives 3000, so the result is -1 and
     * the left sorts first.
     */
    public static int compareTo(DChatConversationModel chatConversationModel1, boolean includeTop1
            , DChatConversationModel chatConversationModel2, boolean includeTop2){
        boolean isTop1 = chatConversationModel1.isForcedTop() || chatConversationModel1.getTopTime() != null;
        boolean isTop2 = chatConversationModel2.isForcedTop() || chatConversationModel2.getTopTime() != null;
        if(!includeTop1){
            isTop1 = false;
        }
        if(!includeTop2){
            isTop2 = false;
        }
        if(isTop1 && !isTop2){
            return -1;
        }
        if(!isTop1 && isTop2){
            return 1;
        }

        // getSendTimeSafe may query the database, so comparing during a sort can hit the database.
        long leftTime = chatConversationModel1.getSendTimeSafe().getTime();
        if(chatConversationModel1.getTopTime() != null){
            leftTime = Math.max(leftTime, chatConversationModel1.getTopTime().getTime());
        }
        if(chatConversationModel1.getDraftTime() != null){
            leftTime = Math.max(leftTime, chatConversationModel1.getDraftTime().getTime());
        }

        long rightTime = chatConversationModel2.getSendTimeSafe().getTime();
        if(chatConversationModel2.getTopTime() != null){
            rightTime = Math.max(rightTime, chatConversationModel2.getTopTime().getTime());
        }
        if(chatConversationModel2.getDraftTime() != null){
            rightTime = Math.max(rightTime, chatConversationModel2.getDraftTime().getTime());
        }
        if(leftTime > rightTime){
            return -1;
        }
        if(leftTime == rightTime){
            return 0;
        }
        return 1;
    }

    /**
     * Linear search comparing each element's string value; returns -1 when the tag is absent.
     */
    protected static int indexOfJsonArray(JsonArray tagArray, String tag){
        int len = tagArray.size();
        String tmpTag;
        for (int i = 0; i < len; i++) {
            tmpTag = tagArray.get(i).getAsString();
            if(tmpTag.equals(tag)){
                return i;
            }
        }
        return -1;
    }
    /**
     * A tag counts as a duplicate when its key matches and StringUtil.isEqualsNoCaseEmptyOrNull
     * accepts the two refMsgIds; a duplicate leaves tag unchanged.
     */
    public void addTag(DChatConversationTagModel tagModel){
        List<DChatConversationTagModel> tagList = getTagList();
        DChatConversationTagModel existsTag = null;
        for (DChatConversationTagModel tmp :
                tagList) {
            if(tagModel.getKey().equals(tmp.getKey())
                    && StringUtil.isEqualsNoCaseEmptyOrNull(tagModel.getRefMsgId(), tmp.getRefMsgId())){
                existsTag = tmp;
            }
        }
        if(existsTag != null){
            return;
        }
        tagList.add(tagModel);

        // Only the in-memory column value changes; nothing is written until save is called.
        String tagString = GsonFactory.getGson().toJson(tagList);
        setTag(tagString);
    }
    /**
     * Removes every tag with this key whatever its refMsgId; key must not be null because it is
     * the receiver of equals.
     */
    public void removeTag(String key){
        List<DChatConversationTagModel> tagList = getTagList();

        Iterator<DChatConversationTagModel> iterator = tagList.iterator();
        while (iterator.hasNext()){
            DChatConversationTagModel tagModel = iterator.next();
            if(key.equals(tagModel.getKey())){
                iterator.remove();
            }
        }

        String tagString = GsonFactory.getGson().toJson(tagList);
        setTag(tagString);
    }
    /**
     * Drops all read-type-0 tags, whatever their send time.
     */
    public void removeAutoReadTags(){
        List<DChatConversationTagModel> tagList = getTagList();

        Iterator<DChatConversationTagModel> iterator = tagList.iterator();
        while (iterator.hasNext()){
            DChatConversationTagModel tagModel = iterator.next();
            // read type 0: tag is cleared automatically when read
            if(tagModel.getReadType() == 0){
                iterator.remove();
            }
        }

        String tagString = GsonFactory.getGson().toJson(tagList);
        setTag(tagString);
    }
    /**
     * Example: readedTime 2000 removes a read-type-0 tag sent at 1500 but keeps one sent at 2500,
     * so tags newer than the read point survive.
     */
    public void removeAutoReadTagsByReadedTime(long readedTime){
        List<DChatConversationTagModel> tagList = getTagList();

        Iterator<DChatConversationTagModel> iterator = tagList.iterator();
        while (iterator.hasNext()){
            DChatConversationTagModel tagModel = iterator.next();
            if(tagModel.getReadType() == 0 &&
                    readedTime >= tagModel.getSendTime()){
                iterator.remove();
            }
        }

        String tagString = GsonFactory.getGson().toJson(tagList);
        setTag(tagString);
    }
    /**
     * ArrayUtils.contains gives false for a null array, so nothing is removed then; a null entry
     * in the array matches tags whose refMsgId is null.
     */
    public void removeTagByRefId(String[] readMsgIds){
        List<DChatConversationTagModel> tagList = getTagList();

        Iterator<DChatConversationTagModel> iterator = tagList.iterator();
        while (iterator.hasNext()){
            DChatConversationTagModel tagModel = iterator.next();
            if(ArrayUtils.contains(readMsgIds, tagModel.getRefMsgId())){
                iterator.remove();
            }
        }

        String tagString = GsonFactory.getGson().toJson(tagList);
        setTag(tagString);
    }
    /**
     * Returns the cached list itself, so the mutators above edit it in place before
     * re-serializing. An unparsable string is logged, and a null result gives an empty list.
     */
    public List<DChatConversationTagModel> getTagList(){
        if(tagList == null){
            String tagString = getTag();
            try{
                tagList = GsonFactory.getGson().fromJson(tagString, new TypeToken<List<DChatConversationTagModel>>(){}.getType());
            }catch (Throwable e){
                e.printStackTrace();
            }
            if(tagList == null){
                tagList = new ArrayList<>();
            }
        }
        return tagList;
    }

    /**
     * Re-points the row to the latest visible message for talkWithId and saves only when msgId
     * actually changed, so repeated calls don't write each time.
     */
    public void reloadMsg() {
        String beforeMsgId = msgId;
        DMessageModel messageModel = DMessageModel.getLastVisibleMsg(talkWithId);
        setMessageModel(messageModel);
        String afterMsgId = msgId;
        if(!StringUtil.isEqualsNoCaseEmptyOrNull(beforeMsgId, afterMsgId)){
            save();
        }
    }
    /**
     * True when any tag has the key AT_ALL or AT_ME.
     */
    public boolean hasAtTag(){
        for (DChatConversationTagModel tagModel : getTagList()) {
            if("AT_ALL".equals(tagModel.getKey())
                    || "AT_ME".equals(tagModel.getKey())){
                return true;
            }
        }
        return false;
    }
    /**
     * Caches the type taken from the message; with no message it returns the private type without
     * storing it.
     */
    public int getTalkWithTypeSafe() {
        if(talkWithType == null){
            DMessageModel msgModel = getMessageModel();
            if(msgModel == null){
                return TALK_WITH_TYPE_PRIVATE;
            }
            talkWithType = msgModel.getTalkWithType();
        }
        return talkWithType;
    }

    /**
     * Falls back from the message's send time to msgClearTime, then to the epoch, so rows with no
     * time at all sort last.
     */
    public Date getSendTimeSafe(){
        DMessageModel msgModel = getMessageModel();
        Date sendTime;
        if(msgModel == null){
            sendTime = msgClearTime;
        }else{
            sendTime = msgModel.getSendTime();
        }
        if(sendTime == null){
            sendTime = new Date(0);
        }
        return sendTime;
    }

    /**
     * Fills an empty company from the message and caches it; it may still return null or empty
     * when the message lacks one.
     */
    public String getTalkWithCompanySafe() {
        if(TextUtils.isEmpty(talkWithCompany)){
            DMessageModel msgModel = getMessageModel();
            if(msgModel != null){
                talkWithCompany = msgModel.getTalkWithCompany();
            }
        }
        return talkWithCompany;
    }
}
