package com.quaviro.sled.tcp.link;

import android.text.TextUtils;

import com.quaviro.sled.model.DChatConversationModel;
import com.quaviro.sled.model.DChatConversationTagModel;
import com.quaviro.sled.model.DMessageModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory copy of the conversation table, keyed by talkWithId and loaded on first use. Every
 * change is saved to the row as well; unread counts are counted from the message table. No lock
 * is held around database work: the message processor calls in while inside its transaction, and
 * a lock held by a thread waiting for that transaction would dead-lock both.
 */
public class ChatConversationManager {
    protected static ChatConversationManager instance;

    protected final ConcurrentHashMap<String, DChatConversationModel> cache = new ConcurrentHashMap<String, DChatConversationModel>();
    protected volatile boolean isLoaded;

    public static synchronized ChatConversationManager getInstance() {
        if (instance == null)
            instance = new ChatConversationManager();
        return instance;
    }

    /** Forgets the cache (after login or logout); the next call loads it again. */
    public void reset() {
        cache.clear();
        isLoaded = false;
    }

    protected void ensureLoaded() {
        if (isLoaded)
            return;
        // A conversation already made in memory meanwhile is kept, not replaced by its stored row.
        for (DChatConversationModel model : DChatConversationModel.getRelaMessageQuery(null)) {
            if (TextUtils.isEmpty(model.getTalkWithId()))
                continue;
            cache.putIfAbsent(model.getTalkWithId(), model);
        }
        isLoaded = true;
    }

    /** The conversations not deleted, newest (and pinned) first. */
    public List<DChatConversationModel> getList() {
        ensureLoaded();
        List<DChatConversationModel> list = new ArrayList<DChatConversationModel>();
        for (DChatConversationModel model : cache.values()) {
            if (!model.isDelete())
                list.add(model);
        }
        Collections.sort(list);
        return list;
    }

    /** A copy of all cached conversations, deleted ones included, for walking without the lock. */
    public List<DChatConversationModel> copy2() {
        ensureLoaded();
        return new ArrayList<DChatConversationModel>(cache.values());
    }

    /** Like copy2, sorted as the conversation list shows them (pinned, then newest first). */
    public List<DChatConversationModel> copy2ByOrder() {
        List<DChatConversationModel> list = copy2();
        Collections.sort(list);
        return list;
    }

    /** The name a conversation shows: its own, else the one on its last message. */
    public static String getTalkWithName(DChatConversationModel model) {
        String name = model.getTalkWithName();
        if (TextUtils.isEmpty(name)) {
            DMessageModel msg = model.getMessageModel();
            if (msg != null)
                name = msg.getTalkWithName();
        }
        return name;
    }

    public List<DChatConversationModel> getListByCategoryWithOrder(String categoryId) {
        List<DChatConversationModel> list = new ArrayList<DChatConversationModel>();
        for (DChatConversationModel model : getList()) {
            if (TextUtils.equals(categoryId, model.getCategoryId()))
                list.add(model);
        }
        return list;
    }

    public DChatConversationModel find(String talkWithId) {
        if (talkWithId == null)
            return null;
        ensureLoaded();
        return cache.get(talkWithId);
    }

    /**
     * A stored message reaches its conversation: the conversation is made (or brought back), shows
     * the message when it is visible and newer than its last one, and recounts its unread messages.
     */
    public DChatConversationModel receiveMessage(DMessageModel msg) {
        DChatConversationModel model = find(msg.getTalkWithId());
        if (model == null) {
            model = new DChatConversationModel();
            model.setTalkWithId(msg.getTalkWithId());
            model.setTalkWithType(msg.getTalkWithType());
            model.setTalkWithName(msg.getTalkWithName());
            model.setTalkWithCompany(msg.getTalkWithCompany());
            model.setLastReadTime(new Date(0));
            DChatConversationModel existing = cache.putIfAbsent(msg.getTalkWithId(), model);
            if (existing != null)
                model = existing;
        }
        if (msg.isVisible()) {
            DMessageModel last = model.getMessageModel();
            if (last == null || last.getSendTime() == null || msg.getSendTime() == null
                    || !msg.getSendTime().before(last.getSendTime()))
                model.setMessageModel(msg);
            model.setDelete(false);
        }
        // Own messages leave nothing unread before them.
        if (!msg.isReceived() && msg.getSendTime() != null
                && (model.getLastReadTime() == null || msg.getSendTime().after(model.getLastReadTime())))
            model.setLastReadTime(msg.getSendTime());
        model.setUnreadCount(countUnread(model));
        model.save();
        return model;
    }

    /** Keeps the conversation's last message in step with a send result. */
    public void handleSendResult(DMessageModel msg) {
        DChatConversationModel model = find(msg.getTalkWithId());
        if (model == null)
            return;
        if (TextUtils.equals(model.getMsgId(), msg.getMsgId()))
            model.setMessageModel(msg);
    }

    public void reloadMsg(int talkWithType, String talkWithId) {
        DChatConversationModel model = find(talkWithId);
        if (model == null)
            return;
        if (model.getTalkWithType() == null)
            model.setTalkWithType(talkWithType);
        model.reloadMsg();
    }

    public void refreshLastMessage(String talkWithId) {
        DChatConversationModel model = find(talkWithId);
        if (model == null)
            return;
        model.reloadMsg();
        reloadUnreadCount(talkWithId);
    }

    public void reloadUnreadCount(String talkWithId) {
        DChatConversationModel model = find(talkWithId);
        if (model == null)
            return;
        int count = countUnread(model);
        if (count != model.getUnreadCount()) {
            model.setUnreadCount(count);
            model.save();
        }
    }

    protected int countUnread(DChatConversationModel model) {
        if (model.getLastReadTime() == null)
            model.setLastReadTime(new Date(0));
        return MessageOperateApi.getUnreadByTalkWithId(model, model.getTalkWithId());
    }

    /** Unread messages of all conversations, without those whose notifications are off. */
    public int getUnreadCount() {
        int count = 0;
        for (DChatConversationModel model : getList()) {
            if (!model.isNoNotify())
                count += model.getUnreadCount();
        }
        return count;
    }

    public void addTag(String talkWithId, DChatConversationTagModel tagModel) {
        DChatConversationModel model = find(talkWithId);
        if (model == null)
            return;
        model.addTag(tagModel);
        model.save();
    }

    public void setTargetTalkWithIdMessageReaded(String talkWithId) {
        DChatConversationModel model = find(talkWithId);
        if (model == null)
            return;
        markReaded(model);
    }

    public void setMessageReaded() {
        ensureLoaded();
        for (DChatConversationModel model : cache.values())
            markReaded(model);
    }

    protected void markReaded(DChatConversationModel model) {
        model.setUnreadCount(0);
        model.removeAutoReadTags();
        model.save();
    }

    public void deleteChatConversationModel(String talkWithId) {
        DChatConversationModel model = find(talkWithId);
        if (model == null)
            return;
        cache.remove(talkWithId);
        model.delete();
    }
}
