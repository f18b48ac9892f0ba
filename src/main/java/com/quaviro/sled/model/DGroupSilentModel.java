/*
 * Holds one group's silence state: a groupId, an int silentStatus and the Date it was last
 * changed. The adapter stores the date as a number through the database's Date converter and keys
 * rows by groupId alone, so each group has at most one row.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Date;

/**
 * The silence (mute all) state of a group.
 */
public class DGroupSilentModel extends BaseModel {
    protected String groupId;
    protected int silentStatus;
    protected Date lastUpdatedDate;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public int getSilentStatus() {
        return silentStatus;
    }

    public void setSilentStatus(int silentStatus) {
        this.silentStatus = silentStatus;
    }

    public Date getLastUpdatedDate() {
        return lastUpdatedDate;
    }

    public void setLastUpdatedDate(Date lastUpdatedDate) {
        this.lastUpdatedDate = lastUpdatedDate;
    }
}
