/*
 * Converts DGroupModel data held in a DBFlow ModelContainer into database writes and back again.
 * Writes go either into ContentValues keyed by column name or into a DatabaseStatement bound by
 * position. Both write paths read the same 29 container keys, store booleans as 1 or 0, and store
 * dates as longs through the shared dateConverter. Reads run the other way: loadFromCursor fills
 * the container from a cursor row by column name, and toModel then copies the container into a new
 * DGroupModel. Row identity rests on groupId alone, which exists, getPrimaryConditionClause and
 * toForeignKeyContainer all use.
 */
package com.quaviro.sled.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.converter.DateConverter;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.container.ForeignKeyContainer;
import com.raizlabs.android.dbflow.structure.container.ModelContainer;
import com.raizlabs.android.dbflow.structure.container.ModelContainerAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.Date;

/**
 * Moves DGroupModel values between a key/value ModelContainer and the `Groups` table. The string
 * keys used below must match the column names registered in the constructor.
 */
public class DGroupModel_Container extends ModelContainerAdapter<DGroupModel> {
    /**
     * Shared by both date columns. On write it turns a Date into a Long, and on read it turns a
     * stored long back into a Date. It is fetched once in the constructor, so every method uses
     * the same instance.
     */
    private final DateConverter dateConverter;

    /**
     * Registers each container key with the Java type of its value. Primitive types (Integer.TYPE,
     * Boolean.TYPE) mark columns that the write methods always write as numbers. String and Date
     * columns have a null branch on every write path instead.
     */
    public DGroupModel_Container(DatabaseHolder holder) {
        // The same strings serve as container keys in every getter and put call and as cursor
        // column names in loadFromCursor. Renaming one means changing every use in this class.
        columnMap.put("groupId", String.class);
        columnMap.put("name", String.class);
        columnMap.put("avatar", String.class);
        columnMap.put("type", Integer.TYPE);
        columnMap.put("isPublic", Boolean.TYPE);
        columnMap.put("ownerId", String.class);
        columnMap.put("notes", String.class);
        // Registered as Date because the container holds Date objects. Conversion to a long
        // happens only when values are written, and back to a Date only when a cursor is read.
        columnMap.put("lastUpdatedDate", Date.class);
        columnMap.put("isThirdGroup", Boolean.TYPE);
        columnMap.put("maxMemberCount", Integer.TYPE);
        columnMap.put("eCode", String.class);
        columnMap.put("isForceReceive", Boolean.TYPE);
        columnMap.put("bulletinCount", Integer.TYPE);
        columnMap.put("bulletinShowType", Integer.TYPE);
        columnMap.put("msgReceiveType", Integer.TYPE);
        columnMap.put("keyword", String.class);
        columnMap.put("actionParams", String.class);
        columnMap.put("lastUpdatedDateOnServer", Date.class);
        columnMap.put("relatedAccountId", String.class);
        columnMap.put("relatedAccountName", String.class);
        columnMap.put("isSticky", Boolean.TYPE);
        columnMap.put("isEnableFaceMsg", Boolean.TYPE);
        columnMap.put("bulletinId", String.class);
        columnMap.put("title", String.class);
        columnMap.put("showBulletinList", Boolean.TYPE);
        columnMap.put("silentStatus", Integer.TYPE);
        columnMap.put("templateId", String.class);
        columnMap.put("joinMode", Integer.TYPE);
        columnMap.put("isAllowMemInvite", Boolean.TYPE);
        // The cast assumes the holder's converter for Date is a DateConverter. Any other converter
        // type would throw ClassCastException here, at construction, before any row is touched.
        dateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
    }

    /**
     * The model class DBFlow pairs with this adapter. toModel builds instances of it directly with
     * the no-argument constructor.
     */
    public final Class<DGroupModel> getModelClass() {
        return DGroupModel.class;
    }

    /**
     * The back-quotes make SQL treat the name as a quoted identifier rather than a possible
     * keyword.
     */
    public final String getTableName() {
        return "`Groups`";
    }

