package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Date;

/**
 * A friend request, one row per other user: sent by us (receiver false) or to us (receiver true).
 */
public class ApplyFriendUserModel extends BaseModel {
    protected String targetUserId;
    protected String targetUserName;
    protected String content;
    protected boolean isReceiver;
    protected Date createdDate;

    /**
     * True when a friend request with this user is stored, whichever side sent it.
     */
    public static boolean isExists(String targetUserId) {
        return new Select(Method.count()).from(ApplyFriendUserModel.class)
                .where(ApplyFriendUserModel_Table.targetUserId.eq(targetUserId))
                .count() > 0;
    }

    public String getTargetUserId() {
        return targetUserId;
    }

    public void setTargetUserId(String targetUserId) {
        this.targetUserId = targetUserId;
    }

    public String getTargetUserName() {
        return targetUserName;
    }

    public void setTargetUserName(String targetUserName) {
        this.targetUserName = targetUserName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isReceiver() {
        return isReceiver;
    }

    public void setReceiver(boolean isReceiver) {
        this.isReceiver = isReceiver;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }
}
