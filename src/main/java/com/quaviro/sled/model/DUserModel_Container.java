/*
 * Converts user records between three shapes: a string-keyed ModelContainer, a typed DUserModel,
 * and rows of the `User` table. Writing goes through bindToInsertValues for ContentValues or
 * bindToInsertStatement for positional statement arguments, and both read the same 34 keys in the
 * same order. Reading goes through loadFromCursor, which fills a container from a cursor row;
 * toModel then copies that container into a new DUserModel. Strings are stored as they are, ints
 * directly, booleans as 1 or 0, and JSONObject and Date values go through two converters that the
 * constructor fetches once and every binding and loading method shares. Rows are identified by
 * userId alone, which is the only column used by getPrimaryConditionClause, exists and
 * toForeignKeyContainer.
 */
package com.quaviro.sled.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.converter.DateConverter;
import com.raizlabs.android.dbflow.converter.JSONObjectConverter;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.container.ForeignKeyContainer;
import com.raizlabs.android.dbflow.structure.container.ModelContainer;
import com.raizlabs.android.dbflow.structure.container.ModelContainerAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.Date;

import org.json.JSONObject;

/**
 * Moves DUserModel values between a key/value ModelContainer and the `User` table. The string
 * keys used below must match the column names registered in the constructor.
 */
public class DUserModel_Container extends ModelContainerAdapter<DUserModel> {
    /**
     * Shared by both bind methods and loadFromCursor: getDBValue turns a Date into a Long, which
     * is stored with ContentValues.put or bindLong, and getModelValue turns the long read back by
     * cursor.getLong into a Date again.
     */
    private final DateConverter dateConverter;
    /**
     * Shared the same way for the extraData key: getDBValue turns a JSONObject into a String
     * stored as text, and getModelValue turns the cursor's string back into a JSONObject.
     */
    private final JSONObjectConverter jsonObjectConverter;

    /**
     * Fills columnMap with the Java type behind each container key, then takes the Date and
     * JSONObject converters from the holder. The casts throw ClassCastException if the holder has
     * a converter of another class registered for either type, so construction fails before any
     * row can be bound with the wrong encoding.
     */
    public DUserModel_Container(DatabaseHolder holder) {
        columnMap.put("userId", String.class);
        columnMap.put("loginId", String.class);
        columnMap.put("name", String.class);
        columnMap.put("namePinYin", String.class);
        columnMap.put("keyword", String.class);
        columnMap.put("orgId", String.class);
        columnMap.put("orgName", String.class);
        columnMap.put("organFullName", String.class);
        columnMap.put("eCode", String.class);
        columnMap.put("eName", String.class);
        columnMap.put("eShortName", String.class);
        columnMap.put("eFullName", String.class);
        columnMap.put("email", String.class);
        columnMap.put("mobile", String.class);
        columnMap.put("mobile2", String.class);
        columnMap.put("mobile3", String.class);
        columnMap.put("telephone", String.class);
        columnMap.put("homeTelephone", String.class);
        columnMap.put("identityNum", String.class);
        columnMap.put("userNum", String.class);
        columnMap.put("postDescription", String.class);
        columnMap.put("comment", String.class);
        columnMap.put("avatar", String.class);
        columnMap.put("workStatus", String.class);
        // Integer.TYPE and Boolean.TYPE are the primitive int and boolean classes, not the boxed
        // ones; these seven keys are read back with getIntValue and getBoolValue and have no null
        // branch anywhere below.
        columnMap.put("type", Integer.TYPE);
        columnMap.put("secretLevel", Integer.TYPE);
        columnMap.put("orderNo", Integer.TYPE);
        columnMap.put("isEnable", Boolean.TYPE);
        columnMap.put("isFriend", Boolean.TYPE);
        columnMap.put("isVisible", Boolean.TYPE);
        columnMap.put("isMarked", Boolean.TYPE);
        // The last three keys are the only ones whose stored form differs from their Java type,
        // which is why they need the converters set up at the end of this constructor.
        columnMap.put("extraData", JSONObject.class);
        columnMap.put("lastUpdatedDate", Date.class);
        columnMap.put("lastUpdatedDateOnServer", Date.class);
        dateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
        jsonObjectConverter = (JSONObjectConverter) holder.getTypeConverterForClass(JSONObject.class);
    }

