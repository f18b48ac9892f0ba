package com.quaviro.contact.selector;

import java.io.Serializable;

/**
 * A member of a group as the contact service lists it: the user, the nickname in the group, the
 * role (0 member, 1 admin, 2 owner), the membership status (0 not yet joined), whether the account
 * is enabled, and the user's organization line.
 */
public class GroupUserModel implements Serializable {
    private static final long serialVersionUID = 1L;

    protected String groupId;
    protected String userId;
    protected String name;
    protected String nickName;
    protected int memberRole;
    protected int status;
    protected boolean enable = true;
    protected String comment;

    public boolean isAdmin() {
        return memberRole == 1;
    }

    public boolean isOwner() {
        return memberRole == 2;
    }

    public String getGroupId() { return groupId; }
    public void setGroupId(String groupId) { this.groupId = groupId; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public int getMemberRole() { return memberRole; }
    public int getStatus() { return status; }
    public boolean isEnable() { return enable; }
    public String getComment() { return comment; }
}
