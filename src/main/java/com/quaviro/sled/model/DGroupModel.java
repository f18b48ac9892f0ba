/*
 * Stores one group's settings as a DBFlow model and gives static lookups, deletes and search
 * queries keyed by groupId. Membership and role checks read DGroupUserRelationModel rows that
 * share the group's groupId, so the instance methods below depend on that field being set. The two
 * query builders return an unexecuted Where, leaving the caller to run it, for example with
 * queryList. None of the methods here send GROUP_SINGLE_CHANGED; a caller that changes a group
 * sends it through sendGroupChangedBroadcast.
 */
package com.quaviro.sled.model;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.extension.GsonFactory;
import com.quaviro.sled.BaseApplication;
import com.quaviro.sled.util.SharedPrefManager;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.NameAlias;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.StringSelect;
import com.raizlabs.android.dbflow.sql.language.Where;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A chat group, one row per groupId. Its members are rows of DGroupUserRelationModel.
 */
public class DGroupModel extends BaseModel implements Serializable {
    /**
     * Primary key of the Groups table and the link to member rows; every instance query in this
     * class filters by it.
     */
    protected String groupId;
    protected String name;
    protected String avatar;
    protected int type;
    protected boolean isPublic;
    protected String ownerId;
    protected String notes;
    protected Date lastUpdatedDate;
    protected boolean isThirdGroup;
    protected int maxMemberCount;
    protected String eCode;
    protected boolean isForceReceive;
    protected int bulletinCount;
    protected int bulletinShowType;
    protected int msgReceiveType;
    protected String keyword;
    protected String actionParams;
    protected Date lastUpdatedDateOnServer;
    protected String relatedAccountId;
    protected String relatedAccountName;
    protected boolean isSticky;
    protected boolean isEnableFaceMsg;
    protected String bulletinId;
    protected String title;
    protected boolean showBulletinList;
    protected int silentStatus;
    protected String templateId;
    protected int joinMode;
    protected boolean isAllowMemInvite;

    /** Local broadcast sent when one group changed; the extra "groupId" names it. */
    public static final String GROUP_SINGLE_CHANGED = "com.quaviro.sled.GROUP_SINGLE_CHANGED";

    /** Not stored: the join password, the member count and the dismissed flag come with the server's group. */
    protected String joinCode;
    protected int memberCount;
    protected boolean isDeleted;

    /**
     * Returns null when no row matches; since groupId is the primary key, at most one row can
     * match.
     */
    public static DGroupModel getById(String groupId) {
        return new Select().from(DGroupModel.class)
                .where(DGroupModel_Table.groupId.eq(groupId))
                .querySingle();
    }

    public static boolean isExists(String groupId) {
        // Counts rows instead of loading one, so no model is built; the primary key keeps the
        // count at 0 or 1.
        return new Select(Method.count()).from(DGroupModel.class)
                .where(DGroupModel_Table.groupId.eq(groupId))
                .count() > 0;
    }

    /** The group's type, or -1 when the group is not stored. */
    public static int getType(String groupId) {
        DGroupModel group = getById(groupId);
        // -1 keeps a missing group apart from a stored one whose type column is NULL, because that
        // one loads as 0.
        return group == null ? -1 : group.getType();
    }

    /** Removes the group and its member rows. */
    public static void delete(String groupId) {
        // Member rows are deleted first, then the group row; no broadcast is sent here.
        new Delete().from(DGroupUserRelationModel.class)
                .where(DGroupUserRelationModel_Table.groupId.eq(groupId))
                .execute();
        new Delete().from(DGroupModel.class)
                .where(DGroupModel_Table.groupId.eq(groupId))
                .execute();
    }

    public static void sendGroupChangedBroadcast(String groupId) {
        Intent intent = new Intent(GROUP_SINGLE_CHANGED);
        intent.putExtra("groupId", groupId);
        // Delivery goes through BaseApplication.Instance. This class never calls the method
        // itself, so each caller decides when a change is announced.
        BaseApplication.Instance.sendLocalBroadcast(intent);
    }