    /**
     * Gives the model type this adapter serves; exists also uses DUserModel.class directly as its
     * FROM target.
     */
    public final Class<DUserModel> getModelClass() {
        return DUserModel.class;
    }

    /**
     * Backticks quote the identifier so the name can be placed straight into SQL text; any SQL
     * built from this name therefore refers to the same `User` table that the DUserModel_Table
     * columns describe.
     */
    public final String getTableName() {
        return "`User`";
    }

    /**
     * Writes all 34 columns into the ContentValues, so the result always has a key for every
     * column even when the container lacks values. A null string, JSON or date value becomes an
     * explicit SQL NULL rather than a missing key. For example, a container with userId "u1" and
     * no email yields userId = "u1" and email = NULL.
     */
    public final void bindToInsertValues(ContentValues values, ModelContainer<DUserModel, ?> modelContainer) {
        // Values are read by the plain names registered in columnMap but stored under the cursor
        // keys of the DUserModel_Table properties, so both sets of names must stay in step for
        // each column.
        String v_userId = modelContainer.getStringValue("userId");
        // The null check picks putNull so the column is written as NULL instead of being skipped;
        // the same pattern repeats for each of the 24 string columns that follow.
        if (v_userId != null) {
            values.put(DUserModel_Table.userId.getCursorKey(), v_userId);
        } else {
            values.putNull(DUserModel_Table.userId.getCursorKey());
        }
        String v_loginId = modelContainer.getStringValue("loginId");
        if (v_loginId != null) {
            values.put(DUserModel_Table.loginId.getCursorKey(), v_loginId);
        } else {
            values.putNull(DUserModel_Table.loginId.getCursorKey());
        }
        String v_name = modelContainer.getStringValue("name");
        if (v_name != null) {
            values.put(DUserModel_Table.name.getCursorKey(), v_name);
        } else {
            values.putNull(DUserModel_Table.name.getCursorKey());
        }
        String v_namePinYin = modelContainer.getStringValue("namePinYin");
        if (v_namePinYin != null) {
            values.put(DUserModel_Table.namePinYin.getCursorKey(), v_namePinYin);
        } else {
            values.putNull(DUserModel_Table.namePinYin.getCursorKey());
        }
        String v_keyword = modelContainer.getStringValue("keyword");
        if (v_keyword != null) {
            values.put(DUserModel_Table.keyword.getCursorKey(), v_keyword);
        } else {
            values.putNull(DUserModel_Table.keyword.getCursorKey());
        }
        String v_orgId = modelContainer.getStringValue("orgId");
        if (v_orgId != null) {
            values.put(DUserModel_Table.orgId.getCursorKey(), v_orgId);
        } else {
            values.putNull(DUserModel_Table.orgId.getCursorKey());
        }
        String v_orgName = modelContainer.getStringValue("orgName");
        if (v_orgName != null) {
            values.put(DUserModel_Table.orgName.getCursorKey(), v_orgName);
        } else {
            values.putNull(DUserModel_Table.orgName.getCursorKey());
        }
        String v_organFullName = modelContainer.getStringValue("organFullName");
        if (v_organFullName != null) {
            values.put(DUserModel_Table.organFullName.getCursorKey(), v_organFullName);
        } else {
            values.putNull(DUserModel_Table.organFullName.getCursorKey());
        }
        String v_eCode = modelContainer.getStringValue("eCode");
        if (v_eCode != null) {
            values.put(DUserModel_Table.eCode.getCursorKey(), v_eCode);
        } else {
            values.putNull(DUserModel_Table.eCode.getCursorKey());
        }
        String v_eName = modelContainer.getStringValue("eName");
        if (v_eName != null) {
            values.put(DUserModel_Table.eName.getCursorKey(), v_eName);
        } else {
            values.putNull(DUserModel_Table.eName.getCursorKey());
        }
        String v_eShortName = modelContainer.getStringValue("eShortName");
        if (v_eShortName != null) {
            values.put(DUserModel_Table.eShortName.getCursorKey(), v_eShortName);
        } else {
            values.putNull(DUserModel_Table.eShortName.getCursorKey());
        }
        String v_eFullName = modelContainer.getStringValue("eFullName");
        if (v_eFullName != null) {
            values.put(DUserModel_Table.eFullName.getCursorKey(), v_eFullName);
        } else {
            values.putNull(DUserModel_Table.eFullName.getCursorKey());
        }
        String v_email = modelContainer.getStringValue("email");
        if (v_email != null) {
            values.put(DUserModel_Table.email.getCursorKey(), v_email);
        } else {
            values.putNull(DUserModel_Table.email.getCursorKey());
        }
        String v_mobile = modelContainer.getStringValue("mobile");
        if (v_mobile != null) {
            values.put(DUserModel_Table.mobile.getCursorKey(), v_mobile);
        } else {
            values.putNull(DUserModel_Table.mobile.getCursorKey());
        }
        String v_mobile2 = modelContainer.getStringValue("mobile2");
        if (v_mobile2 != null) {
            values.put(DUserModel_Table.mobile2.getCursorKey(), v_mobile2);
        } else {
            values.putNull(DUserModel_Table.mobile2.getCursorKey());
        }
        String v_mobile3 = modelContainer.getStringValue("mobile3");
        if (v_mobile3 != null) {
            values.put(DUserModel_Table.mobile3.getCursorKey(), v_mobile3);
        } else {
            values.putNull(DUserModel_Table.mobile3.getCursorKey());
        }
        String v_telephone = modelContainer.getStringValue("telephone");
        if (v_telephone != null) {
            values.put(DUserModel_Table.telephone.getCursorKey(), v_telephone);
        } else {
            values.putNull(DUserModel_Table.telephone.getCursorKey());
        }
        String v_homeTelephone = modelContainer.getStringValue("homeTelephone");
        if (v_homeTelephone != null) {
            values.put(DUserModel_Table.homeTelephone.getCursorKey(), v_homeTelephone);
        } else {
            values.putNull(DUserModel_Table.homeTelephone.getCursorKey());
        }
        String v_identityNum = modelContainer.getStringValue("identityNum");
        if (v_identityNum != null) {
            values.put(DUserModel_Table.identityNum.getCursorKey(), v_identityNum);
        } else {
            values.putNull(DUserModel_Table.identityNum.getCursorKey());
        }
        String v_userNum = modelContainer.getStringValue("userNum");
        if (v_userNum != null) {
            values.put(DUserModel_Table.userNum.getCursorKey(), v_userNum);
        } else {
            values.putNull(DUserModel_Table.userNum.getCursorKey());
        }
        String v_postDescription = modelContainer.getStringValue("postDescription");
        if (v_postDescription != null) {
            values.put(DUserModel_Table.postDescription.getCursorKey(), v_postDescription);
        } else {
            values.putNull(DUserModel_Table.postDescription.getCursorKey());
        }
        String v_comment = modelContainer.getStringValue("comment");
        if (v_comment != null) {
            values.put(DUserModel_Table.comment.getCursorKey(), v_comment);
        } else {
            values.putNull(DUserModel_Table.comment.getCursorKey());
        }
        String v_avatar = modelContainer.getStringValue("avatar");
        if (v_avatar != null) {
            values.put(DUserModel_Table.avatar.getCursorKey(), v_avatar);
        } else {
            values.putNull(DUserModel_Table.avatar.getCursorKey());
        }
        String v_workStatus = modelContainer.getStringValue("workStatus");
        if (v_workStatus != null) {
            values.put(DUserModel_Table.workStatus.getCursorKey(), v_workStatus);
        } else {
            values.putNull(DUserModel_Table.workStatus.getCursorKey());
        }
        // The three int columns are read as primitives, so they always carry a number and never
        // take the putNull branch.
        values.put(DUserModel_Table.type.getCursorKey(), modelContainer.getIntValue("type"));
        values.put(DUserModel_Table.secretLevel.getCursorKey(), modelContainer.getIntValue("secretLevel"));
        values.put(DUserModel_Table.orderNo.getCursorKey(), modelContainer.getIntValue("orderNo"));
        // Booleans are stored as integers: true becomes 1 and false becomes 0. loadFromCursor
        // reverses this by testing for exactly 1.
        values.put(DUserModel_Table.isEnable.getCursorKey(), modelContainer.getBoolValue("isEnable") ? 1 : 0);
        values.put(DUserModel_Table.isFriend.getCursorKey(), modelContainer.getBoolValue("isFriend") ? 1 : 0);
        values.put(DUserModel_Table.isVisible.getCursorKey(), modelContainer.getBoolValue("isVisible") ? 1 : 0);
        values.put(DUserModel_Table.isMarked.getCursorKey(), modelContainer.getBoolValue("isMarked") ? 1 : 0);
        // The cast throws ClassCastException if the container holds something other than a
        // JSONObject under extraData; a null result from the converter is written as NULL.
        String v_extraData = jsonObjectConverter.getDBValue((JSONObject) modelContainer.getValue("extraData"));
        if (v_extraData != null) {
            values.put(DUserModel_Table.extraData.getCursorKey(), v_extraData);
        } else {
            values.putNull(DUserModel_Table.extraData.getCursorKey());
        }
        // The Date is converted to the converter's Long form; a null Long is written as NULL.
        // lastUpdatedDateOnServer below follows the same path with its own key.
        Long v_lastUpdatedDate = dateConverter.getDBValue((Date) modelContainer.getValue("lastUpdatedDate"));
        if (v_lastUpdatedDate != null) {
            values.put(DUserModel_Table.lastUpdatedDate.getCursorKey(), v_lastUpdatedDate);
        } else {
            values.putNull(DUserModel_Table.lastUpdatedDate.getCursorKey());
        }
        Long v_lastUpdatedDateOnServer = dateConverter.getDBValue((Date) modelContainer.getValue("lastUpdatedDateOnServer"));
        if (v_lastUpdatedDateOnServer != null) {
            values.put(DUserModel_Table.lastUpdatedDateOnServer.getCursorKey(), v_lastUpdatedDateOnServer);
        } else {
            values.putNull(DUserModel_Table.lastUpdatedDateOnServer.getCursorKey());
        }
    }

