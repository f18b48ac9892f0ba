/*
 * Maps OuterServiceModel rows between SQLite and DBFlow's key/value ModelContainer, so a model can
 * be saved or loaded without building the model object first. The constructor records each
 * column's Java type. The bind methods copy container values into ContentValues or a prepared
 * statement, and loadFromCursor fills a container from a query row. toModel turns a filled
 * container into an OuterServiceModel. Column keys come from the OuterServiceModel_Table
 * properties. The row identity is the pair id plus ecode: getPrimaryConditionClause, exists and
 * toForeignKeyContainer all use that pair.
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
 * Adapter that DBFlow calls for container-based saves and loads of the outerServiceModel table.
 * All of its methods are final and keep no state except the inherited columnMap.
 */
public class OuterServiceModel_Container extends ModelContainerAdapter<OuterServiceModel> {

    /**
     * Fills columnMap with 22 entries, one per column, in the same order as the table's column
     * list. Booleans are registered as boolean.class even though SQLite stores them as integers.
     * The holder argument is not read here.
     */
    public OuterServiceModel_Container(DatabaseHolder holder) {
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

    /**
     * Tells DBFlow which model type this container adapter serves. It must match the class used by
     * the Select in exists.
     */
    @Override
    public final Class<OuterServiceModel> getModelClass() {
        return OuterServiceModel.class;
    }

    /**
     * The name is backtick-quoted, the same quoting QueryBuilder.quoteIfNeeded applies to column
     * names.
     */
    @Override
    public final String getTableName() {
        return "`outerServiceModel`";
    }

    /**
     * Copies every column into ContentValues under the table's cursor keys. String columns that
     * come back null are written with putNull, so a stale value cannot survive in that slot. Int
     * and boolean columns are put directly from the container getters. Both key columns are
     * written too, so an update through this path also rewrites id and ecode.
     */
    @Override
    public final void bindToInsertValues(ContentValues values, ModelContainer<OuterServiceModel, ?> modelContainer) {
        // Each string column goes through a null check because ContentValues needs putNull to
        // record an explicit SQL NULL.
        final String modelContainerid = modelContainer.getStringValue("");
        if (modelContainerid != null) {
            values.put(OuterServiceModel_Table.id.getCursorKey(), modelContainerid);
        } else {
            values.putNull(OuterServiceModel_Table.id.getCursorKey());
        }
        final String modelContainerecode = modelContainer.getStringValue("");
        if (modelContainerecode != null) {
            values.put(OuterServiceModel_Table.ecode.getCursorKey(), modelContainerecode);
        } else {
            values.putNull(OuterServiceModel_Table.ecode.getCursorKey());
        }
        final String modelContainercode = modelContainer.getStringValue("");
        if (modelContainercode != null) {
            values.put(OuterServiceModel_Table.code.getCursorKey(), modelContainercode);
        } else {
            values.putNull(OuterServiceModel_Table.code.getCursorKey());
        }
        final String modelContainername = modelContainer.getStringValue("");
        if (modelContainername != null) {
            values.put(OuterServiceModel_Table.name.getCursorKey(), modelContainername);
        } else {
            values.putNull(OuterServiceModel_Table.name.getCursorKey());
        }
        // The orderNo, type and recommend int columns have no null branch. They are read through
        // getIntValue, which returns a primitive int.
        values.put(OuterServiceModel_Table.orderNo.getCursorKey(), modelContainer.getIntValue("orderNo"));
        values.put(OuterServiceModel_Table.type.getCursorKey(), modelContainer.getIntValue("type"));
        values.put(OuterServiceModel_Table.recommend.getCursorKey(), modelContainer.getIntValue("recommend"));
        final String modelContainericon = modelContainer.getStringValue("");
        if (modelContainericon != null) {
            values.put(OuterServiceModel_Table.icon.getCursorKey(), modelContainericon);
        } else {
            values.putNull(OuterServiceModel_Table.icon.getCursorKey());
        }
        final String modelContainerdescription = modelContainer.getStringValue("");
        if (modelContainerdescription != null) {
            values.put(OuterServiceModel_Table.description.getCursorKey(), modelContainerdescription);
        } else {
            values.putNull(OuterServiceModel_Table.description.getCursorKey());
        }
        values.put(OuterServiceModel_Table.status.getCursorKey(), modelContainer.getIntValue("status"));
        final String modelContaineractionParams = modelContainer.getStringValue("");
        if (modelContaineractionParams != null) {
            values.put(OuterServiceModel_Table.actionParams.getCursorKey(), modelContaineractionParams);
        } else {
            values.putNull(OuterServiceModel_Table.actionParams.getCursorKey());
        }
        values.put(OuterServiceModel_Table.terminalType.getCursorKey(), modelContainer.getIntValue(""));
        // The boolean is put as a Boolean, and ContentValues stores it as-is. SQLite then holds it
        // as 1 or 0.
        values.put(OuterServiceModel_Table.isTrial.getCursorKey(), modelContainer.getBoolValue("isTrial"));
        values.put(OuterServiceModel_Table.authType.getCursorKey(), modelContainer.getIntValue(""));
        values.put(OuterServiceModel_Table.openMode.getCursorKey(), modelContainer.getIntValue(""));
        final String modelContainercategory = modelContainer.getStringValue("");
        if (modelContainercategory != null) {
            values.put(OuterServiceModel_Table.category.getCursorKey(), modelContainercategory);
        } else {
            values.putNull(OuterServiceModel_Table.category.getCursorKey());
        }
        values.put(OuterServiceModel_Table.isHidden.getCursorKey(), modelContainer.getBoolValue(""));
        final String modelContainercategoryName = modelContainer.getStringValue("");
        if (modelContainercategoryName != null) {
            values.put(OuterServiceModel_Table.categoryName.getCursorKey(), modelContainercategoryName);
        } else {
            values.putNull(OuterServiceModel_Table.categoryName.getCursorKey());
        }
        final String modelContainerappId = modelContainer.getStringValue("");
        if (modelContainerappId != null) {
            values.put(OuterServiceModel_Table.appId.getCursorKey(), modelContainerappId);
        } else {
            values.putNull(OuterServiceModel_Table.appId.getCursorKey());
        }
        values.put(OuterServiceModel_Table.isSupportParams.getCursorKey(), modelContainer.getBoolValue(""));
        values.put(OuterServiceModel_Table.isFavorite.getCursorKey(), modelContainer.getBoolValue(""));
        values.put(OuterServiceModel_Table.transferLevel.getCursorKey(), modelContainer.getIntValue(""));
    }

    /**
     * Updates reuse the insert binding, so insert and update write the same 22 columns with the
     * same null handling.
     */
    @Override
    public final void bindToContentValues(ContentValues values, ModelContainer<OuterServiceModel, ?> modelContainer) {
        bindToInsertValues(values, modelContainer);
    }

    /**
     * Binds the 22 columns to statement slots start+1 through start+22. The order must match the
     * INSERT column list, which follows the table's column order. For example, with start 0, id
     * goes to slot 1, orderNo to slot 5, isTrial to slot 13 and transferLevel to slot 22. Shifting
     * any slot would put values in the wrong columns without raising an error.
     */
    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, ModelContainer<OuterServiceModel, ?> modelContainer, int start) {
        // Null strings are bound with bindNull. Passing null to bindString is not how a SQL NULL
        // is bound.
        final String modelContainerid = modelContainer.getStringValue("");
        if (modelContainerid != null) {
            statement.bindString(start + 1, modelContainerid);
        } else {
            statement.bindNull(start + 1);
        }
        final String modelContainerecode = modelContainer.getStringValue("");
        if (modelContainerecode != null) {
            statement.bindString(start + 2, modelContainerecode);
        } else {
            statement.bindNull(start + 2);
        }
        final String modelContainercode = modelContainer.getStringValue("");
        if (modelContainercode != null) {
            statement.bindString(start + 3, modelContainercode);
        } else {
            statement.bindNull(start + 3);
        }
        final String modelContainername = modelContainer.getStringValue("");
        if (modelContainername != null) {
            statement.bindString(start + 4, modelContainername);
        } else {
            statement.bindNull(start + 4);
        }
        // Int columns are bound with bindLong, since the statement has no int-specific binder. The
        // int widens to a long with the same value.
        statement.bindLong(start + 5, modelContainer.getIntValue("orderNo"));
        statement.bindLong(start + 6, modelContainer.getIntValue("type"));
        statement.bindLong(start + 7, modelContainer.getIntValue("recommend"));
        final String modelContainericon = modelContainer.getStringValue("");
        if (modelContainericon != null) {
            statement.bindString(start + 8, modelContainericon);
        } else {
            statement.bindNull(start + 8);
        }
        final String modelContainerdescription = modelContainer.getStringValue("");
        if (modelContainerdescription != null) {
            statement.bindString(start + 9, modelContainerdescription);
        } else {
            statement.bindNull(start + 9);
        }
        statement.bindLong(start + 10, modelContainer.getIntValue("status"));
        final String modelContaineractionParams = modelContainer.getStringValue("");
        if (modelContaineractionParams != null) {
            statement.bindString(start + 11, modelContaineractionParams);
        } else {
            statement.bindNull(start + 11);
        }
        statement.bindLong(start + 12, modelContainer.getIntValue(""));
        // Booleans become 1 for true and 0 for false, matching the integer form that
        // loadFromCursor later reads back with getInt.
        statement.bindLong(start + 13, modelContainer.getBoolValue("isTrial") ? 1 : 0);
        statement.bindLong(start + 14, modelContainer.getIntValue(""));
        statement.bindLong(start + 15, modelContainer.getIntValue(""));
        final String modelContainercategory = modelContainer.getStringValue("");
        if (modelContainercategory != null) {
            statement.bindString(start + 16, modelContainercategory);
        } else {
            statement.bindNull(start + 16);
        }
        statement.bindLong(start + 17, modelContainer.getBoolValue("") ? 1 : 0);
        final String modelContainercategoryName = modelContainer.getStringValue("");
        if (modelContainercategoryName != null) {
            statement.bindString(start + 18, modelContainercategoryName);
        } else {
            statement.bindNull(start + 18);
        }
        final String modelContainerappId = modelContainer.getStringValue("");
        if (modelContainerappId != null) {
            statement.bindString(start + 19, modelContainerappId);
        } else {
            statement.bindNull(start + 19);
        }
        statement.bindLong(start + 20, modelContainer.getBoolValue("") ? 1 : 0);
        statement.bindLong(start + 21, modelContainer.getBoolValue("") ? 1 : 0);
        statement.bindLong(start + 22, modelContainer.getIntValue(""));
    }

