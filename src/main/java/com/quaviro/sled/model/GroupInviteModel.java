/*
 * Holds one group invitation as a DBFlow BaseModel whose protected fields are read and written
 * directly by the generated adapter, container and table classes in this package; deleteByGroupId
 * clears stored invites by group.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Date;

/**
 * An invitation to join a group.
 */
public class GroupInviteModel extends BaseModel {
    /**
     * groupId and senderId together form the table's primary key, so one group holds at most one
     * invite per sender.
     */
    protected String groupId;
    protected String groupName;
    protected String senderId;
    protected String senderName;
    protected String receiverId;
    protected String receiverName;
    protected String content;
    /**
     * Persisted as an INTEGER of epoch milliseconds through the date converter the adapter
     * fetches.
     */
    protected Date createdDate;

    /**
     * Only groupId is matched, so this removes the invites from every sender to that group in one
     * statement.
     */
    public static void deleteByGroupId(String groupId) {
        new Delete().from(GroupInviteModel.class)
                .where(GroupInviteModel_Table.groupId.eq(groupId))
                .execute();
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public String getReceiverName() {
        return receiverName;
    }

    public void setReceiverName(String receiverName) {
        this.receiverName = receiverName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }
}
