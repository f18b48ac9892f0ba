/*
 * Holds one receipt row and adds two static queries: a purge of rows whose createTime is older
 * than the retention window, and a lookup of the row for one message and one receiver.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Date;

/**
 * Whether one receiver has read a message that asked for read receipts.
 */
public class DReadReceiptMessage extends BaseModel {
    protected String msgId;
    protected String userId;
    protected String userName;
    /**
     * Defaults to false until set.
     */
    protected boolean isReaded;
    protected Date createTime;
    protected Date readTime;

    /** Receipts are kept this long after they were created. */
    public static final long KEEP_MILLIS = 30L * 24 * 60 * 60 * 1000;

    /** Removes receipts older than KEEP_MILLIS. */
    public static void cleanOldData() {
        // The cutoff is taken from the clock at each call. A row with a NULL createTime is never
        // deleted, because a SQL comparison with NULL is not true.
        new Delete().from(DReadReceiptMessage.class)
                .where(DReadReceiptMessage_Table.createTime.lessThan(new Date(System.currentTimeMillis() - KEEP_MILLIS)))
                .execute();
    }

    /**
     * Matches both key columns together; querySingle gives null when no row matches.
     */
    public static DReadReceiptMessage getSingle(String msgId, String userId) {
        return new Select().from(DReadReceiptMessage.class)
                .where(DReadReceiptMessage_Table.msgId.eq(msgId))
                .and(DReadReceiptMessage_Table.userId.eq(userId))
                .querySingle();
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isReaded() {
        return isReaded;
    }

    public void setReaded(boolean isReaded) {
        this.isReaded = isReaded;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getReadTime() {
        return readTime;
    }

    public void setReadTime(Date readTime) {
        this.readTime = readTime;
    }
}