    /**
     * Groups whose name, keyword or number matches the search, by name.
     */
    public static Where<DGroupModel> getDefaultQuery(String search) {
        // The query starts with an empty where so the search can be added with and; with no search
        // it lists every stored group.
        Where<DGroupModel> where = new Select().from(DGroupModel.class).where();
        if (!TextUtils.isEmpty(search)) {
            // Name and keyword match anywhere in the text, but the group id must equal the search
            // exactly. For example, "12" finds a group named "A12B" and the group with id "12",
            // but not the group with id "1234" unless its name or keyword contains "12".
            String like = "%" + search + "%";
            where.and(ConditionGroup.clause()
                    .or(DGroupModel_Table.name.like(like))
                    .or(DGroupModel_Table.keyword.like(like))
                    .or(DGroupModel_Table.groupId.eq(search)));
        }
        // true sorts by name ascending.
        return where.orderBy(DGroupModel_Table.name, true);
    }

    /**
     * The groups the signed-in user is a member of (groupAlias.* joined with the member rows under
     * relaAlias), matched on name or keyword when a search is given.
     */
    public static Where<DGroupModel> getMyGroupQuery(String search, NameAlias groupAlias, NameAlias relaAlias) {
        // The signed-in user's id is read once, when the query is built, so a Where that is kept
        // and reused still filters by that user after a sign-in change.
        String loginUserId = SharedPrefManager.getInstance(BaseApplication.Instance).getLoginUserId();
        // Only the group's columns are selected, so loadFromCursor finds a single groupId column
        // to read. The inner join keeps only groups in which the signed-in user has a member row.
        Where<DGroupModel> where = new StringSelect(String.format("%s.*", groupAlias.getAliasName()))
                .from(DGroupModel.class)
                .as(groupAlias.getAliasName())
                .innerJoin(DGroupUserRelationModel.class)
                .as(relaAlias.getAliasName())
                .on(DGroupModel_Table.groupId.withTable(groupAlias).eq(DGroupUserRelationModel_Table.groupId.withTable(relaAlias)))
                .where(DGroupUserRelationModel_Table.userId.withTable(relaAlias).eq(loginUserId));
        // Unlike getDefaultQuery, the search here does not compare the group id.
        if (!TextUtils.isEmpty(search)) {
            String like = "%" + search + "%";
            where.and(ConditionGroup.clause()
                    .or(DGroupModel_Table.name.withTable(groupAlias).like(like))
                    .or(DGroupModel_Table.keyword.withTable(groupAlias).like(like)));
        }
        // The order column carries the group alias, as every column does once the tables are
        // aliased.
        return where.orderBy(DGroupModel_Table.name.withTable(groupAlias), true);
    }