    /**
     * Updates reuse the insert mapping, so an update writes all 34 columns, userId included, and a
     * null string in the container clears the stored value rather than leaving it unchanged.
     */
    public final void bindToContentValues(ContentValues values, ModelContainer<DUserModel, ?> modelContainer) {
        bindToInsertValues(values, modelContainer);
    }

    /**
     * Binds the 34 values to positions start + 1 through start + 34 in a fixed order, from userId
     * first to lastUpdatedDateOnServer last, so the statement's placeholders must list the columns
     * in that same order. The offset lets a caller place these arguments after others: with start
     * 0 userId binds at 1, and with start 2 it binds at 3.
     */
    public final void bindToInsertStatement(DatabaseStatement statement, ModelContainer<DUserModel, ?> modelContainer, int start) {
        // Statement positions count from 1, which is why the first column is start + 1 and not
        // start.
        String v_userId = modelContainer.getStringValue("userId");
        if (v_userId != null) {
            statement.bindString(start + 1, v_userId);
        } else {
            statement.bindNull(start + 1);
        }
        String v_loginId = modelContainer.getStringValue("loginId");
        if (v_loginId != null) {
            statement.bindString(start + 2, v_loginId);
        } else {
            statement.bindNull(start + 2);
        }
        String v_name = modelContainer.getStringValue("name");
        if (v_name != null) {
            statement.bindString(start + 3, v_name);
        } else {
            statement.bindNull(start + 3);
        }
        String v_namePinYin = modelContainer.getStringValue("namePinYin");
        if (v_namePinYin != null) {
            statement.bindString(start + 4, v_namePinYin);
        } else {
            statement.bindNull(start + 4);
        }
        String v_keyword = modelContainer.getStringValue("keyword");
        if (v_keyword != null) {
            statement.bindString(start + 5, v_keyword);
        } else {
            statement.bindNull(start + 5);
        }
        String v_orgId = modelContainer.getStringValue("orgId");
        if (v_orgId != null) {
            statement.bindString(start + 6, v_orgId);
        } else {
            statement.bindNull(start + 6);
        }
        String v_orgName = modelContainer.getStringValue("orgName");
        if (v_orgName != null) {
            statement.bindString(start + 7, v_orgName);
        } else {
            statement.bindNull(start + 7);
        }
        String v_organFullName = modelContainer.getStringValue("organFullName");
        if (v_organFullName != null) {
            statement.bindString(start + 8, v_organFullName);
        } else {
            statement.bindNull(start + 8);
        }
        String v_eCode = modelContainer.getStringValue("eCode");
        if (v_eCode != null) {
            statement.bindString(start + 9, v_eCode);
        } else {
            statement.bindNull(start + 9);
        }
        String v_eName = modelContainer.getStringValue("eName");
        if (v_eName != null) {
            statement.bindString(start + 10, v_eName);
        } else {
            statement.bindNull(start + 10);
        }
        String v_eShortName = modelContainer.getStringValue("eShortName");
        if (v_eShortName != null) {
            statement.bindString(start + 11, v_eShortName);
        } else {
            statement.bindNull(start + 11);
        }
        String v_eFullName = modelContainer.getStringValue("eFullName");
        if (v_eFullName != null) {
            statement.bindString(start + 12, v_eFullName);
        } else {
            statement.bindNull(start + 12);
        }
        String v_email = modelContainer.getStringValue("email");
        if (v_email != null) {
            statement.bindString(start + 13, v_email);
        } else {
            statement.bindNull(start + 13);
        }
        String v_mobile = modelContainer.getStringValue("mobile");
        if (v_mobile != null) {
            statement.bindString(start + 14, v_mobile);
        } else {
            statement.bindNull(start + 14);
        }
        String v_mobile2 = modelContainer.getStringValue("mobile2");
        if (v_mobile2 != null) {
            statement.bindString(start + 15, v_mobile2);
        } else {
            statement.bindNull(start + 15);
        }
        String v_mobile3 = modelContainer.getStringValue("mobile3");
        if (v_mobile3 != null) {
            statement.bindString(start + 16, v_mobile3);
        } else {
            statement.bindNull(start + 16);
        }
        String v_telephone = modelContainer.getStringValue("telephone");
        if (v_telephone != null) {
            statement.bindString(start + 17, v_telephone);
        } else {
            statement.bindNull(start + 17);
        }
        String v_homeTelephone = modelContainer.getStringValue("homeTelephone");
        if (v_homeTelephone != null) {
            statement.bindString(start + 18, v_homeTelephone);
        } else {
            statement.bindNull(start + 18);
        }
        String v_identityNum = modelContainer.getStringValue("identityNum");
        if (v_identityNum != null) {
            statement.bindString(start + 19, v_identityNum);
        } else {
            statement.bindNull(start + 19);
        }
        String v_userNum = modelContainer.getStringValue("userNum");
        if (v_userNum != null) {
            statement.bindString(start + 20, v_userNum);
        } else {
            statement.bindNull(start + 20);
        }
        String v_postDescription = modelContainer.getStringValue("postDescription");
        if (v_postDescription != null) {
            statement.bindString(start + 21, v_postDescription);
        } else {
            statement.bindNull(start + 21);
        }
        String v_comment = modelContainer.getStringValue("comment");
        if (v_comment != null) {
            statement.bindString(start + 22, v_comment);
        } else {
            statement.bindNull(start + 22);
        }
        String v_avatar = modelContainer.getStringValue("avatar");
        if (v_avatar != null) {
            statement.bindString(start + 23, v_avatar);
        } else {
            statement.bindNull(start + 23);
        }
        String v_workStatus = modelContainer.getStringValue("workStatus");
        if (v_workStatus != null) {
            statement.bindString(start + 24, v_workStatus);
        } else {
            statement.bindNull(start + 24);
        }
        // bindLong widens each int to a long; from here to position 31 there is no null branch
        // because the values are primitives.
        statement.bindLong(start + 25, modelContainer.getIntValue("type"));
        statement.bindLong(start + 26, modelContainer.getIntValue("secretLevel"));
        statement.bindLong(start + 27, modelContainer.getIntValue("orderNo"));
        // The booleans take positions 28 to 31 as 1 or 0, matching what bindToInsertValues puts
        // into ContentValues.
        statement.bindLong(start + 28, modelContainer.getBoolValue("isEnable") ? 1 : 0);
        statement.bindLong(start + 29, modelContainer.getBoolValue("isFriend") ? 1 : 0);
        statement.bindLong(start + 30, modelContainer.getBoolValue("isVisible") ? 1 : 0);
        statement.bindLong(start + 31, modelContainer.getBoolValue("isMarked") ? 1 : 0);
        // extraData at position 32 is bound as text from the JSON converter, or as NULL when the
        // converter yields null.
        String v_extraData = jsonObjectConverter.getDBValue((JSONObject) modelContainer.getValue("extraData"));
        if (v_extraData != null) {
            statement.bindString(start + 32, v_extraData);
        } else {
            statement.bindNull(start + 32);
        }
        // Both dates are bound with bindLong at positions 33 and 34, or as NULL when the converter
        // gives no value.
        Long v_lastUpdatedDate = dateConverter.getDBValue((Date) modelContainer.getValue("lastUpdatedDate"));
        if (v_lastUpdatedDate != null) {
            statement.bindLong(start + 33, v_lastUpdatedDate);
        } else {
            statement.bindNull(start + 33);
        }
        Long v_lastUpdatedDateOnServer = dateConverter.getDBValue((Date) modelContainer.getValue("lastUpdatedDateOnServer"));
        if (v_lastUpdatedDateOnServer != null) {
            statement.bindLong(start + 34, v_lastUpdatedDateOnServer);
        } else {
            statement.bindNull(start + 34);
        }
    }