    /**
     * Fills ContentValues under each column's cursor key, always adding all 29 entries. String and
     * date columns get putNull when the container value is null, so a missing value clears the
     * column instead of being left out of the write. Int columns are written as returned by
     * getIntValue, and booleans as 1 or 0.
     */
    public final void bindToInsertValues(ContentValues values, ModelContainer<DGroupModel, ?> modelContainer) {
        String v_groupId = modelContainer.getStringValue("groupId");
        if (v_groupId != null) {
            values.put(DGroupModel_Table.groupId.getCursorKey(), v_groupId);
        } else {
            values.putNull(DGroupModel_Table.groupId.getCursorKey());
        }
        String v_name = modelContainer.getStringValue("name");
        if (v_name != null) {
            values.put(DGroupModel_Table.name.getCursorKey(), v_name);
        } else {
            values.putNull(DGroupModel_Table.name.getCursorKey());
        }
        String v_avatar = modelContainer.getStringValue("avatar");
        if (v_avatar != null) {
            values.put(DGroupModel_Table.avatar.getCursorKey(), v_avatar);
        } else {
            values.putNull(DGroupModel_Table.avatar.getCursorKey());
        }
        // Read with getIntValue into a primitive, so unlike the string columns there is no null
        // branch.
        values.put(DGroupModel_Table.type.getCursorKey(), modelContainer.getIntValue("type"));
        // Stored as an integer: true becomes 1 and false becomes 0. loadFromCursor reads it back
        // by testing for exactly 1, so the two must stay in step.
        values.put(DGroupModel_Table.isPublic.getCursorKey(), modelContainer.getBoolValue("isPublic") ? 1 : 0);
        String v_ownerId = modelContainer.getStringValue("ownerId");
        if (v_ownerId != null) {
            values.put(DGroupModel_Table.ownerId.getCursorKey(), v_ownerId);
        } else {
            values.putNull(DGroupModel_Table.ownerId.getCursorKey());
        }
        String v_notes = modelContainer.getStringValue("notes");
        if (v_notes != null) {
            values.put(DGroupModel_Table.notes.getCursorKey(), v_notes);
        } else {
            values.putNull(DGroupModel_Table.notes.getCursorKey());
        }
        // The container keeps a Date object, so it is fetched with getValue and cast, then
        // converted to a Long. For example, a Date 1000 ms after the epoch becomes 1000L. A value
        // of another type under this key would throw ClassCastException at the cast.
        Long v_lastUpdatedDate = dateConverter.getDBValue((Date) modelContainer.getValue("lastUpdatedDate"));
        // When the converter returns null, the else branch writes SQL NULL, keeping the column
        // present in the values.
        if (v_lastUpdatedDate != null) {
            values.put(DGroupModel_Table.lastUpdatedDate.getCursorKey(), v_lastUpdatedDate);
        } else {
            values.putNull(DGroupModel_Table.lastUpdatedDate.getCursorKey());
        }
        values.put(DGroupModel_Table.isThirdGroup.getCursorKey(), modelContainer.getBoolValue("isThirdGroup") ? 1 : 0);
        values.put(DGroupModel_Table.maxMemberCount.getCursorKey(), modelContainer.getIntValue("maxMemberCount"));
        String v_eCode = modelContainer.getStringValue("eCode");
        if (v_eCode != null) {
            values.put(DGroupModel_Table.eCode.getCursorKey(), v_eCode);
        } else {
            values.putNull(DGroupModel_Table.eCode.getCursorKey());
        }
        values.put(DGroupModel_Table.isForceReceive.getCursorKey(), modelContainer.getBoolValue("isForceReceive") ? 1 : 0);
        values.put(DGroupModel_Table.bulletinCount.getCursorKey(), modelContainer.getIntValue("bulletinCount"));
        values.put(DGroupModel_Table.bulletinShowType.getCursorKey(), modelContainer.getIntValue("bulletinShowType"));
        values.put(DGroupModel_Table.msgReceiveType.getCursorKey(), modelContainer.getIntValue("msgReceiveType"));
        String v_keyword = modelContainer.getStringValue("keyword");
        if (v_keyword != null) {
            values.put(DGroupModel_Table.keyword.getCursorKey(), v_keyword);
        } else {
            values.putNull(DGroupModel_Table.keyword.getCursorKey());
        }
        String v_actionParams = modelContainer.getStringValue("actionParams");
        if (v_actionParams != null) {
            values.put(DGroupModel_Table.actionParams.getCursorKey(), v_actionParams);
        } else {
            values.putNull(DGroupModel_Table.actionParams.getCursorKey());
        }
        // Same Date-to-Long conversion and null handling as lastUpdatedDate, applied to the
        // server-side timestamp.
        Long v_lastUpdatedDateOnServer = dateConverter.getDBValue((Date) modelContainer.getValue("lastUpdatedDateOnServer"));
        if (v_lastUpdatedDateOnServer != null) {
            values.put(DGroupModel_Table.lastUpdatedDateOnServer.getCursorKey(), v_lastUpdatedDateOnServer);
        } else {
            values.putNull(DGroupModel_Table.lastUpdatedDateOnServer.getCursorKey());
        }
        String v_relatedAccountId = modelContainer.getStringValue("relatedAccountId");
        if (v_relatedAccountId != null) {
            values.put(DGroupModel_Table.relatedAccountId.getCursorKey(), v_relatedAccountId);
        } else {
            values.putNull(DGroupModel_Table.relatedAccountId.getCursorKey());
        }
        String v_relatedAccountName = modelContainer.getStringValue("relatedAccountName");
        if (v_relatedAccountName != null) {
            values.put(DGroupModel_Table.relatedAccountName.getCursorKey(), v_relatedAccountName);
        } else {
            values.putNull(DGroupModel_Table.relatedAccountName.getCursorKey());
        }
        values.put(DGroupModel_Table.isSticky.getCursorKey(), modelContainer.getBoolValue("isSticky") ? 1 : 0);
        values.put(DGroupModel_Table.isEnableFaceMsg.getCursorKey(), modelContainer.getBoolValue("isEnableFaceMsg") ? 1 : 0);
        String v_bulletinId = modelContainer.getStringValue("bulletinId");
        if (v_bulletinId != null) {
            values.put(DGroupModel_Table.bulletinId.getCursorKey(), v_bulletinId);
        } else {
            values.putNull(DGroupModel_Table.bulletinId.getCursorKey());
        }
        String v_title = modelContainer.getStringValue("title");
        if (v_title != null) {
            values.put(DGroupModel_Table.title.getCursorKey(), v_title);
        } else {
            values.putNull(DGroupModel_Table.title.getCursorKey());
        }
        values.put(DGroupModel_Table.showBulletinList.getCursorKey(), modelContainer.getBoolValue("showBulletinList") ? 1 : 0);
        values.put(DGroupModel_Table.silentStatus.getCursorKey(), modelContainer.getIntValue("silentStatus"));
        String v_templateId = modelContainer.getStringValue("templateId");
        if (v_templateId != null) {
            values.put(DGroupModel_Table.templateId.getCursorKey(), v_templateId);
        } else {
            values.putNull(DGroupModel_Table.templateId.getCursorKey());
        }
        // Written exactly as held, with no range check here, so any int in the container reaches
        // the column unchanged.
        values.put(DGroupModel_Table.joinMode.getCursorKey(), modelContainer.getIntValue("joinMode"));
        values.put(DGroupModel_Table.isAllowMemInvite.getCursorKey(), modelContainer.getBoolValue("isAllowMemInvite") ? 1 : 0);
    }

