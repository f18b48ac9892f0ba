/*
 * Moves PartTimeServiceModel data between a key-value ModelContainer and the partTimeServiceModel
 * table through DBFlow. Writes go through bindToInsertValues into ContentValues or through
 * bindToInsertStatement into positional statement slots. Reads go the other way: loadFromCursor
 * fills the container, and toModel then copies the container's values into a new model object. The
 * pair id and ecode acts as the row key, since getPrimaryConditionClause matches on both, exists
 * counts rows under that condition, and toForeignKeyContainer carries only those two values.
 * Column keys and the 22 statement slots follow one fixed order, which the companion _Table class
 * also uses.
 */
package com.quaviro.sled.model.appmarket;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.container.ForeignKeyContainer;
import com.raizlabs.android.dbflow.structure.container.ModelContainer;
import com.raizlabs.android.dbflow.structure.container.ModelContainerAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * Holds no fields of its own beyond the inherited columnMap, so one instance can serve any number
 * of containers.
 */
public class PartTimeServiceModel_Container extends ModelContainerAdapter<PartTimeServiceModel> {

    public PartTimeServiceModel_Container(DatabaseHolder holder) {
        // columnMap tells the container which Java type each key holds. These names are the same
        // literal keys passed to getStringValue, getIntValue, getBoolValue and put below, so
        // renaming a column means changing every one of them together.
        columnMap.put("id", String.class);
        columnMap.put("ecode", String.class);
        columnMap.put("code", String.class);
        columnMap.put("name", String.class);
        columnMap.put("orderNo", int.class);
        columnMap.put("type", int.class);
        columnMap.put("recommend", int.class);
        columnMap.put("icon", String.class);
        columnMap.put("description", String.class);
        columnMap.put("status", int.class);
        columnMap.put("actionParams", String.class);
        columnMap.put("terminalType", int.class);
        // Boolean columns are stored as integers on the statement path: bindToInsertStatement
        // writes 1 or 0, and loadFromCursor reads them back with getInt.
        columnMap.put("isTrial", boolean.class);
        columnMap.put("authType", int.class);
        columnMap.put("openMode", int.class);
        columnMap.put("category", String.class);
        columnMap.put("isHidden", boolean.class);
        columnMap.put("categoryName", String.class);
        columnMap.put("appId", String.class);
        columnMap.put("isSupportParams", boolean.class);
        columnMap.put("isFavorite", boolean.class);
        columnMap.put("transferLevel", int.class);
    }

    @Override
    public final Class<PartTimeServiceModel> getModelClass() {
        return PartTimeServiceModel.class;
    }

    @Override
    public final String getTableName() {
        // Backticks make the table name a quoted SQL identifier, the same quoting style that
        // getProperty in the _Table class expects for column names.
        return "`partTimeServiceModel`";
    }

