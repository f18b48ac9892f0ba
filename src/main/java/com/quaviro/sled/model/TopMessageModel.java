/*
 * Persists pinned chat bulletins through ActiveAndroid in the top_message table, with each
 * annotated field mapped to a column of the same name. The static helpers run single SQL
 * statements on that table: two of them look up one row by msgId or by refId, one removes every
 * row of a refId, and one clears the important flag on all rows. To keep at most one important
 * row, a caller sets the flag on a new row only after calling resetImportant.
 */
package com.quaviro.sled.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;

import java.io.Serializable;
import java.util.Date;

/**
 * A bulletin pinned on top of a group or organisation chat (message type 12), one row per
 * bulletin (refId); at most one of them is important.
 */
@Table(name = "top_message")
public class TopMessageModel extends Model implements Serializable {
    /**
     * Fixed so that serialized instances stay readable while the class shape stays compatible.
     */
    private static final long serialVersionUID = -6437290183402815823L;

    @Column(name = "msgId")
    protected String msgId;
    @Column(name = "refId")
    protected String refId;
    @Column(name = "talkWithId")
    protected String talkWithId;
    @Column(name = "title")
    protected String title;
    @Column(name = "actionParams")
    protected String actionParams;
    @Column(name = "createdDate")
    protected Date createdDate;
    @Column(name = "isReaded")
    protected boolean isReaded;
    @Column(name = "isImportant")
    protected boolean isImportant;
    @Column(name = "isUpdate")
    protected boolean isUpdate;

    /**
     * executeSingle gives the first matching row, or null when none matches.
     */
    public static TopMessageModel getByMsgId(String msgId) {
        return new Select().from(TopMessageModel.class).where("msgId=?", msgId).executeSingle();
    }

    /**
     * Used to find the existing row of a bulletin before it is updated or replaced.
     */
    public static TopMessageModel getByRefId(String refId) {
        return new Select().from(TopMessageModel.class).where("refId=?", refId).executeSingle();
    }

    /**
     * Booleans are stored as 0 and 1, so this turns every row that has 1 into 0; when no row is
     * important, nothing changes.
     */
    public static void resetImportant() {
        new Update(TopMessageModel.class).set("isImportant=?", 0).where("isImportant=?", 1).execute();
    }

    /**
     * Deletes every row with this refId, which is normally one, and does nothing when none exist.
     */
    public static void deleteWithRefId(String refId) {
        new Delete().from(TopMessageModel.class).where("refId=?", refId).execute();
    }

    public String getMsgId() { return msgId; }
    public void setMsgId(String msgId) { this.msgId = msgId; }
    public String getRefId() { return refId; }
    public void setRefId(String refId) { this.refId = refId; }
    public String getTalkWithId() { return talkWithId; }
    public void setTalkWithId(String talkWithId) { this.talkWithId = talkWithId; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getActionParams() { return actionParams; }
    public void setActionParams(String actionParams) { this.actionParams = actionParams; }
    public Date getCreatedDate() { return createdDate; }
    public void setCreatedDate(Date createdDate) { this.createdDate = createdDate; }
    public boolean isReaded() { return isReaded; }
    public void setReaded(boolean readed) { isReaded = readed; }
    public boolean isImportant() { return isImportant; }
    public void setImportant(boolean important) { isImportant = important; }
    public boolean isUpdate() { return isUpdate; }
    public void setUpdate(boolean update) { isUpdate = update; }
}
