/*
 * Holds one service account row of the `NewAccount` table and offers static lookups over that
 * table. getById and getByCode each run a fresh single-row SELECT. getGrade and isFileTransfer
 * build on those lookups and give 0 or false when nothing is found. geAllQuery returns a query
 * that has not yet run, and the caller decides how to execute it. The adapter in the same package
 * reads and writes the protected fields directly; it stores the booleans as 1 or 0 and the date
 * through a converter.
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
 * A service account (system notices, file transfer and the like), one row per accountId.
 */
public class DAccountModel extends BaseModel implements Serializable {
    /**
     * Primary key of `NewAccount`; the adapter's existence check and INSERT OR REPLACE both key on
     * this field alone.
     */
    protected String accountId;
    /**
     * Matched by getByCode, for example against CODE_FILE_TRANSFER or CODE_BLOG; the table does
     * not declare it unique.
     */
    protected String code;
    protected String name;
    protected String namePinYin;
    protected String namePY;
    protected String description;
    protected String icon;
    protected String eCode;
    protected String actionParams;
    protected int invokeType;
    protected int msgReceiveType;
    protected int orderNo;
    protected int grade;
    protected boolean isAllowReply;
    /**
     * geAllQuery leaves out rows where this is true, while getById and getByCode still return
     * them.
     */
    protected boolean isDeleted;
    protected boolean isEnabled;
    protected boolean isFollow;
    protected boolean isForceReceive;
    protected boolean isSticky;
    protected boolean isSystem;
    /**
     * Stored as an integer through the adapter's DateConverter; a null date stays null.
     */
    protected Date lastUpdatedDate;

    /** Code of the file transfer account, the one that moves files between the user's own devices. */
    public static final String CODE_FILE_TRANSFER = "FileTransfer";

    /** Code of the account that brings microblog messages. */
    public static final String CODE_BLOG = "Blog";

    /** The grade of the account (above 0 rings louder), 0 when it is not stored. */
    public static int getGrade(String accountId) {
        // Example: a stored account with grade 3 gives 3, while an id with no row gives 0, the
        // same as a stored grade of 0, so the caller cannot tell these two cases apart.
        DAccountModel account = getById(accountId);
        return account == null ? 0 : account.grade;
    }

    public static DAccountModel getBlogAccountModel() {
        // Runs a query on each call and gives null when no account has the Blog code.
        return getByCode(CODE_BLOG);
    }

    public static DAccountModel getById(String accountId) {
        // querySingle gives the first matching row or null; since accountId is the primary key, at
        // most one row matches.
        return new Select().from(DAccountModel.class)
                .where(DAccountModel_Table.accountId.eq(accountId))
                .querySingle();
    }

    public static DAccountModel getByCode(String code) {
        // code is not a key, so when several rows share it only one comes back, and no ORDER BY
        // fixes which one.
        return new Select().from(DAccountModel.class)
                .where(DAccountModel_Table.code.eq(code))
                .querySingle();
    }

    /**
     * Accounts not deleted, matched on name, pinyin or code when a keyword is given, in order.
     */
    public static Where<DAccountModel> geAllQuery(String keyword) {
        Where<DAccountModel> where = new Select().from(DAccountModel.class)
                .where(DAccountModel_Table.isDeleted.eq(false));
        // A null or empty keyword skips the filter and lists every account that is not deleted.
        // The OR group is ANDed with the isDeleted condition, so a deleted account stays out even
        // when its name matches.
        if (!TextUtils.isEmpty(keyword)) {
            // The keyword becomes a substring pattern, for example "file" becomes %file%; a % or _
            // inside the keyword also acts as a LIKE wildcard.
            String like = "%" + keyword + "%";
            where.and(ConditionGroup.clause()
                    .or(DAccountModel_Table.name.like(like))
                    .or(DAccountModel_Table.namePinYin.like(like))
                    .or(DAccountModel_Table.namePY.like(like))
                    .or(DAccountModel_Table.code.like(like)));
        }
        // true asks for ascending order, so an account with orderNo 1 comes before one with 5; no
        // tiebreak is set for equal orderNo values.
        return where.orderBy(DAccountModel_Table.orderNo, true);
    }

    /**
     * True when the id is the file transfer account's.
     */
    public static boolean isFileTransfer(String accountId) {
        // Looks the file transfer account up by code on every call; the result is not kept.
        DAccountModel account = getByCode(CODE_FILE_TRANSFER);
        // A null argument gives false because equals(null) is false. The result is also false when
        // no FileTransfer account is stored or when that account has no id.
        return account != null && account.getAccountId() != null && account.getAccountId().equals(accountId);
    }

    /**
     * Notifications of the account are muted, through its NoDisturbing setting.
     */
    public boolean isNoDisturbing() {
        // Uses this model's accountId, so a model whose id was never set asks about a null id.
        return NoDisturbingModel.isNoDisturbing(accountId);
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        // Changing the id changes which row the adapter's existence check and replace insert
        // target, not the row this object was loaded from.
        this.accountId = accountId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNamePinYin() {
        return namePinYin;
    }

    public void setNamePinYin(String namePinYin) {
        this.namePinYin = namePinYin;
    }

    public String getNamePY() {
        return namePY;
    }

    public void setNamePY(String namePY) {
        this.namePY = namePY;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getECode() {
        return eCode;
    }

    public void setECode(String eCode) {
        this.eCode = eCode;
    }

    public String getActionParams() {
        return actionParams;
    }

    public void setActionParams(String actionParams) {
        this.actionParams = actionParams;
    }

    public int getInvokeType() {
        return invokeType;
    }

    public void setInvokeType(int invokeType) {
        this.invokeType = invokeType;
    }

    public int getMsgReceiveType() {
        return msgReceiveType;
    }

    public void setMsgReceiveType(int msgReceiveType) {
        this.msgReceiveType = msgReceiveType;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public boolean isAllowReply() {
        return isAllowReply;
    }

    public void setAllowReply(boolean isAllowReply) {
        this.isAllowReply = isAllowReply;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public boolean isFollow() {
        return isFollow;
    }

    public void setFollow(boolean isFollow) {
        this.isFollow = isFollow;
    }

    public boolean isForceReceive() {
        return isForceReceive;
    }

    public void setForceReceive(boolean isForceReceive) {
        this.isForceReceive = isForceReceive;
    }

    public boolean isSticky() {
        return isSticky;
    }

    public void setSticky(boolean isSticky) {
        this.isSticky = isSticky;
    }

    public boolean isSystem() {
        return isSystem;
    }

    public void setSystem(boolean isSystem) {
        this.isSystem = isSystem;
    }

    public Date getLastUpdatedDate() {
        return lastUpdatedDate;
    }

    public void setLastUpdatedDate(Date lastUpdatedDate) {
        this.lastUpdatedDate = lastUpdatedDate;
    }
}