    /**
     * Uses an offset of 0, so the container's 34 values fill positions 1 to 34 of the statement.
     */
    public final void bindToStatement(DatabaseStatement statement, ModelContainer<DUserModel, ?> modelContainer) {
        bindToInsertStatement(statement, modelContainer, 0);
    }

    /**
     * Runs a COUNT query with the userId condition and reports true when at least one row matches,
     * so a container whose userId is already stored yields true and any other yields false.
     */
    public final boolean exists(ModelContainer<DUserModel, ?> modelContainer, DatabaseWrapper wrapper) {
        return new Select(Method.count()).from(DUserModel.class).where(getPrimaryConditionClause(modelContainer)).count(wrapper) > 0;
    }

    /**
     * Builds the WHERE condition from userId alone; every lookup that goes through this clause
     * matches on that single column.
     */
    public final ConditionGroup getPrimaryConditionClause(ModelContainer<DUserModel, ?> modelContainer) {
        ConditionGroup clause = ConditionGroup.clause();
        clause.and(DUserModel_Table.userId.eq(modelContainer.getStringValue("userId")));
        return clause;
    }

    /**
     * Builds a fresh DUserModel from the container by direct field assignment; no database access
     * happens here. Keys are read by the same names used in columnMap.
     */
    public final DUserModel toModel(ModelContainer<DUserModel, ?> modelContainer) {
        DUserModel model = new DUserModel();
        model.userId = modelContainer.getStringValue("userId");
        model.loginId = modelContainer.getStringValue("loginId");
        model.name = modelContainer.getStringValue("name");
        model.namePinYin = modelContainer.getStringValue("namePinYin");
        model.keyword = modelContainer.getStringValue("keyword");
        model.orgId = modelContainer.getStringValue("orgId");
        model.orgName = modelContainer.getStringValue("orgName");
        model.organFullName = modelContainer.getStringValue("organFullName");
        model.eCode = modelContainer.getStringValue("eCode");
        model.eName = modelContainer.getStringValue("eName");
        model.eShortName = modelContainer.getStringValue("eShortName");
        model.eFullName = modelContainer.getStringValue("eFullName");
        model.email = modelContainer.getStringValue("email");
        model.mobile = modelContainer.getStringValue("mobile");
        model.mobile2 = modelContainer.getStringValue("mobile2");
        model.mobile3 = modelContainer.getStringValue("mobile3");
        model.telephone = modelContainer.getStringValue("telephone");
        model.homeTelephone = modelContainer.getStringValue("homeTelephone");
        model.identityNum = modelContainer.getStringValue("identityNum");
        model.userNum = modelContainer.getStringValue("userNum");
        model.postDescription = modelContainer.getStringValue("postDescription");
        model.comment = modelContainer.getStringValue("comment");
        model.avatar = modelContainer.getStringValue("avatar");
        model.workStatus = modelContainer.getStringValue("workStatus");
        // The int and boolean fields are primitives, so they always receive a value from
        // getIntValue or getBoolValue.
        model.type = modelContainer.getIntValue("type");
        model.secretLevel = modelContainer.getIntValue("secretLevel");
        model.orderNo = modelContainer.getIntValue("orderNo");
        model.isEnable = modelContainer.getBoolValue("isEnable");
        model.isFriend = modelContainer.getBoolValue("isFriend");
        model.isVisible = modelContainer.getBoolValue("isVisible");
        model.isMarked = modelContainer.getBoolValue("isMarked");
        // These casts throw ClassCastException if the container holds a different type under these
        // keys; loadFromCursor stores a JSONObject and Dates here, which keeps the two methods
        // compatible.
        model.extraData = (JSONObject) modelContainer.getValue("extraData");
        model.lastUpdatedDate = (Date) modelContainer.getValue("lastUpdatedDate");
        model.lastUpdatedDateOnServer = (Date) modelContainer.getValue("lastUpdatedDateOnServer");
        return model;
    }

