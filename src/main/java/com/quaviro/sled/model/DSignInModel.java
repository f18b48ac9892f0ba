/*
 * Holds one check-in as plain fields behind getters and setters. DSignInModel_Adapter copies these
 * protected fields straight to and from the SignIn table, and DSignInModel_Table names their
 * columns for queries.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;
import java.util.Date;

/**
 * A check-in (sign-in) record as the server returns it.
 */
public class DSignInModel extends BaseModel implements Serializable {
    /**
     * Primary key of the SignIn table: saving a record whose checkinId is already stored replaces
     * that row under the insert-or-replace query.
     */
    protected String checkinId;
    protected String userId;
    protected String userName;
    protected String address;
    /**
     * Primitive, so a stored NULL or a missing column loads as 0, the same value as a real zero
     * coordinate.
     */
    protected double longitude;
    protected double latitude;
    protected String content;
    /**
     * Stored through the registered Date converter as a number; null stays null both ways.
     */
    protected Date checkinTime;

    public String getCheckinId() {
        return checkinId;
    }

    public void setCheckinId(String checkinId) {
        this.checkinId = checkinId;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getCheckinTime() {
        return checkinTime;
    }

    public void setCheckinTime(Date checkinTime) {
        this.checkinTime = checkinTime;
    }
}