    @Override
    public final void bindToInsertValues(ContentValues values, ModelContainer<PartTimeServiceModel, ?> modelContainer) {
        // A null string from the container becomes an explicit SQL NULL through putNull rather
        // than a missing key, so the ContentValues always carries all 22 columns.
        String strid = modelContainer.getStringValue("id");
        if (strid != null) {
            values.put(PartTimeServiceModel_Table.id.getCursorKey(), strid);
        } else {
            values.putNull(PartTimeServiceModel_Table.id.getCursorKey());
        }
        String strecode = modelContainer.getStringValue("ecode");
        if (strecode != null) {
            values.put(PartTimeServiceModel_Table.ecode.getCursorKey(), strecode);
        } else {
            values.putNull(PartTimeServiceModel_Table.ecode.getCursorKey());
        }
        String strcode = modelContainer.getStringValue("code");
        if (strcode != null) {
            values.put(PartTimeServiceModel_Table.code.getCursorKey(), strcode);
        } else {
            values.putNull(PartTimeServiceModel_Table.code.getCursorKey());
        }
        String strname = modelContainer.getStringValue("name");
        if (strname != null) {
            values.put(PartTimeServiceModel_Table.name.getCursorKey(), strname);
        } else {
            values.putNull(PartTimeServiceModel_Table.name.getCursorKey());
        }
        // Numeric and boolean columns are written exactly as the container returns them, with no
        // null branch like the one used for strings.
        values.put(PartTimeServiceModel_Table.orderNo.getCursorKey(), modelContainer.getIntValue("orderNo"));
        values.put(PartTimeServiceModel_Table.type.getCursorKey(), modelContainer.getIntValue("type"));
        values.put(PartTimeServiceModel_Table.recommend.getCursorKey(), modelContainer.getIntValue("recommend"));
        String stricon = modelContainer.getStringValue("icon");
        if (stricon != null) {
            values.put(PartTimeServiceModel_Table.icon.getCursorKey(), stricon);
        } else {
            values.putNull(PartTimeServiceModel_Table.icon.getCursorKey());
        }
        String strdescription = modelContainer.getStringValue("description");
        if (strdescription != null) {
            values.put(PartTimeServiceModel_Table.description.getCursorKey(), strdescription);
        } else {
            values.putNull(PartTimeServiceModel_Table.description.getCursorKey());
        }
        values.put(PartTimeServiceModel_Table.status.getCursorKey(), modelContainer.getIntValue("status"));
        String stractionParams = modelContainer.getStringValue("actionParams");
        if (stractionParams != null) {
            values.put(PartTimeServiceModel_Table.actionParams.getCursorKey(), stractionParams);
        } else {
            values.putNull(PartTimeServiceModel_Table.actionParams.getCursorKey());
        }
        values.put(PartTimeServiceModel_Table.terminalType.getCursorKey(), modelContainer.getIntValue("terminalType"));
        // Here isTrial goes in as a boolean value and ContentValues stores it that way, whereas
        // bindToInsertStatement converts the flag to 1 or 0 itself.
        values.put(PartTimeServiceModel_Table.isTrial.getCursorKey(), modelContainer.getBoolValue("isTrial"));
        values.put(PartTimeServiceModel_Table.authType.getCursorKey(), modelContainer.getIntValue("authType"));
        values.put(PartTimeServiceModel_Table.openMode.getCursorKey(), modelContainer.getIntValue("openMode"));
        String strcategory = modelContainer.getStringValue("category");
        if (strcategory != null) {
            values.put(PartTimeServiceModel_Table.category.getCursorKey(), strcategory);
        } else {
            values.putNull(PartTimeServiceModel_Table.category.getCursorKey());
        }
        values.put(PartTimeServiceModel_Table.isHidden.getCursorKey(), modelContainer.getBoolValue("isHidden"));
        String strcategoryName = modelContainer.getStringValue("categoryName");
        if (strcategoryName != null) {
            values.put(PartTimeServiceModel_Table.categoryName.getCursorKey(), strcategoryName);
        } else {
            values.putNull(PartTimeServiceModel_Table.categoryName.getCursorKey());
        }
        String strappId = modelContainer.getStringValue("appId");
        if (strappId != null) {
            values.put(PartTimeServiceModel_Table.appId.getCursorKey(), strappId);
        } else {
            values.putNull(PartTimeServiceModel_Table.appId.getCursorKey());
        }
        values.put(PartTimeServiceModel_Table.isSupportParams.getCursorKey(), modelContainer.getBoolValue("isSupportParams"));
        values.put(PartTimeServiceModel_Table.isFavorite.getCursorKey(), modelContainer.getBoolValue("isFavorite"));
        values.put(PartTimeServiceModel_Table.transferLevel.getCursorKey(), modelContainer.getIntValue("transferLevel"));
    }

