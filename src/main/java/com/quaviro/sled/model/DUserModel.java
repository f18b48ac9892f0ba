/*
 * Holds one user of the contact list together with the static queries that find users: by id,
 * mobile or email, and the searchable lists of the signed-in user's enterprise, friends and marked
 * users. The enterprise checks read the signed-in user through the loginUserFunc callback, which
 * must be set first; until then they apply no enterprise filter and treat every code as the own
 * enterprise. Extend fields are parsed from a system config JSON value. Custom Java serialization
 * carries extraData apart from the default fields, and notifyChange signals content observers
 * after a row changes.
 */
package com.quaviro.sled.model;

import android.text.TextUtils;

import com.activeandroid.Cache;
import com.activeandroid.content.ContentProvider;
import com.google.gson.extension.GsonFactory;
import com.google.gson.reflect.TypeToken;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.Where;
import com.raizlabs.android.dbflow.structure.BaseModel;
import com.quaviro.sled.util.SerializeUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user of the contact list, one row per userId.
 */
public class DUserModel extends BaseModel implements Serializable {
    /**
     * Primary key of the User table; saving a user with a stored userId replaces the whole row.
     */
    protected String userId;
    protected String loginId;
    protected String name;
    protected String namePinYin;
    protected String keyword;
    protected String orgId;
    protected String orgName;
    protected String organFullName;
    protected String eCode;
    protected String eName;
    protected String eShortName;
    protected String eFullName;
    protected String email;
    protected String mobile;
    protected String mobile2;
    protected String mobile3;
    protected String telephone;
    protected String homeTelephone;
    protected String identityNum;
    protected String userNum;
    protected String postDescription;
    protected String comment;
    protected String avatar;
    protected String workStatus;
    protected int type;
    protected int secretLevel;
    protected int orderNo;
    /**
     * Booleans are stored as 1 and 0, and only a stored 1 loads as true.
     */
    protected boolean isEnable;
    protected boolean isFriend;
    protected boolean isVisible;
    protected boolean isMarked;
    /**
     * JSONObject is not Serializable, so writeObject and readObject carry this field outside the
     * default field stream.
     */
    protected JSONObject extraData;
    protected Date lastUpdatedDate;
    protected Date lastUpdatedDateOnServer;

    /** Gives the signed-in user, or null when nobody is signed in; set by the auth module. */
    protected static com.quaviro.sled.util.Method.Func<DUserModel> loginUserFunc;

    /** Not stored: whether the user is ticked in a selector list. */
    protected transient boolean isChecked;

    public static void setLoginUserFunc(com.quaviro.sled.util.Method.Func<DUserModel> func) {
        loginUserFunc = func;
    }

    private static DUserModel getLoginUser() {
        // Returns null both when no callback is set and when the callback reports nobody signed
        // in; callers treat the two cases alike.
        return loginUserFunc == null ? null : loginUserFunc.invoke();
    }

    /** System config whose value is the JSON array of the user extend fields, e.g. [{"name":"mobile2","watermark":false}]. */
    public static final String CONFIG_USER_EXTEND_FIELDS = "USER_EXTEND_FIELDS";

