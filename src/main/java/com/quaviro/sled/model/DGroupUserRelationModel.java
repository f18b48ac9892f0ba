/*
 * Maps one row linking a group to a user, carrying that member's role, display names, mute
 * settings and list order, and persists it through DBFlow's BaseModel. The static helpers query or
 * update these rows by group and user id. getDefaultQuery builds the member-list query: it joins
 * each relation to its DUserModel row, sorts the logged-in user, owners and admins first, and can
 * add an enabled-user filter and a fuzzy name search. getNickName builds on querySingle to pick a
 * display name with a fallback.
 */
package com.quaviro.sled.model;

import android.text.TextUtils;

import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.db.SqlUtils;
import com.quaviro.sled.util.SharedPrefManager;
import com.google.gson.annotations.SerializedName;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.NameAlias;
import com.raizlabs.android.dbflow.sql.language.OrderBy;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.StringSelect;
import com.raizlabs.android.dbflow.sql.language.Update;
import com.raizlabs.android.dbflow.sql.language.Where;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Description: 群和用户的关系（表）
 */
public class DGroupUserRelationModel extends BaseModel implements Serializable {

    /**
     * 对象是否Checked（主要为UI展示用）
     */
    protected boolean isChecked;
    /**
     * 对象是否已被删除
     */
    protected boolean isDeleted;

    /**
     * 该用户加入群的人员标识，0表示普通员工，1表示管理员，2表示群主
     */
    private int memberRole;

    /**
     * 群ID
     */
    private String groupId;

    /**
     * 用户ID
     */
    private String userId;

    /**
     * 用户信息最后一次更新时间
     */
    private Date lastUpdatedDate;

    /**
     * 群成员名称
     */
    private String name;

    private int status = 1;

    protected String namePinYin;
    /**
     * 客户端静音状态(0：取消静音 1：启动静音)
     */
    protected int silentStatus = 0;
    /**
     * 静音过期时间(0: 表示不过期)
     */
    protected long silentExpireTime = 0;

    /**
     * Gson reads and writes this flag under the JSON key isEnable. getDefaultQuery filters on it
     * when disabled users are hidden.
     */
    @SerializedName("isEnable")
    protected boolean isUserEnable;

    protected String nickName;

    /**
     * Sort key read in ascending order by queryByOrder. setDefaultOrder sets it to 99 for a whole
     * group.
     */
    protected int orderNo;
    /**
     * Runs a COUNT over rows matching both ids, so it is true whenever at least one row exists,
     * even if duplicates are stored.
     */
    public static boolean isExists(String groupId, String userId){

        return new Select(Method.count()).from(DGroupUserRelationModel.class)
                .where(DGroupUserRelationModel_Table.groupId.eq(groupId))
                .and(DGroupUserRelationModel_Table.userId.eq(userId))
                .count() > 0;
    }

    /**
     * One UPDATE sets orderNo to 99 on every member of the group. Afterwards all rows tie, and
     * queryByOrder's order among them is left to SQLite.
     */
    public static void setDefaultOrder(String groupId){
        new Update<DGroupUserRelationModel>(DGroupUserRelationModel.class)
                .set(DGroupUserRelationModel_Table.orderNo.eq(99))
                .where(DGroupUserRelationModel_Table.groupId.eq(groupId))
                .execute();
    }

    /**
     * Returns at most 10 members of the group, smallest orderNo first (true means ascending).
     */
    public static List<DGroupUserRelationModel> queryByOrder(String groupId){
       return new Select().from(DGroupUserRelationModel.class)
               .where(DGroupUserRelationModel_Table.groupId.eq(groupId))
               .orderBy(DGroupUserRelationModel_Table.orderNo, true)
               .limit(10)
               .queryList();
    }

    /**
     * Returns the first row matching both ids, or null when the user is not in the group.
     */
    public static DGroupUserRelationModel querySingle(String groupId, String userId){
        return new Select().from(DGroupUserRelationModel.class)
                .where(DGroupUserRelationModel_Table.groupId.eq(groupId))
                .and(DGroupUserRelationModel_Table.userId.eq(userId))
                .querySingle();
    }

    public static Where<DGroupUserRelationModel> getDefaultQuery(String groupId, String searchName) {

        // Uses fixed aliases "user" for the user table and "groupUserRela" for this table. Callers
        // that add their own aliased conditions must use these same names.
        return getDefaultQuery(groupId, searchName, new NameAlias("user"), new NameAlias("groupUserRela"));
    }