    /**
     * joinCode, memberCount and isDeleted have no column in the adapter, so a group loaded from
     * the database has null, 0 and false here; only objects filled from server data carry them.
     */
    public String getJoinCode() {
        return joinCode;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    /** Member rows stored for the group. */
    public long getMemberCountFromDb() {
        // Counts member rows stored on the device, which can differ from getMemberCount.
        return new Select(Method.count()).from(DGroupUserRelationModel.class)
                .where(DGroupUserRelationModel_Table.groupId.eq(groupId))
                .count();
    }

    /** The stored members, the signed-in user and the owner first. */
    public List<DGroupUserRelationModel> getUsers() {
        return DGroupUserRelationModel.getDefaultQuery(groupId, null).queryList();
    }

    public boolean hasUser(String userId) {
        return DGroupUserRelationModel.isExists(groupId, userId);
    }

    public boolean isAdmin(String userId) {
        // A user with no member row is not an admin; unlike isOwner, ownerId is not consulted.
        DGroupUserRelationModel rela = DGroupUserRelationModel.querySingle(groupId, userId);
        return rela != null && rela.isAdmin();
    }

    public boolean isOwner(String userId) {
        // The stored ownerId is checked first and spares a query. A null userId never matches it
        // and goes on to the member row lookup.
        if (userId != null && userId.equals(ownerId)) {
            return true;
        }
        DGroupUserRelationModel rela = DGroupUserRelationModel.querySingle(groupId, userId);
        // Otherwise the member row's own flag decides, so either source is enough to make a user
        // owner.
        return rela != null && rela.isOwner();
    }

    public void removeUser(String userId) {
        // Deletes only the row pairing this group with the user; the group row is left as it is
        // and no broadcast is sent.
        new Delete().from(DGroupUserRelationModel.class)
                .where(DGroupUserRelationModel_Table.groupId.eq(groupId))
                .and(DGroupUserRelationModel_Table.userId.eq(userId))
                .execute();
    }

    public boolean hasGroupTemplate() {
        // An empty templateId counts as no template, the same as null.
        return !TextUtils.isEmpty(templateId);
    }

    /** The group as JSON, with the field names the server uses. */
    public JSONObject toJSON() {
        try {
            // Gson writes the fields to a string, which is parsed again into a JSONObject. Which
            // fields appear, and under what names, depends on the Gson that GsonFactory returns.
            return new JSONObject(GsonFactory.getGson().toJson(this));
        } catch (JSONException e) {
            // A JSONException is wrapped unchecked, so callers need no checked handling.
            throw new IllegalStateException(e);
        }
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        // Changing the id changes the primary key: a later save targets the row with the new id,
        // and member rows under the old id stay.
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean isPublic) {
        // Setters only change this object; the row changes when the model is saved.
        this.isPublic = isPublic;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public Date getLastUpdatedDate() {
        // Returns the field's Date object itself, so changing that Date changes this model.
        return lastUpdatedDate;
    }

    public void setLastUpdatedDate(Date lastUpdatedDate) {
        this.lastUpdatedDate = lastUpdatedDate;
    }

    public boolean isThirdGroup() {
        return isThirdGroup;
    }

    public void setThirdGroup(boolean isThirdGroup) {
        this.isThirdGroup = isThirdGroup;
    }

    public int getMaxMemberCount() {
        return maxMemberCount;
    }

    public void setMaxMemberCount(int maxMemberCount) {
        this.maxMemberCount = maxMemberCount;
    }

    public String getECode() {
        return eCode;
    }

    public void setECode(String eCode) {
        this.eCode = eCode;
    }

    public boolean isForceReceive() {
        return isForceReceive;
    }

    public void setForceReceive(boolean isForceReceive) {
        this.isForceReceive = isForceReceive;
    }

    public int getBulletinCount() {
        return bulletinCount;
    }

    public void setBulletinCount(int bulletinCount) {
        this.bulletinCount = bulletinCount;
    }

    public int getBulletinShowType() {
        return bulletinShowType;
    }

    public void setBulletinShowType(int bulletinShowType) {
        this.bulletinShowType = bulletinShowType;
    }

    public int getMsgReceiveType() {
        return msgReceiveType;
    }

    public void setMsgReceiveType(int msgReceiveType) {
        this.msgReceiveType = msgReceiveType;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getActionParams() {
        return actionParams;
    }

    public void setActionParams(String actionParams) {
        this.actionParams = actionParams;
    }

    public Date getLastUpdatedDateOnServer() {
        return lastUpdatedDateOnServer;
    }

    public void setLastUpdatedDateOnServer(Date lastUpdatedDateOnServer) {
        this.lastUpdatedDateOnServer = lastUpdatedDateOnServer;
    }

    public String getRelatedAccountId() {
        return relatedAccountId;
    }

    public void setRelatedAccountId(String relatedAccountId) {
        this.relatedAccountId = relatedAccountId;
    }

    public String getRelatedAccountName() {
        return relatedAccountName;
    }

    public void setRelatedAccountName(String relatedAccountName) {
        this.relatedAccountName = relatedAccountName;
    }

    public boolean isSticky() {
        return isSticky;
    }

    public void setSticky(boolean isSticky) {
        this.isSticky = isSticky;
    }

    public boolean isEnableFaceMsg() {
        return isEnableFaceMsg;
    }

    public void setEnableFaceMsg(boolean isEnableFaceMsg) {
        this.isEnableFaceMsg = isEnableFaceMsg;
    }

    public String getBulletinId() {
        return bulletinId;
    }

    public void setBulletinId(String bulletinId) {
        this.bulletinId = bulletinId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isShowBulletinList() {
        return showBulletinList;
    }

    public void setShowBulletinList(boolean showBulletinList) {
        this.showBulletinList = showBulletinList;
    }

    public int getSilentStatus() {
        return silentStatus;
    }

    public void setSilentStatus(int silentStatus) {
        this.silentStatus = silentStatus;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public int getJoinMode() {
        return joinMode;
    }

    public void setJoinMode(int joinMode) {
        this.joinMode = joinMode;
    }

    public boolean isAllowMemInvite() {
        return isAllowMemInvite;
    }

    public void setAllowMemInvite(boolean isAllowMemInvite) {
        this.isAllowMemInvite = isAllowMemInvite;
    }
}