    /**
     * Update and save writes reuse the insert mapping, so every column is written, including the
     * groupId key, rather than only changed fields.
     */
    public final void bindToContentValues(ContentValues values, ModelContainer<DGroupModel, ?> modelContainer) {
        bindToInsertValues(values, modelContainer);
    }

    /**
     * Binds the same 29 values as bindToInsertValues, but by position rather than name. SQLite
     * bind indexes start at 1, so the k-th column goes to start + k. With start 0, groupId binds
     * at 1 and isAllowMemInvite at 29; with start 3, groupId lands at 4. The order must match the
     * column order of the statement being bound, since only positions tie values to columns.
     */
    public final void bindToInsertStatement(DatabaseStatement statement, ModelContainer<DGroupModel, ?> modelContainer, int start) {
        String v_groupId = modelContainer.getStringValue("groupId");
        if (v_groupId != null) {
            // A null string gets bindNull at the same index, so no position is ever skipped and
            // later indexes stay aligned.
            statement.bindString(start + 1, v_groupId);
        } else {
            statement.bindNull(start + 1);
        }
        String v_name = modelContainer.getStringValue("name");
        if (v_name != null) {
            statement.bindString(start + 2, v_name);
        } else {
            statement.bindNull(start + 2);
        }
        String v_avatar = modelContainer.getStringValue("avatar");
        if (v_avatar != null) {
            statement.bindString(start + 3, v_avatar);
        } else {
            statement.bindNull(start + 3);
        }
        // Ints and booleans both go through bindLong; booleans become 1 or 0, as in the
        // ContentValues path.
        statement.bindLong(start + 4, modelContainer.getIntValue("type"));
        statement.bindLong(start + 5, modelContainer.getBoolValue("isPublic") ? 1 : 0);
        String v_ownerId = modelContainer.getStringValue("ownerId");
        if (v_ownerId != null) {
            statement.bindString(start + 6, v_ownerId);
        } else {
            statement.bindNull(start + 6);
        }
        String v_notes = modelContainer.getStringValue("notes");
        if (v_notes != null) {
            statement.bindString(start + 7, v_notes);
        } else {
            statement.bindNull(start + 7);
        }
        // Bound as the converter's long, or as NULL at position start + 8 when that long is null.
        Long v_lastUpdatedDate = dateConverter.getDBValue((Date) modelContainer.getValue("lastUpdatedDate"));
        if (v_lastUpdatedDate != null) {
            statement.bindLong(start + 8, v_lastUpdatedDate);
        } else {
            statement.bindNull(start + 8);
        }
        statement.bindLong(start + 9, modelContainer.getBoolValue("isThirdGroup") ? 1 : 0);
        // Position 10 holds maxMemberCount, just after the isThirdGroup flag at 9. Swapping two
        // numeric bindings would not fail; it would silently store each value in the other's
        // column.
        statement.bindLong(start + 10, modelContainer.getIntValue("maxMemberCount"));
        String v_eCode = modelContainer.getStringValue("eCode");
        if (v_eCode != null) {
            statement.bindString(start + 11, v_eCode);
        } else {
            statement.bindNull(start + 11);
        }
        statement.bindLong(start + 12, modelContainer.getBoolValue("isForceReceive") ? 1 : 0);
        statement.bindLong(start + 13, modelContainer.getIntValue("bulletinCount"));
        statement.bindLong(start + 14, modelContainer.getIntValue("bulletinShowType"));
        statement.bindLong(start + 15, modelContainer.getIntValue("msgReceiveType"));
        String v_keyword = modelContainer.getStringValue("keyword");
        if (v_keyword != null) {
            statement.bindString(start + 16, v_keyword);
        } else {
            statement.bindNull(start + 16);
        }
        String v_actionParams = modelContainer.getStringValue("actionParams");
        if (v_actionParams != null) {
            statement.bindString(start + 17, v_actionParams);
        } else {
            statement.bindNull(start + 17);
        }
        Long v_lastUpdatedDateOnServer = dateConverter.getDBValue((Date) modelContainer.getValue("lastUpdatedDateOnServer"));
        if (v_lastUpdatedDateOnServer != null) {
            statement.bindLong(start + 18, v_lastUpdatedDateOnServer);
        } else {
            statement.bindNull(start + 18);
        }
        String v_relatedAccountId = modelContainer.getStringValue("relatedAccountId");
        if (v_relatedAccountId != null) {
            statement.bindString(start + 19, v_relatedAccountId);
        } else {
            statement.bindNull(start + 19);
        }
        String v_relatedAccountName = modelContainer.getStringValue("relatedAccountName");
        if (v_relatedAccountName != null) {
            statement.bindString(start + 20, v_relatedAccountName);
        } else {
            statement.bindNull(start + 20);
        }
        statement.bindLong(start + 21, modelContainer.getBoolValue("isSticky") ? 1 : 0);
        statement.bindLong(start + 22, modelContainer.getBoolValue("isEnableFaceMsg") ? 1 : 0);
        String v_bulletinId = modelContainer.getStringValue("bulletinId");
        if (v_bulletinId != null) {
            statement.bindString(start + 23, v_bulletinId);
        } else {
            statement.bindNull(start + 23);
        }
        String v_title = modelContainer.getStringValue("title");
        if (v_title != null) {
            statement.bindString(start + 24, v_title);
        } else {
            statement.bindNull(start + 24);
        }
        statement.bindLong(start + 25, modelContainer.getBoolValue("showBulletinList") ? 1 : 0);
        statement.bindLong(start + 26, modelContainer.getIntValue("silentStatus"));
        String v_templateId = modelContainer.getStringValue("templateId");
        if (v_templateId != null) {
            statement.bindString(start + 27, v_templateId);
        } else {
            statement.bindNull(start + 27);
        }
        statement.bindLong(start + 28, modelContainer.getIntValue("joinMode"));
        // Highest index used, so the bound statement needs at least start + 29 parameters.
        statement.bindLong(start + 29, modelContainer.getBoolValue("isAllowMemInvite") ? 1 : 0);
    }

