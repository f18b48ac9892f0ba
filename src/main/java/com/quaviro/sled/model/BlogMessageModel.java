/*
 * Stores blog notices in the blog_message table through ActiveAndroid and keeps, for each user, a
 * read-up-to time in private shared preferences. loadFromJSONObject parses one notice, files it
 * under the logged-in user and sets its read flag by comparing its time with that stored time.
 * setReadAll moves the stored time and flags saved rows up to it, so notices parsed later and rows
 * already saved agree. The unread queries then count and fetch rows whose is_read is still 0 for
 * one receiver.
 */
package com.quaviro.sled.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Key;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.module.ModuleApiManager;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A blog notice (a comment, like or mention of the user's blog) that the account processor takes
 * out of the chat: stored for its receiver, unread until the read notice's time passes it.
 */
@Table(name = "blog_message")
public class BlogMessageModel extends Model implements Serializable {
    private static final long serialVersionUID = 6127104352196421083L;

    /**
     * Name of the preferences file that holds the read-up-to times; each key inside is
     * last_query_time_ followed by the user id.
     */
    protected static final String PREF_NAME = "blog_message";

    /**
     * loadFromJSONObject leaves this unset; callers supply it through setMsgId.
     */
    @Key
    @Column(name = "msg_id")
    protected String msgId;
    @Column(name = "receiver_id")
    protected String receiverId;
    @Column(name = "blog_id")
    protected String blogId;
    @Column(name = "type")
    protected int type;
    @Column(name = "from_user_id")
    protected String fromUserId;
    @Column(name = "from_user_name")
    protected String fromUserName;
    @Column(name = "content")
    protected String content;
    /**
     * Compared with the stored read-up-to time, so both must use the same clock unit; a missing
     * time falls back to System.currentTimeMillis.
     */
    @Column(name = "created_time")
    protected long createdTime;
    /**
     * Fixed at parse time from the read-up-to time; setReadAll later writes 1 into the stored
     * rows.
     */
    @Column(name = "is_read")
    protected boolean isRead;
    /** The notice as it came. */
    @Column(name = "data")
    protected String data;

    /** Fills the notice from its message content and gives it to the logged-in user. */
    public void loadFromJSONObject(JSONObject json) {
        // The raw text is kept whole, so keys not mapped below can still be read through getData.
        data = json.toString();
        // Absent string keys give null rather than an empty string, and an absent type gives 0.
        blogId = json.optString("blogId", null);
        type = json.optInt("type");
        fromUserId = json.optString("userId", null);
        fromUserName = json.optString("userName", null);
        content = json.optString("content", null);
        // Worked case: with a stored read-up-to time of 1000, a notice at 900 comes in read and
        // one at 1100 comes in unread. A notice without createdTime takes the current time and is
        // unread unless the stored time is later.
        createdTime = json.optLong("createdTime", System.currentTimeMillis());
        // The receiver is whoever is logged in at parse time, and the read check on the next line
        // uses that same user's stored time.
        receiverId = ModuleApiManager.getAuthApi().getLoginInfo().getUserId();
        isRead = createdTime <= getLastQueryTime(receiverId);
    }

    public static int getUnreadMessageCount(String userId) {
        // is_read is compared with 0, the stored form of false, which matches the 1 that
        // setReadAll writes.
        return new Select().from(BlogMessageModel.class)
                .where("receiver_id=?", userId).and("is_read=?", 0).count();
    }

    /** The newest unread notice and the number of unread ones. */
    public static Pair<BlogMessageModel, Integer> getLastUnreadMessage(String userId) {
        // Newest first, so the single row returned is the latest unread notice; the count comes
        // from a separate query with the same conditions.
        BlogMessageModel last = new Select().from(BlogMessageModel.class)
                .where("receiver_id=?", userId).and("is_read=?", 0)
                .orderBy("created_time DESC").executeSingle();
        return new Pair<>(last, getUnreadMessageCount(userId));
    }

    /** The time up to which the user has read the notices. */
    public static long getLastQueryTime(String userId) {
        // Defaults to 0 when setReadAll has never run for this user, so every notice with a
        // positive time counts as unread.
        return getPreferences().getLong("last_query_time_" + userId, 0);
    }

    public static void setReadAll(String userId, long lastSendTime) {
        // The time is stored first so that notices parsed after this call with a time at or before
        // lastSendTime arrive already read; apply updates memory at once and writes to disk later.
        getPreferences().edit().putLong("last_query_time_" + userId, lastSendTime).apply();
        // Marks the rows already saved: with lastSendTime 5000, rows created at 5000 or earlier
        // become read and a row at 5001 stays unread. The stored time is replaced, not compared,
        // so an older value moves it back.
        new Update(BlogMessageModel.class).set("is_read=?", 1)
                .where("receiver_id=? AND created_time<=?", userId, lastSendTime).execute();
    }

    protected static SharedPreferences getPreferences() {
        // Goes through the application singleton in private mode, so BaseApplication.Instance must
        // be set before any of these calls.
        return BaseApplication.Instance.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getMsgId() { return msgId; }
    public void setMsgId(String msgId) { this.msgId = msgId; }
    public String getBlogId() { return blogId; }
    public int getType() { return type; }
    public String getFromUserId() { return fromUserId; }
    public String getFromUserName() { return fromUserName; }
    public String getContent() { return content; }
    public long getCreatedTime() { return createdTime; }
    public boolean isRead() { return isRead; }
    public String getData() { return data; }
}
