package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Date;

/**
 * An avatar address known to have no image, so it is not fetched again.
 */
public class DEmptyAvatarModel extends BaseModel {
    protected String avatarUrl;
    protected Date lastUpdatedDate;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public Date getLastUpdatedDate() {
        return lastUpdatedDate;
    }

    public void setLastUpdatedDate(Date lastUpdatedDate) {
        this.lastUpdatedDate = lastUpdatedDate;
    }
}