    /**
     * Binds from offset 0, so the parameters occupy indexes 1 through 29 in the order set by
     * bindToInsertStatement.
     */
    public final void bindToStatement(DatabaseStatement statement, ModelContainer<DGroupModel, ?> modelContainer) {
        bindToInsertStatement(statement, modelContainer, 0);
    }

    /**
     * Runs a COUNT query on `Groups` filtered by the primary condition built from the container's
     * groupId, using the given wrapper. It returns true when the count is above 0. Each call goes
     * to the database; nothing is cached.
     */
    public final boolean exists(ModelContainer<DGroupModel, ?> modelContainer, DatabaseWrapper wrapper) {
        return new Select(Method.count()).from(DGroupModel.class).where(getPrimaryConditionClause(modelContainer)).count(wrapper) > 0;
    }

    /**
     * Built fresh on each call from the container's current groupId, so changing that key changes
     * which row exists matches. The condition is a single equality, because groupId is the only
     * key column this adapter uses.
     */
    public final ConditionGroup getPrimaryConditionClause(ModelContainer<DGroupModel, ?> modelContainer) {
        ConditionGroup clause = ConditionGroup.clause();
        clause.and(DGroupModel_Table.groupId.eq(modelContainer.getStringValue("groupId")));
        return clause;
    }

