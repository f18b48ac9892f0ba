/*
 * Holds one member's row data: the session and user ids, which together form the table key in the
 * adapter, a display name, the latest coordinates and the time they arrived. The fields are
 * protected so that the adapter and container in the same package can read and write them directly
 * instead of going through the setters.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Date;

/**
 * A member of a location sharing session and the last position it sent.
 */
public class DLocationShareMemberModel extends BaseModel {
    protected String sessionId;
    protected String userId;
    protected String userName;
    /**
     * The coordinates are primitives, so an unset one is 0.0 rather than null.
     */
    protected double latitude;
    protected double longitude;
    protected Date lastUpdatedDate;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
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

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public Date getLastUpdatedDate() {
        return lastUpdatedDate;
    }

    public void setLastUpdatedDate(Date lastUpdatedDate) {
        this.lastUpdatedDate = lastUpdatedDate;
    }
}
