/*
 * Holds one department record and offers lookups over the stored organization rows: a single
 * department by orgId, and a sorted, optionally filtered query for the direct children of a
 * parent. isChatEnableForUser combines the stored chat flag with the user's own department, loaded
 * through getById, and compares the two fullcode strings to decide whether the user sits in this
 * department's subtree. The other members are plain accessors over the stored columns plus one
 * unstored selection flag.
 */
package com.quaviro.sled.model;

import android.text.TextUtils;

import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.Where;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;
import java.util.Date;

/**
 * A department of the organization tree, one row per orgId.
 */
public class DOrganizationModel extends BaseModel implements Serializable {
    protected String orgId;
    protected String parentId;
    protected String name;
    protected String fullName;
    protected String code;
    protected String fullcode;
    protected String orgNum;
    protected String keyword;
    protected String email;
    protected String telephone;
    protected String notes;
    protected String eCode;
    protected int orderNo;
    protected int bulletinCount;
    protected int userCount;
    protected int childOrgCount;
    protected int childUserCount;
    protected boolean isEnableChat;
    protected Date lastUpdatedDate;

    /** Not stored: whether the department is ticked in a selector list. */
    protected transient boolean isChecked;

    /**
     * Returns the row whose orgId equals the argument, or null when none matches, since
     * querySingle yields null on an empty result; orgId is the table's primary key, so there is at
     * most one such row.
     */
    public static DOrganizationModel getById(String orgId) {
        return new Select().from(DOrganizationModel.class)
                .where(DOrganizationModel_Table.orgId.eq(orgId))
                .querySingle();
    }

    /**
     * The departments directly under parentId, matched on name or keyword when a search is given,
     * in order.
     */
    public static Where<DOrganizationModel> getChildOrganQuery(String search, String parentId) {
        // The parent filter is always applied; with no search term it is the only condition.
        Where<DOrganizationModel> where = new Select().from(DOrganizationModel.class)
                .where(DOrganizationModel_Table.parentId.eq(parentId));
        // TextUtils.isEmpty treats null and "" alike, so both skip the name/keyword filter.
        if (!TextUtils.isEmpty(search)) {
            // Wraps the term in wildcards so it matches anywhere in the text; for search "sal" the
            // pattern is "%sal%", which matches a name "Sales" or a keyword "presale".
            String like = "%" + search + "%";
            where.and(ConditionGroup.clause()
                    .or(DOrganizationModel_Table.name.like(like))
                    .or(DOrganizationModel_Table.keyword.like(like)));
        }
        // The true flag sorts ascending, so lower orderNo values come first; the Where is returned
        // unexecuted, so the caller decides how to run it.
        return where.orderBy(DOrganizationModel_Table.orderNo, true);
    }

    /** Departments and users directly under this department. */
    public int getChildOrgAndUserCount() {
        // Sums the two stored counts instead of counting rows; for 3 child departments and 12
        // direct users the result is 15.
        return childOrgCount + childUserCount;
    }

    /**
     * Chat with the whole department is allowed when it is enabled and the user belongs to it or
     * to a department below it.
     */
    public boolean isChatEnableForUser(DUserModel user) {
        // A disabled flag or a missing user returns false before any database read.
        if (!isEnableChat || user == null) {
            return false;
        }
        // Direct membership is checked first, so the common case needs no query.
        if (orgId != null && orgId.equals(user.getOrgId())) {
            return true;
        }
        // Otherwise loads the user's own department to compare hierarchy codes; if no row is
        // found, the result is false.
        DOrganizationModel userOrg = getById(user.getOrgId());
        // A department lies below this one when its fullcode starts with this fullcode; for this
        // fullcode "01.02" and a user department "01.02.07" the check is true. An empty fullcode
        // is rejected first, since every string starts with "".
        return userOrg != null && !TextUtils.isEmpty(fullcode) && userOrg.fullcode != null
                && userOrg.fullcode.startsWith(fullcode);
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getFullcode() {
        return fullcode;
    }

    public void setFullcode(String fullcode) {
        this.fullcode = fullcode;
    }

    public String getOrgNum() {
        return orgNum;
    }

    public void setOrgNum(String orgNum) {
        this.orgNum = orgNum;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getECode() {
        return eCode;
    }

    public void setECode(String eCode) {
        this.eCode = eCode;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }

    public int getBulletinCount() {
        return bulletinCount;
    }

    public void setBulletinCount(int bulletinCount) {
        this.bulletinCount = bulletinCount;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public int getChildOrgCount() {
        return childOrgCount;
    }

    public void setChildOrgCount(int childOrgCount) {
        this.childOrgCount = childOrgCount;
    }

    public int getChildUserCount() {
        return childUserCount;
    }

    public void setChildUserCount(int childUserCount) {
        this.childUserCount = childUserCount;
    }

    public boolean isEnableChat() {
        return isEnableChat;
    }

    public void setEnableChat(boolean isEnableChat) {
        this.isEnableChat = isEnableChat;
    }

    public Date getLastUpdatedDate() {
        return lastUpdatedDate;
    }

    public void setLastUpdatedDate(Date lastUpdatedDate) {
        this.lastUpdatedDate = lastUpdatedDate;
    }
}