    public static Where<DGroupUserRelationModel> getDefaultQuery(String groupId, String searchName, NameAlias userAlias, NameAlias relatedAlias) {

        // The logged-in user's id is embedded in the ORDER BY text so that user sorts first.
        final String loginUserId = SharedPrefManager.getInstance(BaseApplication.Instance).getLoginUserId();
        // Escape quotes since the id is placed inside a raw SQL literal
        final String escapedLoginUserId = String.valueOf(loginUserId).replace("'", "''");

        // Selects only this table's columns (alias.*) so rows map back to this model. The left
        // outer join keeps members with no user row, whose user-side columns are then null.
        Where<DGroupUserRelationModel> where = new StringSelect(String.format("%s.*", relatedAlias.getAliasName()))
                .from(DGroupUserRelationModel.class)
                .as(relatedAlias.getAliasName())
                .leftOuterJoin(DUserModel.class)
                .as(userAlias.getAliasName())
                .on(DGroupUserRelationModel_Table.userId.withTable(relatedAlias).eq(DUserModel_Table.userId.withTable(userAlias)))
                .where(DGroupUserRelationModel_Table.groupId.eq(groupId))
                .orderBy(OrderBy.fromString(String.format("%1$s.userId='" + escapedLoginUserId + "' desc,memberRole=2 desc,memberRole=1 desc,%1$s.name asc", relatedAlias.getAliasName())));
        // When the system config hides disabled users, only rows with isUserEnable true remain.
        if (!SystemConfigModel.isShowDisableUser()){
            ConditionGroup conditionGroup = ConditionGroup.clause();
            conditionGroup.or(DGroupUserRelationModel_Table.isUserEnable.eq(true));
            where.and(conditionGroup);
        }
        // A non-empty search is turned into a pattern by SqlUtils.formatFuzzySearch. It matches if
        // the member name, the user's pinyin or the user's keyword is like it; the three
        // alternatives are ORed in one group, which is ANDed to the query.
        if(!TextUtils.isEmpty(searchName)){
            String sName = SqlUtils.formatFuzzySearch(searchName);
            ConditionGroup conditionGroup = ConditionGroup.clause();
            conditionGroup
                    .or(DGroupUserRelationModel_Table.name.withTable(relatedAlias).like(sName))
                    .or(DUserModel_Table.namePinYin.withTable(userAlias).like(sName))
                    .or(DUserModel_Table.keyword.withTable(userAlias).like(sName));
            where.and(conditionGroup);
        }

        // Returned unexecuted so callers can add clauses or paging before querying.
        return where;
    }

    /**
     * Prefers the stored nickName. If there is no relation row or the nickname is null or empty,
     * returns defaultName. For example, a row with nickName "" yields defaultName.
     */
    public static String getNickName(String groupId, String userId, String defaultName) {

        String nickName = null;
        DGroupUserRelationModel groupUserRelationModel = DGroupUserRelationModel.querySingle(groupId, userId);
        if (groupUserRelationModel != null) {
            nickName = groupUserRelationModel.getNickName();
        }
        if (TextUtils.isEmpty(nickName)) {
            nickName = defaultName;
        }

        return nickName;
    }

    /**
     * Only role 1 counts; an owner (role 2) returns false here and is checked by isOwner instead.
     */
    public boolean isAdmin() {
        return memberRole == 1;
    }

    public boolean isOwner() {
        return memberRole == 2;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public void setDeleted(boolean deleted) {
        isDeleted = deleted;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Date getLastUpdatedDate() {
        return lastUpdatedDate;
    }

    public void setLastUpdatedDate(Date lastUpdatedDate) {
        this.lastUpdatedDate = lastUpdatedDate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMemberRole() {
        return memberRole;
    }

    public void setMemberRole(int memberRole) {
        this.memberRole = memberRole;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isUserEnable() {
        return isUserEnable;
    }

    public void setUserEnable(boolean userEnable) {
        isUserEnable = userEnable;
    }

    public int getSilentStatus() {
        return silentStatus;
    }

    public void setSilentStatus(int silentStatus) {
        this.silentStatus = silentStatus;
    }

    public long getSilentExpireTime() {
        return silentExpireTime;
    }

    public void setSilentExpireTime(long silentExpireTime) {
        this.silentExpireTime = silentExpireTime;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }

    public String getNamePinYin() {
        return namePinYin;
    }

    public void setNamePinYin(String namePinYin) {
        this.namePinYin = namePinYin;
    }
}
