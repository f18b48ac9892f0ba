package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Date;
import java.util.List;

/**
 * A read burn-after-reading message, kept until the message is removed.
 */
public class DeleteAfterReadMessageModel extends BaseModel {
    protected String msgId;
    protected String talkWithId;
    protected Date readTime;

    /** The read messages still to be removed, in the order they were read. */
    public static List<DeleteAfterReadMessageModel> getList() {
        return new Select().from(DeleteAfterReadMessageModel.class)
                .orderBy(DeleteAfterReadMessageModel_Table.readTime, true)
                .queryList();
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getTalkWithId() {
        return talkWithId;
    }

    public void setTalkWithId(String talkWithId) {
        this.talkWithId = talkWithId;
    }

    public Date getReadTime() {
        return readTime;
    }

    public void setReadTime(Date readTime) {
        this.readTime = readTime;
    }
}