    /**
     * Binds from slot 1 by passing start 0. With 22 columns, the statement must have exactly 22
     * placeholders in column order.
     */
    @Override
    public final void bindToStatement(DatabaseStatement statement, ModelContainer<OuterServiceModel, ?> modelContainer) {
        bindToInsertStatement(statement, modelContainer, 0);
    }

    /**
     * Runs SELECT COUNT(*) filtered by the id and ecode condition and reports whether at least one
     * row matched. With no match the count is 0 and the result is false.
     */
    @Override
    public final boolean exists(ModelContainer<OuterServiceModel, ?> modelContainer, DatabaseWrapper wrapper) {
        return new Select(Method.count())
                .from(OuterServiceModel.class)
                .where(getPrimaryConditionClause(modelContainer))
                .count(wrapper) > 0;
    }

    /**
     * Builds the primary-key condition as id = value AND ecode = value, so a row is identified
     * only by the two columns together. Two rows may share an id if their ecode differs.
     */
    @Override
    public final ConditionGroup getPrimaryConditionClause(ModelContainer<OuterServiceModel, ?> modelContainer) {
        final ConditionGroup clause = ConditionGroup.clause();
        clause.and(OuterServiceModel_Table.id.eq(modelContainer.getStringValue("")));
        clause.and(OuterServiceModel_Table.ecode.eq(modelContainer.getStringValue("")));
        return clause;
    }