    @Override
    public final void bindToContentValues(ContentValues values, ModelContainer<PartTimeServiceModel, ?> modelContainer) {
        // Updates reuse the full insert column set, including id and ecode, so the key values are
        // written again along with every other field.
        bindToInsertValues(values, modelContainer);
    }

    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, ModelContainer<PartTimeServiceModel, ?> modelContainer, int start) {
        // Slots are 1-based and shifted by start. With start 0, id goes to slot 1 and
        // transferLevel to slot 22; with start 5, they move to 6 and 27. This order matches
        // getAllColumnProperties, and the prepared SQL must list its columns the same way or
        // values land in the wrong columns.
        String strid = modelContainer.getStringValue("id");
        if (strid != null) {
            statement.bindString(start + 1, strid);
        } else {
            statement.bindNull(start + 1);
        }
        String strecode = modelContainer.getStringValue("ecode");
        if (strecode != null) {
            statement.bindString(start + 2, strecode);
        } else {
            statement.bindNull(start + 2);
        }
        String strcode = modelContainer.getStringValue("code");
        if (strcode != null) {
            statement.bindString(start + 3, strcode);
        } else {
            statement.bindNull(start + 3);
        }
        String strname = modelContainer.getStringValue("name");
        if (strname != null) {
            statement.bindString(start + 4, strname);
        } else {
            statement.bindNull(start + 4);
        }
        // Int columns go through bindLong, which widens the int value without changing it.
        statement.bindLong(start + 5, modelContainer.getIntValue("orderNo"));
        statement.bindLong(start + 6, modelContainer.getIntValue("type"));
        statement.bindLong(start + 7, modelContainer.getIntValue("recommend"));
        String stricon = modelContainer.getStringValue("icon");
        if (stricon != null) {
            statement.bindString(start + 8, stricon);
        } else {
            statement.bindNull(start + 8);
        }
        String strdescription = modelContainer.getStringValue("description");
        if (strdescription != null) {
            statement.bindString(start + 9, strdescription);
        } else {
            statement.bindNull(start + 9);
        }
        statement.bindLong(start + 10, modelContainer.getIntValue("status"));
        String stractionParams = modelContainer.getStringValue("actionParams");
        if (stractionParams != null) {
            statement.bindString(start + 11, stractionParams);
        } else {
            statement.bindNull(start + 11);
        }
        statement.bindLong(start + 12, modelContainer.getIntValue("terminalType"));
        // True binds as 1 and false as 0, the values that loadFromCursor later reads back as ints.
        statement.bindLong(start + 13, modelContainer.getBoolValue("isTrial") ? 1L : 0L);
        statement.bindLong(start + 14, modelContainer.getIntValue("authType"));
        statement.bindLong(start + 15, modelContainer.getIntValue("openMode"));
        String strcategory = modelContainer.getStringValue("category");
        if (strcategory != null) {
            statement.bindString(start + 16, strcategory);
        } else {
            statement.bindNull(start + 16);
        }
        statement.bindLong(start + 17, modelContainer.getBoolValue("isHidden") ? 1L : 0L);
        String strcategoryName = modelContainer.getStringValue("categoryName");
        if (strcategoryName != null) {
            statement.bindString(start + 18, strcategoryName);
        } else {
            statement.bindNull(start + 18);
        }
        String strappId = modelContainer.getStringValue("appId");
        if (strappId != null) {
            statement.bindString(start + 19, strappId);
        } else {
            statement.bindNull(start + 19);
        }
        statement.bindLong(start + 20, modelContainer.getBoolValue("isSupportParams") ? 1L : 0L);
        statement.bindLong(start + 21, modelContainer.getBoolValue("isFavorite") ? 1L : 0L);
        // start + 22 is the last slot. A new column has to be appended here as start + 23 and
        // added in the same position in the SQL, the ContentValues path, loadFromCursor, toModel
        // and columnMap.
        statement.bindLong(start + 22, modelContainer.getIntValue("transferLevel"));
    }

    @Override
    public final void bindToStatement(DatabaseStatement statement, ModelContainer<PartTimeServiceModel, ?> modelContainer) {
        // Passing no offset binds the 22 columns to the statement's first 22 placeholders.
        bindToInsertStatement(statement, modelContainer, 0);
    }

    @Override
    public final boolean exists(ModelContainer<PartTimeServiceModel, ?> modelContainer, DatabaseWrapper wrapper) {
        // Runs a SELECT COUNT(*) on the table through the given wrapper, filtered by the
        // id-and-ecode clause. It returns true when at least one row matches.
        return new Select(Method.count()).from(PartTimeServiceModel.class).where(getPrimaryConditionClause(modelContainer)).count(wrapper) > 0L;
    }

    @Override
    public final ConditionGroup getPrimaryConditionClause(ModelContainer<PartTimeServiceModel, ?> modelContainer) {
        // Both key columns are ANDed, so rows that share an id but differ in ecode count as
        // different rows. For example, id "7" with ecode "A" does not match a stored row with id
        // "7" and ecode "B".
        ConditionGroup clause = ConditionGroup.clause();
        clause.and(PartTimeServiceModel_Table.id.eq(modelContainer.getStringValue("id")));
        clause.and(PartTimeServiceModel_Table.ecode.eq(modelContainer.getStringValue("ecode")));
        return clause;
    }

    @Override
    public final PartTimeServiceModel toModel(ModelContainer<PartTimeServiceModel, ?> modelContainer) {
        // Copies container values into a fresh model without touching the database, so the
        // container must already be filled, for example by loadFromCursor.
        PartTimeServiceModel model = new PartTimeServiceModel();
        model.setId(modelContainer.getStringValue("id"));
        model.setEcode(modelContainer.getStringValue("ecode"));
        model.setCode(modelContainer.getStringValue("code"));
        model.setName(modelContainer.getStringValue("name"));
        model.setOrderNo(modelContainer.getIntValue("orderNo"));
        model.setType(modelContainer.getIntValue("type"));
        model.setRecommend(modelContainer.getIntValue("recommend"));
        model.setIcon(modelContainer.getStringValue("icon"));
        model.setDescription(modelContainer.getStringValue("description"));
        model.setStatus(modelContainer.getIntValue("status"));
        model.setActionParams(modelContainer.getStringValue("actionParams"));
        model.setTerminalType(modelContainer.getIntValue("terminalType"));
        // Boolean setters drop the is prefix of their keys: isTrial goes to setTrial, isHidden to
        // setHidden, isSupportParams to setSupportParams and isFavorite to setFavorite.
        model.setTrial(modelContainer.getBoolValue("isTrial"));
        model.setAuthType(modelContainer.getIntValue("authType"));
        model.setOpenMode(modelContainer.getIntValue("openMode"));
        model.setCategory(modelContainer.getStringValue("category"));
        model.setHidden(modelContainer.getBoolValue("isHidden"));
        model.setCategoryName(modelContainer.getStringValue("categoryName"));
        model.setAppId(modelContainer.getStringValue("appId"));
        model.setSupportParams(modelContainer.getBoolValue("isSupportParams"));
        model.setFavorite(modelContainer.getBoolValue("isFavorite"));
        model.setTransferLevel(modelContainer.getIntValue("transferLevel"));
        return model;
    }

    @Override
    public final void loadFromCursor(Cursor cursor, ModelContainer<PartTimeServiceModel, ?> modelContainer) {
        // Each column is found by name, so the cursor's column order does not matter.
        // getColumnIndex returns -1 for any column the query did not select.
        int columnIndex0 = cursor.getColumnIndex("id");
        // A missing column and a SQL NULL both fall through to putDefault, so every key ends up
        // holding either a cursor value or a default, even for a partial projection.
        if (columnIndex0 != -1 && !cursor.isNull(columnIndex0)) {
            modelContainer.put("id", cursor.getString(columnIndex0));
        } else {
            // Because both cases use putDefault, a stored NULL id cannot afterwards be told apart
            // from an id left out of the query.
            modelContainer.putDefault("id");
        }
        int columnIndex1 = cursor.getColumnIndex("ecode");
        if (columnIndex1 != -1 && !cursor.isNull(columnIndex1)) {
            modelContainer.put("ecode", cursor.getString(columnIndex1));
        } else {
            modelContainer.putDefault("ecode");
        }
        int columnIndex2 = cursor.getColumnIndex("code");
        if (columnIndex2 != -1 && !cursor.isNull(columnIndex2)) {
            modelContainer.put("code", cursor.getString(columnIndex2));
        } else {
            modelContainer.putDefault("code");
        }
        int columnIndex3 = cursor.getColumnIndex("name");
        if (columnIndex3 != -1 && !cursor.isNull(columnIndex3)) {
            modelContainer.put("name", cursor.getString(columnIndex3));
        } else {
            modelContainer.putDefault("name");
        }
        int columnIndex4 = cursor.getColumnIndex("orderNo");
        if (columnIndex4 != -1 && !cursor.isNull(columnIndex4)) {
            modelContainer.put("orderNo", cursor.getInt(columnIndex4));
        } else {
            modelContainer.putDefault("orderNo");
        }
        int columnIndex5 = cursor.getColumnIndex("type");
        if (columnIndex5 != -1 && !cursor.isNull(columnIndex5)) {
            modelContainer.put("type", cursor.getInt(columnIndex5));
        } else {
            modelContainer.putDefault("type");
        }
        int columnIndex6 = cursor.getColumnIndex("recommend");
        if (columnIndex6 != -1 && !cursor.isNull(columnIndex6)) {
            modelContainer.put("recommend", cursor.getInt(columnIndex6));
        } else {
            modelContainer.putDefault("recommend");
        }
        int columnIndex7 = cursor.getColumnIndex("icon");
        if (columnIndex7 != -1 && !cursor.isNull(columnIndex7)) {
            modelContainer.put("icon", cursor.getString(columnIndex7));
        } else {
            modelContainer.putDefault("icon");
        }
        int columnIndex8 = cursor.getColumnIndex("description");
        if (columnIndex8 != -1 && !cursor.isNull(columnIndex8)) {
            modelContainer.put("description", cursor.getString(columnIndex8));
        } else {
            modelContainer.putDefault("description");
        }
        int columnIndex9 = cursor.getColumnIndex("status");
        if (columnIndex9 != -1 && !cursor.isNull(columnIndex9)) {
            modelContainer.put("status", cursor.getInt(columnIndex9));
        } else {
            modelContainer.putDefault("status");
        }
        int columnIndex10 = cursor.getColumnIndex("actionParams");
        if (columnIndex10 != -1 && !cursor.isNull(columnIndex10)) {
            modelContainer.put("actionParams", cursor.getString(columnIndex10));
        } else {
            modelContainer.putDefault("actionParams");
        }
        int columnIndex11 = cursor.getColumnIndex("terminalType");
        if (columnIndex11 != -1 && !cursor.isNull(columnIndex11)) {
            modelContainer.put("terminalType", cursor.getInt(columnIndex11));
        } else {
            modelContainer.putDefault("terminalType");
        }
        int columnIndex12 = cursor.getColumnIndex("isTrial");
        // The flag is kept in the container as the int read from the column, not as a boolean.
        // getBoolValue reads it back in toModel and on the write paths.
        if (columnIndex12 != -1 && !cursor.isNull(columnIndex12)) {
            modelContainer.put("isTrial", cursor.getInt(columnIndex12));
        } else {
            modelContainer.putDefault("isTrial");
        }
        int columnIndex13 = cursor.getColumnIndex("authType");
        if (columnIndex13 != -1 && !cursor.isNull(columnIndex13)) {
            modelContainer.put("authType", cursor.getInt(columnIndex13));
        } else {
            modelContainer.putDefault("authType");
        }
        int columnIndex14 = cursor.getColumnIndex("openMode");
        if (columnIndex14 != -1 && !cursor.isNull(columnIndex14)) {
            modelContainer.put("openMode", cursor.getInt(columnIndex14));
        } else {
            modelContainer.putDefault("openMode");
        }
        int columnIndex15 = cursor.getColumnIndex("category");
        if (columnIndex15 != -1 && !cursor.isNull(columnIndex15)) {
            modelContainer.put("category", cursor.getString(columnIndex15));
        } else {
            modelContainer.putDefault("category");
        }
        int columnIndex16 = cursor.getColumnIndex("isHidden");
        if (columnIndex16 != -1 && !cursor.isNull(columnIndex16)) {
            modelContainer.put("isHidden", cursor.getInt(columnIndex16));
        } else {
            modelContainer.putDefault("isHidden");
        }
        int columnIndex17 = cursor.getColumnIndex("categoryName");
        if (columnIndex17 != -1 && !cursor.isNull(columnIndex17)) {
            modelContainer.put("categoryName", cursor.getString(columnIndex17));
        } else {
            modelContainer.putDefault("categoryName");
        }
        int columnIndex18 = cursor.getColumnIndex("appId");
        if (columnIndex18 != -1 && !cursor.isNull(columnIndex18)) {
            modelContainer.put("appId", cursor.getString(columnIndex18));
        } else {
            modelContainer.putDefault("appId");
        }
        int columnIndex19 = cursor.getColumnIndex("isSupportParams");
        if (columnIndex19 != -1 && !cursor.isNull(columnIndex19)) {
            modelContainer.put("isSupportParams", cursor.getInt(columnIndex19));
        } else {
            modelContainer.putDefault("isSupportParams");
        }
        int columnIndex20 = cursor.getColumnIndex("isFavorite");
        if (columnIndex20 != -1 && !cursor.isNull(columnIndex20)) {
            modelContainer.put("isFavorite", cursor.getInt(columnIndex20));
        } else {
            modelContainer.putDefault("isFavorite");
        }
        int columnIndex21 = cursor.getColumnIndex("transferLevel");
        if (columnIndex21 != -1 && !cursor.isNull(columnIndex21)) {
            modelContainer.put("transferLevel", cursor.getInt(columnIndex21));
        } else {
            modelContainer.putDefault("transferLevel");
        }
    }

    @Override
    public final ForeignKeyContainer<PartTimeServiceModel> toForeignKeyContainer(PartTimeServiceModel partTimeServiceModel) {
        // Holds only id and ecode, the same two columns as getPrimaryConditionClause, which is
        // enough to pick out the referenced row. No other field of the model is copied.
        ForeignKeyContainer modelContainer = new ForeignKeyContainer(PartTimeServiceModel.class);
        modelContainer.put(PartTimeServiceModel_Table.id, partTimeServiceModel.getId());
        modelContainer.put(PartTimeServiceModel_Table.ecode, partTimeServiceModel.getEcode());
        return modelContainer;
    }

}