    /**
     * Builds a new DGroupModel by copying each container key into the field of the same name, with
     * no database access. Dates are copied as the Date objects already in the container, with no
     * converter step, because loadFromCursor stores converted Dates.
     */
    public final DGroupModel toModel(ModelContainer<DGroupModel, ?> modelContainer) {
        DGroupModel model = new DGroupModel();
        model.groupId = modelContainer.getStringValue("groupId");
        model.name = modelContainer.getStringValue("name");
        model.avatar = modelContainer.getStringValue("avatar");
        // Primitive int and boolean fields take the getIntValue and getBoolValue results directly,
        // so they are never null on the model.
        model.type = modelContainer.getIntValue("type");
        model.isPublic = modelContainer.getBoolValue("isPublic");
        model.ownerId = modelContainer.getStringValue("ownerId");
        model.notes = modelContainer.getStringValue("notes");
        // Cast rather than converted: the value must already be a Date, as loadFromCursor and
        // callers of put supply it.
        model.lastUpdatedDate = (Date) modelContainer.getValue("lastUpdatedDate");
        model.isThirdGroup = modelContainer.getBoolValue("isThirdGroup");
        model.maxMemberCount = modelContainer.getIntValue("maxMemberCount");
        model.eCode = modelContainer.getStringValue("eCode");
        model.isForceReceive = modelContainer.getBoolValue("isForceReceive");
        model.bulletinCount = modelContainer.getIntValue("bulletinCount");
        model.bulletinShowType = modelContainer.getIntValue("bulletinShowType");
        model.msgReceiveType = modelContainer.getIntValue("msgReceiveType");
        model.keyword = modelContainer.getStringValue("keyword");
        model.actionParams = modelContainer.getStringValue("actionParams");
        model.lastUpdatedDateOnServer = (Date) modelContainer.getValue("lastUpdatedDateOnServer");
        model.relatedAccountId = modelContainer.getStringValue("relatedAccountId");
        model.relatedAccountName = modelContainer.getStringValue("relatedAccountName");
        model.isSticky = modelContainer.getBoolValue("isSticky");
        model.isEnableFaceMsg = modelContainer.getBoolValue("isEnableFaceMsg");
        model.bulletinId = modelContainer.getStringValue("bulletinId");
        model.title = modelContainer.getStringValue("title");
        model.showBulletinList = modelContainer.getBoolValue("showBulletinList");
        model.silentStatus = modelContainer.getIntValue("silentStatus");
        model.templateId = modelContainer.getStringValue("templateId");
        model.joinMode = modelContainer.getIntValue("joinMode");
        model.isAllowMemInvite = modelContainer.getBoolValue("isAllowMemInvite");
        return model;
    }