    /**
     * Creates a fresh OuterServiceModel and copies all 22 values out of the container, looking
     * each one up by its column name. The container should be filled first, for example by
     * loadFromCursor. Any column missing from the container gets whatever getStringValue,
     * getIntValue or getBoolValue return for an absent key.
     */
    @Override
    public final OuterServiceModel toModel(ModelContainer<OuterServiceModel, ?> modelContainer) {
        final OuterServiceModel model = new OuterServiceModel();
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
        // The boolean columns use setters without the "is" prefix (setTrial, setHidden,
        // setSupportParams, setFavorite), while the container keys keep it.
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

    /**
     * Reads one cursor row into the container, column by column. A column is taken only when the
     * cursor's projection contains it and its value is not SQL NULL. Otherwise putDefault is
     * stored under that key. A query that selects only some columns therefore still yields a value
     * for every key.
     */
    @Override
    public final void loadFromCursor(Cursor cursor, ModelContainer<OuterServiceModel, ?> modelContainer) {
        // getColumnIndex returns -1 when the projection lacks the column, and that case is checked
        // before isNull is called.
        int index_id = cursor.getColumnIndex("id");
        if (index_id != -1 && !cursor.isNull(index_id)) {
            modelContainer.put("id", cursor.getString(index_id));
        } else {
            modelContainer.putDefault("id");
        }
        int index_ecode = cursor.getColumnIndex("ecode");
        if (index_ecode != -1 && !cursor.isNull(index_ecode)) {
            modelContainer.put("ecode", cursor.getString(index_ecode));
        } else {
            modelContainer.putDefault("ecode");
        }
        int index_code = cursor.getColumnIndex("code");
        if (index_code != -1 && !cursor.isNull(index_code)) {
            modelContainer.put("code", cursor.getString(index_code));
        } else {
            modelContainer.putDefault("code");
        }
        int index_name = cursor.getColumnIndex("name");
        if (index_name != -1 && !cursor.isNull(index_name)) {
            modelContainer.put("name", cursor.getString(index_name));
        } else {
            modelContainer.putDefault("name");
        }
        int index_orderNo = cursor.getColumnIndex("orderNo");
        if (index_orderNo != -1 && !cursor.isNull(index_orderNo)) {
            modelContainer.put("orderNo", cursor.getInt(index_orderNo));
        } else {
            modelContainer.putDefault("orderNo");
        }
        int index_type = cursor.getColumnIndex("type");
        if (index_type != -1 && !cursor.isNull(index_type)) {
            modelContainer.put("type", cursor.getInt(index_type));
        } else {
            modelContainer.putDefault("type");
        }
        int index_recommend = cursor.getColumnIndex("recommend");
        if (index_recommend != -1 && !cursor.isNull(index_recommend)) {
            modelContainer.put("recommend", cursor.getInt(index_recommend));
        } else {
            modelContainer.putDefault("recommend");
        }
        int index_icon = cursor.getColumnIndex("icon");
        if (index_icon != -1 && !cursor.isNull(index_icon)) {
            modelContainer.put("icon", cursor.getString(index_icon));
        } else {
            modelContainer.putDefault("icon");
        }
        int index_description = cursor.getColumnIndex("description");
        if (index_description != -1 && !cursor.isNull(index_description)) {
            modelContainer.put("description", cursor.getString(index_description));
        } else {
            modelContainer.putDefault("description");
        }
        int index_status = cursor.getColumnIndex("status");
        if (index_status != -1 && !cursor.isNull(index_status)) {
            modelContainer.put("status", cursor.getInt(index_status));
        } else {
            modelContainer.putDefault("status");
        }
        int index_actionParams = cursor.getColumnIndex("actionParams");
        if (index_actionParams != -1 && !cursor.isNull(index_actionParams)) {
            modelContainer.put("actionParams", cursor.getString(index_actionParams));
        } else {
            modelContainer.putDefault("actionParams");
        }
        int index_terminalType = cursor.getColumnIndex("terminalType");
        if (index_terminalType != -1 && !cursor.isNull(index_terminalType)) {
            modelContainer.put("terminalType", cursor.getInt(index_terminalType));
        } else {
            modelContainer.putDefault("terminalType");
        }
        int index_isTrial = cursor.getColumnIndex("isTrial");
        // Boolean columns are read with getInt and stored in the container as the raw integer, for
        // example 1 for true. They are not converted to a Java boolean at this point.
        if (index_isTrial != -1 && !cursor.isNull(index_isTrial)) {
            modelContainer.put("isTrial", cursor.getInt(index_isTrial));
        } else {
            modelContainer.putDefault("isTrial");
        }
        int index_authType = cursor.getColumnIndex("authType");
        if (index_authType != -1 && !cursor.isNull(index_authType)) {
            modelContainer.put("authType", cursor.getInt(index_authType));
        } else {
            modelContainer.putDefault("authType");
        }
        int index_openMode = cursor.getColumnIndex("openMode");
        if (index_openMode != -1 && !cursor.isNull(index_openMode)) {
            modelContainer.put("openMode", cursor.getInt(index_openMode));
        } else {
            modelContainer.putDefault("openMode");
        }
        int index_category = cursor.getColumnIndex("category");
        if (index_category != -1 && !cursor.isNull(index_category)) {
            modelContainer.put("category", cursor.getString(index_category));
        } else {
            modelContainer.putDefault("category");
        }
        int index_isHidden = cursor.getColumnIndex("isHidden");
        if (index_isHidden != -1 && !cursor.isNull(index_isHidden)) {
            modelContainer.put("isHidden", cursor.getInt(index_isHidden));
        } else {
            modelContainer.putDefault("isHidden");
        }
        int index_categoryName = cursor.getColumnIndex("categoryName");
        if (index_categoryName != -1 && !cursor.isNull(index_categoryName)) {
            modelContainer.put("categoryName", cursor.getString(index_categoryName));
        } else {
            modelContainer.putDefault("categoryName");
        }
        int index_appId = cursor.getColumnIndex("appId");
        if (index_appId != -1 && !cursor.isNull(index_appId)) {
            modelContainer.put("appId", cursor.getString(index_appId));
        } else {
            modelContainer.putDefault("appId");
        }
        int index_isSupportParams = cursor.getColumnIndex("isSupportParams");
        if (index_isSupportParams != -1 && !cursor.isNull(index_isSupportParams)) {
            modelContainer.put("isSupportParams", cursor.getInt(index_isSupportParams));
        } else {
            modelContainer.putDefault("isSupportParams");
        }
        int index_isFavorite = cursor.getColumnIndex("isFavorite");
        if (index_isFavorite != -1 && !cursor.isNull(index_isFavorite)) {
            modelContainer.put("isFavorite", cursor.getInt(index_isFavorite));
        } else {
            modelContainer.putDefault("isFavorite");
        }
        int index_transferLevel = cursor.getColumnIndex("transferLevel");
        if (index_transferLevel != -1 && !cursor.isNull(index_transferLevel)) {
            modelContainer.put("transferLevel", cursor.getInt(index_transferLevel));
        } else {
            modelContainer.putDefault("transferLevel");
        }
    }

    /**
     * Builds a container holding only the two key values, id and ecode, taken from the model. That
     * is enough to point at this row from another table's foreign key without copying the rest of
     * its fields.
     */
    @Override
    public final ForeignKeyContainer<OuterServiceModel> toForeignKeyContainer(OuterServiceModel model) {
        final ForeignKeyContainer<OuterServiceModel> foreignKeyContainer = new ForeignKeyContainer<>(OuterServiceModel.class);
        foreignKeyContainer.put(OuterServiceModel_Table.id, model.getId());
        foreignKeyContainer.put(OuterServiceModel_Table.ecode, model.getEcode());
        return foreignKeyContainer;
    }
}
