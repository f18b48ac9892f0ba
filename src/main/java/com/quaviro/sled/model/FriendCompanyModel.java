package com.quaviro.sled.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.Serializable;

/**
 * An enterprise linked to the user's own as a friend company, kept by the contact sync.
 */
@Table(name = "FriendCompany")
public class FriendCompanyModel extends Model implements Serializable {
    private static final long serialVersionUID = 1L;

    @Column(name = "friendEntCode")
    private String friendEntCode;

    @Column(name = "friendEntName")
    private String friendEntName;

    /**
     * The saved friend company with this enterprise code, or null.
     */
    public static FriendCompanyModel getFriendCompanyModelByEcode(String eCode) {
        return new Select().from(FriendCompanyModel.class).where("friendEntCode = ?", eCode).executeSingle();
    }

    public String getFriendEntCode() { return friendEntCode; }
    public String getFriendEntName() { return friendEntName; }
}