    /** The extend fields the server configures for users; empty when none are set or the value does not parse. */
    public static List<EntityFieldModel> getAllExtendFields() {
        String json = SystemConfigModel.getValue(CONFIG_USER_EXTEND_FIELDS);
        // An empty or missing config value gives an empty list without calling Gson.
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        try {
            // The anonymous TypeToken keeps the List<EntityFieldModel> element type, which a plain
            // List class would lose.
            List<EntityFieldModel> fields = GsonFactory.getGson().fromJson(json, new TypeToken<List<EntityFieldModel>>() {
            }.getType());
            // Gson returns null for the JSON text null, so that case also turns into an empty
            // list.
            return fields == null ? new ArrayList<EntityFieldModel>() : fields;
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public static List<String> getExtendFieldNames() {
        List<String> names = new ArrayList<>();
        // Entries without a name are skipped; the rest keep their config order, duplicates
        // included.
        for (EntityFieldModel field : getAllExtendFields()) {
            if (!TextUtils.isEmpty(field.getName())) {
                names.add(field.getName());
            }
        }
        return names;
    }

    public static DUserModel getUserById(String userId) {
        // querySingle gives the first matching row, or null when no user has that id.
        return new Select().from(DUserModel.class)
                .where(DUserModel_Table.userId.eq(userId))
                .querySingle();
    }

    public static boolean isExists(String userId) {
        // A count query answers without loading the row itself.
        return new Select(Method.count()).from(DUserModel.class)
                .where(DUserModel_Table.userId.eq(userId))
                .count() > 0;
    }

    /** True when every id of the list has a stored user. */
    public static boolean allUserExist(List<String> userIds) {
        // A null or empty list counts as all present.
        if (userIds == null || userIds.isEmpty()) {
            return true;
        }
        // Duplicates are removed first because the query counts distinct stored rows: for
        // ["a","a","b"] with both users stored, the count 2 equals the 2 distinct ids, while the
        // raw list size 3 would give false.
        List<String> ids = new ArrayList<>(new HashSet<>(userIds));
        return new Select(Method.count()).from(DUserModel.class)
                .where(DUserModel_Table.userId.in(ids))
                .count() == ids.size();
    }

    public static DUserModel getByMobile(String mobile) {
        // One OR group over the three mobile columns, so a number stored in any of them matches;
        // when several users match, only the first row is returned.
        return new Select().from(DUserModel.class)
                .where(ConditionGroup.clause()
                        .or(DUserModel_Table.mobile.eq(mobile))
                        .or(DUserModel_Table.mobile2.eq(mobile))
                        .or(DUserModel_Table.mobile3.eq(mobile)))
                .querySingle();
    }

    public static DUserModel getByEMail(String email) {
        return new Select().from(DUserModel.class)
                .where(DUserModel_Table.email.eq(email))
                .querySingle();
    }

    /** Users of the signed-in user's enterprise matched by the search (all of them when it is empty), in order. */
    public static Where<DUserModel> getSelfCompanyQuery(String search) {
        // where() with no condition starts an empty clause, so the enterprise filter and the
        // search can be added to it with and.
        Where<DUserModel> where = new Select().from(DUserModel.class).where();
        DUserModel login = getLoginUser();
        // Without a signed-in user, or when that user has an empty enterprise code, no enterprise
        // filter is added and all stored users are listed.
        if (login != null && !TextUtils.isEmpty(login.eCode)) {
            where.and(DUserModel_Table.eCode.eq(login.eCode));
        }
        // Sorted by orderNo, then namePinYin, both ascending.
        return addSearch(where, search).orderBy(DUserModel_Table.orderNo, true).orderBy(DUserModel_Table.namePinYin, true);
    }

    public static Where<DUserModel> getFriendQuery(String search) {
        // isFriend is compared with true, which the table stores as 1.
        Where<DUserModel> where = new Select().from(DUserModel.class).where(DUserModel_Table.isFriend.eq(true));
        return addSearch(where, search).orderBy(DUserModel_Table.namePinYin, true);
    }

    public static Where<DUserModel> getMarkedQuery(String search) {
        Where<DUserModel> where = new Select().from(DUserModel.class).where(DUserModel_Table.isMarked.eq(true));
        return addSearch(where, search).orderBy(DUserModel_Table.namePinYin, true);
    }

    private static Where<DUserModel> addSearch(Where<DUserModel> where, String search) {
        // A null or empty search adds nothing.
        if (!TextUtils.isEmpty(search)) {
            // The search is wrapped in % so it matches anywhere in the text: "li" becomes "%li%".
            // The four LIKE tests form one group joined to the existing filter by AND, so the
            // query reads filter AND (name OR namePinYin OR keyword OR loginId).
            String like = "%" + search + "%";
            where.and(ConditionGroup.clause()
                    .or(DUserModel_Table.name.like(like))
                    .or(DUserModel_Table.namePinYin.like(like))
                    .or(DUserModel_Table.keyword.like(like))
                    .or(DUserModel_Table.loginId.like(like)));
        }
        // Returns the same Where it was given, changed in place.
        return where;
    }

    /**
     * Whether the enterprise code is the signed-in user's. An empty code counts as the own
     * enterprise, as users without a code come from the own directory.
     */
    public static boolean isSameCompany(String eCode) {
        if (TextUtils.isEmpty(eCode)) {
            return true;
        }
        DUserModel login = getLoginUser();
        // With no signed-in user, or none of its own code, every code counts as the own
        // enterprise; otherwise the codes compare case-insensitively, so "ABC" and "abc" match.
        return login == null || TextUtils.isEmpty(login.eCode) || login.eCode.equalsIgnoreCase(eCode);
    }

    /**
     * The enterprise code marks no user as deleted: an empty code is the own directory (see
     * isSameCompany), any other code names the user's enterprise.
     */
    public static boolean isUserDeleted(String eCode) {
        return false;
    }

    /** "@" and the short name of the user's enterprise when it is not the own one, else an empty text. */
    public static String getForeignCompanyMark(String userId) {
        // A user who is not stored gives an empty text, as does a user of the own enterprise.
        DUserModel user = getUserById(userId);
        if (user == null || isSameCompany(user.eCode)) {
            return "";
        }
        // The short name is preferred; an empty one falls back to eName, so eShortName "" and
        // eName "North" give "@North".
        return "@" + (!TextUtils.isEmpty(user.eShortName) ? user.eShortName : user.eName);
    }

    /**
     * The departments the user belongs to: the main one first (the contact head marks it as the
     * user's own), then the further ones.
     */
    public List<DOrganizationModel> getBranchOrgans() {
        List<DOrganizationModel> result = new ArrayList<>();
        // A null orgId, or an id that no stored organization has, leaves the main department out.
        DOrganizationModel main = orgId == null ? null : DOrganizationModel.getById(orgId);
        if (main != null) {
            result.add(main);
        }
        // Relations are read in ascending orderNo, so the further departments keep that order.
        for (DUserOrgRelationModel rela : new Select().from(DUserOrgRelationModel.class)
                .where(DUserOrgRelationModel_Table.userId.eq(userId))
                .orderBy(DUserOrgRelationModel_Table.orderNo, true).queryList()) {
            // The main department's own relation is skipped so it does not appear twice; relations
            // without an org id are skipped too.
            if (rela.getOrgId() != null && !rela.getOrgId().equals(orgId)) {
                DOrganizationModel org = DOrganizationModel.getById(rela.getOrgId());
                // Relations that point at an organization that is not stored are dropped.
                if (org != null) {
                    result.add(org);
                }
            }
        }
        return result;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // Clearing extraData before defaultWriteObject keeps the default stream from writing the
        // JSONObject. The finally block restores it even when writing fails, so the live object is
        // left as it was.
        JSONObject extra = extraData;
        extraData = null;
        try {
            out.defaultWriteObject();
        } finally {
            extraData = extra;
        }
        // Written after the default fields; readObject must read the two parts in the same order.
        SerializeUtil.writeJson(out, extra);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // Read after defaultReadObject, mirroring writeObject; isChecked is transient and comes
        // back false.
        extraData = SerializeUtil.readJson(in);
    }

    /** Tells the observers of this user's uri and of the user table that the row changed. */
    public void notifyChange() {
        // Nothing is sent when Cache holds no context.
        if (Cache.getContext() != null) {
            // The user's own uri is notified first, then the table uri built with a null id, so
            // observers of one user and observers of the whole list both hear of the change.
            Cache.getContext().getContentResolver().notifyChange(ContentProvider.createDUri(DUserModel.class, userId), null);
            Cache.getContext().getContentResolver().notifyChange(ContentProvider.createDUri(DUserModel.class, null), null);
        }
    }

    /** The user's fields by their names, as the server names them. */
    public Map<String, Object> toMap() {
        // Serializes the user to JSON with Gson and parses that JSON into a map, so the keys are
        // the names Gson writes.
        return GsonFactory.getGson().fromJson(GsonFactory.getGson().toJson(this), new TypeToken<Map<String, Object>>() {
        }.getType());
    }

    /** The user's fields with the entries of extraData put beside them at the top level. */
    public JSONObject flatProperties() {
        try {
            JSONObject result = new JSONObject(GsonFactory.getGson().toJson(this));
            // The JSON form Gson wrote for extraData is dropped, and its entries are copied one by
            // one instead.
            result.remove("extraData");
            if (extraData != null) {
                Iterator<String> keys = extraData.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // A key of extraData that has the name of a field overwrites that field, so
                    // extraData {"mobile2":"x"} replaces the mobile2 value.
                    result.put(key, extraData.opt(key));
                }
            }
            return result;
        } catch (JSONException e) {
            // JSONException is checked, so it is rethrown unchecked, and on failure no result is
            // returned.
            throw new IllegalStateException(e);
        }
    }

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

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public String getOrganFullName() {
        return organFullName;
    }

    public void setOrganFullName(String organFullName) {
        this.organFullName = organFullName;
    }

    public String getECode() {
        return eCode;
    }

    public void setECode(String eCode) {
        this.eCode = eCode;
    }

    public String getEName() {
        return eName;
    }

    public void setEName(String eName) {
        this.eName = eName;
    }

    public String getEShortName() {
        return eShortName;
    }

    public void setEShortName(String eShortName) {
        this.eShortName = eShortName;
    }

    public String getEFullName() {
        return eFullName;
    }

    public void setEFullName(String eFullName) {
        this.eFullName = eFullName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile2() {
        return mobile2;
    }

    public void setMobile2(String mobile2) {
        this.mobile2 = mobile2;
    }

    public String getMobile3() {
        return mobile3;
    }

    public void setMobile3(String mobile3) {
        this.mobile3 = mobile3;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getHomeTelephone() {
        return homeTelephone;
    }

    public void setHomeTelephone(String homeTelephone) {
        this.homeTelephone = homeTelephone;
    }

    public String getIdentityNum() {
        return identityNum;
    }

    public void setIdentityNum(String identityNum) {
        this.identityNum = identityNum;
    }

    public String getUserNum() {
        return userNum;
    }

    public void setUserNum(String userNum) {
        this.userNum = userNum;
    }

    public String getPostDescription() {
        return postDescription;
    }

    public void setPostDescription(String postDescription) {
        this.postDescription = postDescription;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getWorkStatus() {
        return workStatus;
    }

    public void setWorkStatus(String workStatus) {
        this.workStatus = workStatus;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSecretLevel() {
        return secretLevel;
    }

    public void setSecretLevel(int secretLevel) {
        this.secretLevel = secretLevel;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean isEnable) {
        this.isEnable = isEnable;
    }

    public boolean isFriend() {
        return isFriend;
    }

    public void setFriend(boolean isFriend) {
        this.isFriend = isFriend;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }

    public boolean isMarked() {
        return isMarked;
    }

    public void setMarked(boolean isMarked) {
        this.isMarked = isMarked;
    }

    public JSONObject getExtraData() {
        return extraData;
    }

    public void setExtraData(JSONObject extraData) {
        this.extraData = extraData;
    }

    public Date getLastUpdatedDate() {
        return lastUpdatedDate;
    }

    public void setLastUpdatedDate(Date lastUpdatedDate) {
        this.lastUpdatedDate = lastUpdatedDate;
    }

    public Date getLastUpdatedDateOnServer() {
        return lastUpdatedDateOnServer;
    }

    public void setLastUpdatedDateOnServer(Date lastUpdatedDateOnServer) {
        this.lastUpdatedDateOnServer = lastUpdatedDateOnServer;
    }
}