    /**
     * Fills the container from the cursor's current row, so the cursor must already be positioned
     * on a row. Columns are found by name with getColumnIndex, so a cursor from a narrower or
     * reordered projection still maps correctly.
     */
    public final void loadFromCursor(Cursor cursor, ModelContainer<DGroupModel, ?> modelContainer) {
        int index = cursor.getColumnIndex("groupId");
        // getColumnIndex returns -1 when the cursor lacks the column. That case and a SQL NULL
        // both go to putDefault, so the key is set either way and no value is read from an invalid
        // index.
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("groupId");
        } else {
            modelContainer.put("groupId", cursor.getString(index));
        }
        index = cursor.getColumnIndex("name");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("name");
        } else {
            modelContainer.put("name", cursor.getString(index));
        }
        index = cursor.getColumnIndex("avatar");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("avatar");
        } else {
            modelContainer.put("avatar", cursor.getString(index));
        }
        index = cursor.getColumnIndex("type");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("type");
        } else {
            // Boxed to Integer because the container stores values as objects.
            modelContainer.put("type", Integer.valueOf(cursor.getInt(index)));
        }
        index = cursor.getColumnIndex("isPublic");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("isPublic");
        } else {
            // Only a stored 1 reads as true; 0, 2 or -1 all read as false. This matches the 1 or 0
            // written by both bind methods.
            modelContainer.put("isPublic", cursor.getInt(index) == 1);
        }
        index = cursor.getColumnIndex("ownerId");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("ownerId");
        } else {
            modelContainer.put("ownerId", cursor.getString(index));
        }
        index = cursor.getColumnIndex("notes");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("notes");
        } else {
            modelContainer.put("notes", cursor.getString(index));
        }
        index = cursor.getColumnIndex("lastUpdatedDate");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("lastUpdatedDate");
        } else {
            // The stored long goes back through the same converter. For example, 1000 becomes a
            // Date 1000 ms after the epoch, undoing the conversion in bindToInsertValues.
            modelContainer.put("lastUpdatedDate", dateConverter.getModelValue(cursor.getLong(index)));
        }
        index = cursor.getColumnIndex("isThirdGroup");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("isThirdGroup");
        } else {
            modelContainer.put("isThirdGroup", cursor.getInt(index) == 1);
        }
        index = cursor.getColumnIndex("maxMemberCount");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("maxMemberCount");
        } else {
            modelContainer.put("maxMemberCount", Integer.valueOf(cursor.getInt(index)));
        }
        index = cursor.getColumnIndex("eCode");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("eCode");
        } else {
            modelContainer.put("eCode", cursor.getString(index));
        }
        index = cursor.getColumnIndex("isForceReceive");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("isForceReceive");
        } else {
            modelContainer.put("isForceReceive", cursor.getInt(index) == 1);
        }
        index = cursor.getColumnIndex("bulletinCount");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("bulletinCount");
        } else {
            modelContainer.put("bulletinCount", Integer.valueOf(cursor.getInt(index)));
        }
        index = cursor.getColumnIndex("bulletinShowType");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("bulletinShowType");
        } else {
            modelContainer.put("bulletinShowType", Integer.valueOf(cursor.getInt(index)));
        }
        index = cursor.getColumnIndex("msgReceiveType");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("msgReceiveType");
        } else {
            modelContainer.put("msgReceiveType", Integer.valueOf(cursor.getInt(index)));
        }
        index = cursor.getColumnIndex("keyword");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("keyword");
        } else {
            modelContainer.put("keyword", cursor.getString(index));
        }
        index = cursor.getColumnIndex("actionParams");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("actionParams");
        } else {
            modelContainer.put("actionParams", cursor.getString(index));
        }
        index = cursor.getColumnIndex("lastUpdatedDateOnServer");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("lastUpdatedDateOnServer");
        } else {
            // Same long-to-Date conversion for the server-side timestamp column.
            modelContainer.put("lastUpdatedDateOnServer", dateConverter.getModelValue(cursor.getLong(index)));
        }
        index = cursor.getColumnIndex("relatedAccountId");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("relatedAccountId");
        } else {
            modelContainer.put("relatedAccountId", cursor.getString(index));
        }
        index = cursor.getColumnIndex("relatedAccountName");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("relatedAccountName");
        } else {
            modelContainer.put("relatedAccountName", cursor.getString(index));
        }
        index = cursor.getColumnIndex("isSticky");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("isSticky");
        } else {
            modelContainer.put("isSticky", cursor.getInt(index) == 1);
        }
        index = cursor.getColumnIndex("isEnableFaceMsg");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("isEnableFaceMsg");
        } else {
            modelContainer.put("isEnableFaceMsg", cursor.getInt(index) == 1);
        }
        index = cursor.getColumnIndex("bulletinId");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("bulletinId");
        } else {
            modelContainer.put("bulletinId", cursor.getString(index));
        }
        index = cursor.getColumnIndex("title");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("title");
        } else {
            modelContainer.put("title", cursor.getString(index));
        }
        index = cursor.getColumnIndex("showBulletinList");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("showBulletinList");
        } else {
            // Same exact-1 test as the other flags; the value comes from the int written as 1 or 0
            // at bind time.
            modelContainer.put("showBulletinList", cursor.getInt(index) == 1);
        }
        index = cursor.getColumnIndex("silentStatus");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("silentStatus");
        } else {
            modelContainer.put("silentStatus", Integer.valueOf(cursor.getInt(index)));
        }
        index = cursor.getColumnIndex("templateId");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("templateId");
        } else {
            modelContainer.put("templateId", cursor.getString(index));
        }
        index = cursor.getColumnIndex("joinMode");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("joinMode");
        } else {
            modelContainer.put("joinMode", Integer.valueOf(cursor.getInt(index)));
        }
        index = cursor.getColumnIndex("isAllowMemInvite");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("isAllowMemInvite");
        } else {
            // Last column read. Together these lookups set all 29 keys registered in the
            // constructor, whether present in the cursor or not.
            modelContainer.put("isAllowMemInvite", cursor.getInt(index) == 1);
        }
    }

    /**
     * Only the key columns are carried, which is enough to identify the referenced row.
     */
    public final ForeignKeyContainer<DGroupModel> toForeignKeyContainer(DGroupModel model) {
        ForeignKeyContainer<DGroupModel> foreignKeyContainer = new ForeignKeyContainer<>(DGroupModel.class);
        // Keyed by the groupId column property, with the value read straight from the model's
        // field rather than from a container.
        foreignKeyContainer.put(DGroupModel_Table.groupId, model.groupId);
        return foreignKeyContainer;
    }
}