    /**
     * Reads one cursor row into the container by looking up each column by name, so a cursor with
     * only some columns still loads. Any column that is absent or NULL goes through putDefault for
     * its key, and all others are converted back to their Java types.
     */
    public final void loadFromCursor(Cursor cursor, ModelContainer<DUserModel, ?> modelContainer) {
        // getColumnIndex returns -1 when the cursor has no column of that name, for example when
        // the query selected only some columns.
        int index = cursor.getColumnIndex("userId");
        // The -1 test comes first so the short-circuiting || never calls isNull with an invalid
        // index; swapping the two checks would pass -1 to the cursor.
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("userId");
        } else {
            modelContainer.put("userId", cursor.getString(index));
        }
        index = cursor.getColumnIndex("loginId");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("loginId");
        } else {
            modelContainer.put("loginId", cursor.getString(index));
        }
        index = cursor.getColumnIndex("name");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("name");
        } else {
            modelContainer.put("name", cursor.getString(index));
        }
        index = cursor.getColumnIndex("namePinYin");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("namePinYin");
        } else {
            modelContainer.put("namePinYin", cursor.getString(index));
        }
        index = cursor.getColumnIndex("keyword");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("keyword");
        } else {
            modelContainer.put("keyword", cursor.getString(index));
        }
        index = cursor.getColumnIndex("orgId");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("orgId");
        } else {
            modelContainer.put("orgId", cursor.getString(index));
        }
        index = cursor.getColumnIndex("orgName");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("orgName");
        } else {
            modelContainer.put("orgName", cursor.getString(index));
        }
        index = cursor.getColumnIndex("organFullName");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("organFullName");
        } else {
            modelContainer.put("organFullName", cursor.getString(index));
        }
        index = cursor.getColumnIndex("eCode");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("eCode");
        } else {
            modelContainer.put("eCode", cursor.getString(index));
        }
        index = cursor.getColumnIndex("eName");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("eName");
        } else {
            modelContainer.put("eName", cursor.getString(index));
        }
        index = cursor.getColumnIndex("eShortName");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("eShortName");
        } else {
            modelContainer.put("eShortName", cursor.getString(index));
        }
        index = cursor.getColumnIndex("eFullName");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("eFullName");
        } else {
            modelContainer.put("eFullName", cursor.getString(index));
        }
        index = cursor.getColumnIndex("email");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("email");
        } else {
            modelContainer.put("email", cursor.getString(index));
        }
        index = cursor.getColumnIndex("mobile");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("mobile");
        } else {
            modelContainer.put("mobile", cursor.getString(index));
        }
        index = cursor.getColumnIndex("mobile2");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("mobile2");
        } else {
            modelContainer.put("mobile2", cursor.getString(index));
        }
        index = cursor.getColumnIndex("mobile3");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("mobile3");
        } else {
            modelContainer.put("mobile3", cursor.getString(index));
        }
        index = cursor.getColumnIndex("telephone");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("telephone");
        } else {
            modelContainer.put("telephone", cursor.getString(index));
        }
        index = cursor.getColumnIndex("homeTelephone");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("homeTelephone");
        } else {
            modelContainer.put("homeTelephone", cursor.getString(index));
        }
        index = cursor.getColumnIndex("identityNum");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("identityNum");
        } else {
            modelContainer.put("identityNum", cursor.getString(index));
        }
        index = cursor.getColumnIndex("userNum");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("userNum");
        } else {
            modelContainer.put("userNum", cursor.getString(index));
        }
        index = cursor.getColumnIndex("postDescription");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("postDescription");
        } else {
            modelContainer.put("postDescription", cursor.getString(index));
        }
        index = cursor.getColumnIndex("comment");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("comment");
        } else {
            modelContainer.put("comment", cursor.getString(index));
        }
        index = cursor.getColumnIndex("avatar");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("avatar");
        } else {
            modelContainer.put("avatar", cursor.getString(index));
        }
        index = cursor.getColumnIndex("workStatus");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("workStatus");
        } else {
            modelContainer.put("workStatus", cursor.getString(index));
        }
        // The three int columns are boxed with Integer.valueOf before storage, matching the
        // Integer.TYPE entries recorded in columnMap.
        index = cursor.getColumnIndex("type");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("type");
        } else {
            modelContainer.put("type", Integer.valueOf(cursor.getInt(index)));
        }
        index = cursor.getColumnIndex("secretLevel");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("secretLevel");
        } else {
            modelContainer.put("secretLevel", Integer.valueOf(cursor.getInt(index)));
        }
        index = cursor.getColumnIndex("orderNo");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("orderNo");
        } else {
            modelContainer.put("orderNo", Integer.valueOf(cursor.getInt(index)));
        }
        index = cursor.getColumnIndex("isEnable");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("isEnable");
        } else {
            // Only an exact 1 reads as true: a stored 0 gives false, and a stored 2 also gives
            // false even though it is nonzero. The other three boolean columns below follow the
            // same rule.
            modelContainer.put("isEnable", cursor.getInt(index) == 1);
        }
        index = cursor.getColumnIndex("isFriend");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("isFriend");
        } else {
            modelContainer.put("isFriend", cursor.getInt(index) == 1);
        }
        index = cursor.getColumnIndex("isVisible");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("isVisible");
        } else {
            modelContainer.put("isVisible", cursor.getInt(index) == 1);
        }
        index = cursor.getColumnIndex("isMarked");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("isMarked");
        } else {
            modelContainer.put("isMarked", cursor.getInt(index) == 1);
        }
        index = cursor.getColumnIndex("extraData");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("extraData");
        } else {
            // The stored text is handed to the JSON converter, so extraData comes back as a
            // JSONObject, the same type that toModel later casts it to.
            modelContainer.put("extraData", jsonObjectConverter.getModelValue(cursor.getString(index)));
        }
        index = cursor.getColumnIndex("lastUpdatedDate");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("lastUpdatedDate");
        } else {
            // The long read from the column is turned back into a Date by the converter, reversing
            // the getDBValue call made when the row was written.
            modelContainer.put("lastUpdatedDate", dateConverter.getModelValue(cursor.getLong(index)));
        }
        index = cursor.getColumnIndex("lastUpdatedDateOnServer");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("lastUpdatedDateOnServer");
        } else {
            modelContainer.put("lastUpdatedDateOnServer", dateConverter.getModelValue(cursor.getLong(index)));
        }
    }

    /**
     * Only the key columns are carried, which is enough to identify the referenced row.
     */
    public final ForeignKeyContainer<DUserModel> toForeignKeyContainer(DUserModel model) {
        // The container is keyed by the DUserModel_Table property rather than a plain string; a
        // null model throws NullPointerException when userId is read on the next line.
        ForeignKeyContainer<DUserModel> foreignKeyContainer = new ForeignKeyContainer<>(DUserModel.class);
        foreignKeyContainer.put(DUserModel_Table.userId, model.userId);
        return foreignKeyContainer;
    }
}
