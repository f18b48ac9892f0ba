/*
 * Maps one sign-in record to the GLoginRecord table through ActiveAndroid, with each field stored
 * in the column its @Column annotation names; getAll reads the rows back as a list with the latest
 * loginTime first.
 */
package com.quaviro.sled.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.Date;
import java.util.List;

/**
 * One manual sign-in on this device: who signed in, with which login id and when. Kept in the
 * app-wide database, newest first when listed.
 */
@Table(name = "GLoginRecord")
public class GLoginRecordModel extends Model {

    /**
     * No unique constraint is declared here, so several rows may share a userId.
     */
    @Column(name = "userId")
    private String userId;

    @Column(name = "loginId")
    private String loginId;

    @Column(name = "userName")
    private String userName;

    @Column(name = "postDescription")
    private String postDescription;

    @Column(name = "loginTime")
    private Date loginTime;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPostDescription() {
        return postDescription;
    }

    public void setPostDescription(String postDescription) {
        this.postDescription = postDescription;
    }

    public Date getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(Date loginTime) {
        this.loginTime = loginTime;
    }

    /**
     * The ordering text goes into the SQL as written, so it must keep naming the loginTime column;
     * rows with equal times come back in no fixed order.
     */
    public static List<GLoginRecordModel> getAll() {
        return new Select().from(GLoginRecordModel.class).orderBy("loginTime desc").execute();
    }
}
