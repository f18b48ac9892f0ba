/*
 * Does for a ModelContainer what the adapter does for a model object: values are read from and
 * written to a key/value container by column name instead of through fields. The constructor
 * registers each column's Java type in columnMap and fetches the Date converter. The bind methods
 * pull typed values out by key and write them in the same nineteen-column order as the adapter's
 * insert queries, loadFromCursor fills the container from a row, and toModel copies a filled
 * container into a new DOrganizationModel. A row is identified by orgId alone, and
 * toForeignKeyContainer carries just that key.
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
 * Moves DOrganizationModel values between a key/value ModelContainer and the `Organization` table. The string
 * keys used below must match the column names registered in the constructor.
 */
public class DOrganizationModel_Container extends ModelContainerAdapter<DOrganizationModel> {
    /**
     * Turns the container's Date into the Long stored in lastUpdatedDate and back; if the holder's
     * converter for Date is of another type, the cast throws at construction.
     */
    private final DateConverter dateConverter;

    public DOrganizationModel_Container(DatabaseHolder holder) {
        // Each key is mapped to the Java type its column holds; the container's typed getters and
        // putDefault work by these keys.
        columnMap.put("orgId", String.class);
        columnMap.put("parentId", String.class);
        columnMap.put("name", String.class);
        columnMap.put("fullName", String.class);
        columnMap.put("code", String.class);
        columnMap.put("fullcode", String.class);
        columnMap.put("orgNum", String.class);
        columnMap.put("keyword", String.class);
        columnMap.put("email", String.class);
        columnMap.put("telephone", String.class);
        columnMap.put("notes", String.class);
        columnMap.put("eCode", String.class);
        // Integer.TYPE and Boolean.TYPE are the primitive int and boolean classes, so these
        // columns are registered as primitives rather than wrappers.
        columnMap.put("orderNo", Integer.TYPE);
        columnMap.put("bulletinCount", Integer.TYPE);
        columnMap.put("userCount", Integer.TYPE);
        columnMap.put("childOrgCount", Integer.TYPE);
        columnMap.put("childUserCount", Integer.TYPE);
        columnMap.put("isEnableChat", Boolean.TYPE);
        // Date is registered as an object type, so unlike the primitive entries it can be null.
        columnMap.put("lastUpdatedDate", Date.class);
        dateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
    }

    public final Class<DOrganizationModel> getModelClass() {
        return DOrganizationModel.class;
    }

    public final String getTableName() {
        return "`Organization`";
    }

    public final void bindToInsertValues(ContentValues values, ModelContainer<DOrganizationModel, ?> modelContainer) {
        // Keys read here must match those put into columnMap; the values are written under the
        // cursor keys from the table class.
        String v_orgId = modelContainer.getStringValue("orgId");
        // As in the adapter, a null value is put as an explicit NULL, so every column key appears
        // in the values.
        if (v_orgId != null) {
            values.put(DOrganizationModel_Table.orgId.getCursorKey(), v_orgId);
        } else {
            values.putNull(DOrganizationModel_Table.orgId.getCursorKey());
        }
        String v_parentId = modelContainer.getStringValue("parentId");
        if (v_parentId != null) {
            values.put(DOrganizationModel_Table.parentId.getCursorKey(), v_parentId);
        } else {
            values.putNull(DOrganizationModel_Table.parentId.getCursorKey());
        }
        String v_name = modelContainer.getStringValue("name");
        if (v_name != null) {
            values.put(DOrganizationModel_Table.name.getCursorKey(), v_name);
        } else {
            values.putNull(DOrganizationModel_Table.name.getCursorKey());
        }
        String v_fullName = modelContainer.getStringValue("fullName");
        if (v_fullName != null) {
            values.put(DOrganizationModel_Table.fullName.getCursorKey(), v_fullName);
        } else {
            values.putNull(DOrganizationModel_Table.fullName.getCursorKey());
        }
        String v_code = modelContainer.getStringValue("code");
        if (v_code != null) {
            values.put(DOrganizationModel_Table.code.getCursorKey(), v_code);
        } else {
            values.putNull(DOrganizationModel_Table.code.getCursorKey());
        }
        String v_fullcode = modelContainer.getStringValue("fullcode");
        if (v_fullcode != null) {
            values.put(DOrganizationModel_Table.fullcode.getCursorKey(), v_fullcode);
        } else {
            values.putNull(DOrganizationModel_Table.fullcode.getCursorKey());
        }
        String v_orgNum = modelContainer.getStringValue("orgNum");
        if (v_orgNum != null) {
            values.put(DOrganizationModel_Table.orgNum.getCursorKey(), v_orgNum);
        } else {
            values.putNull(DOrganizationModel_Table.orgNum.getCursorKey());
        }
        String v_keyword = modelContainer.getStringValue("keyword");
        if (v_keyword != null) {
            values.put(DOrganizationModel_Table.keyword.getCursorKey(), v_keyword);
        } else {
            values.putNull(DOrganizationModel_Table.keyword.getCursorKey());
        }
        String v_email = modelContainer.getStringValue("email");
        if (v_email != null) {
            values.put(DOrganizationModel_Table.email.getCursorKey(), v_email);
        } else {
            values.putNull(DOrganizationModel_Table.email.getCursorKey());
        }
        String v_telephone = modelContainer.getStringValue("telephone");
        if (v_telephone != null) {
            values.put(DOrganizationModel_Table.telephone.getCursorKey(), v_telephone);
        } else {
            values.putNull(DOrganizationModel_Table.telephone.getCursorKey());
        }
        String v_notes = modelContainer.getStringValue("notes");
        if (v_notes != null) {
            values.put(DOrganizationModel_Table.notes.getCursorKey(), v_notes);
        } else {
            values.putNull(DOrganizationModel_Table.notes.getCursorKey());
        }
        String v_eCode = modelContainer.getStringValue("eCode");
        if (v_eCode != null) {
            values.put(DOrganizationModel_Table.eCode.getCursorKey(), v_eCode);
        } else {
            values.putNull(DOrganizationModel_Table.eCode.getCursorKey());
        }
        // getIntValue returns a primitive int, so these columns always get a number, never NULL.
        values.put(DOrganizationModel_Table.orderNo.getCursorKey(), modelContainer.getIntValue("orderNo"));
        values.put(DOrganizationModel_Table.bulletinCount.getCursorKey(), modelContainer.getIntValue("bulletinCount"));
        values.put(DOrganizationModel_Table.userCount.getCursorKey(), modelContainer.getIntValue("userCount"));
        values.put(DOrganizationModel_Table.childOrgCount.getCursorKey(), modelContainer.getIntValue("childOrgCount"));
        values.put(DOrganizationModel_Table.childUserCount.getCursorKey(), modelContainer.getIntValue("childUserCount"));
        // getBoolValue gives a primitive boolean, stored as 1 or 0 because SQLite has no boolean
        // type.
        values.put(DOrganizationModel_Table.isEnableChat.getCursorKey(), modelContainer.getBoolValue("isEnableChat") ? 1 : 0);
        // getValue returns an untyped object, so it is cast to Date; a value of another type
        // stored under this key throws ClassCastException here.
        Long v_lastUpdatedDate = dateConverter.getDBValue((Date) modelContainer.getValue("lastUpdatedDate"));
        if (v_lastUpdatedDate != null) {
            values.put(DOrganizationModel_Table.lastUpdatedDate.getCursorKey(), v_lastUpdatedDate);
        } else {
            values.putNull(DOrganizationModel_Table.lastUpdatedDate.getCursorKey());
        }
    }

    public final void bindToContentValues(ContentValues values, ModelContainer<DOrganizationModel, ?> modelContainer) {
        // Updates use the same mapping as inserts, orgId included.
        bindToInsertValues(values, modelContainer);
    }

    /**
     * Binds placeholders start+1 through start+19 in the column order of the adapter's insert
     * queries, reading each value by key as bindToInsertValues does.
     */
    public final void bindToInsertStatement(DatabaseStatement statement, ModelContainer<DOrganizationModel, ?> modelContainer, int start) {
        String v_orgId = modelContainer.getStringValue("orgId");
        if (v_orgId != null) {
            statement.bindString(start + 1, v_orgId);
        } else {
            statement.bindNull(start + 1);
        }
        String v_parentId = modelContainer.getStringValue("parentId");
        if (v_parentId != null) {
            statement.bindString(start + 2, v_parentId);
        } else {
            statement.bindNull(start + 2);
        }
        String v_name = modelContainer.getStringValue("name");
        if (v_name != null) {
            statement.bindString(start + 3, v_name);
        } else {
            statement.bindNull(start + 3);
        }
        String v_fullName = modelContainer.getStringValue("fullName");
        if (v_fullName != null) {
            statement.bindString(start + 4, v_fullName);
        } else {
            statement.bindNull(start + 4);
        }
        String v_code = modelContainer.getStringValue("code");
        if (v_code != null) {
            statement.bindString(start + 5, v_code);
        } else {
            statement.bindNull(start + 5);
        }
        String v_fullcode = modelContainer.getStringValue("fullcode");
        if (v_fullcode != null) {
            statement.bindString(start + 6, v_fullcode);
        } else {
            statement.bindNull(start + 6);
        }
        String v_orgNum = modelContainer.getStringValue("orgNum");
        if (v_orgNum != null) {
            statement.bindString(start + 7, v_orgNum);
        } else {
            statement.bindNull(start + 7);
        }
        String v_keyword = modelContainer.getStringValue("keyword");
        if (v_keyword != null) {
            statement.bindString(start + 8, v_keyword);
        } else {
            statement.bindNull(start + 8);
        }
        String v_email = modelContainer.getStringValue("email");
        if (v_email != null) {
            statement.bindString(start + 9, v_email);
        } else {
            statement.bindNull(start + 9);
        }
        String v_telephone = modelContainer.getStringValue("telephone");
        if (v_telephone != null) {
            statement.bindString(start + 10, v_telephone);
        } else {
            statement.bindNull(start + 10);
        }
        String v_notes = modelContainer.getStringValue("notes");
        if (v_notes != null) {
            statement.bindString(start + 11, v_notes);
        } else {
            statement.bindNull(start + 11);
        }
        String v_eCode = modelContainer.getStringValue("eCode");
        if (v_eCode != null) {
            statement.bindString(start + 12, v_eCode);
        } else {
            statement.bindNull(start + 12);
        }
        // The ints widen to long without loss; the flag follows at start+18 as 1 or 0.
        statement.bindLong(start + 13, modelContainer.getIntValue("orderNo"));
        statement.bindLong(start + 14, modelContainer.getIntValue("bulletinCount"));
        statement.bindLong(start + 15, modelContainer.getIntValue("userCount"));
        statement.bindLong(start + 16, modelContainer.getIntValue("childOrgCount"));
        statement.bindLong(start + 17, modelContainer.getIntValue("childUserCount"));
        statement.bindLong(start + 18, modelContainer.getBoolValue("isEnableChat") ? 1 : 0);
        // Same Date cast and conversion as in bindToInsertValues, so both paths store the same
        // Long for a given Date.
        Long v_lastUpdatedDate = dateConverter.getDBValue((Date) modelContainer.getValue("lastUpdatedDate"));
        if (v_lastUpdatedDate != null) {
            // Unboxes the Long, which is reached only when it is non-null.
            statement.bindLong(start + 19, v_lastUpdatedDate);
        } else {
            statement.bindNull(start + 19);
        }
    }

    public final void bindToStatement(DatabaseStatement statement, ModelContainer<DOrganizationModel, ?> modelContainer) {
        // Start 0 gives placeholders 1 to 19, the positions of the insert queries' question marks.
        bindToInsertStatement(statement, modelContainer, 0);
    }

    public final boolean exists(ModelContainer<DOrganizationModel, ?> modelContainer, DatabaseWrapper wrapper) {
        // Counts rows matching the container's orgId on the given wrapper; a positive count means
        // the row exists.
        return new Select(Method.count()).from(DOrganizationModel.class).where(getPrimaryConditionClause(modelContainer)).count(wrapper) > 0;
    }

    public final ConditionGroup getPrimaryConditionClause(ModelContainer<DOrganizationModel, ?> modelContainer) {
        // Only orgId is compared, read from the container by key rather than from a model field.
        ConditionGroup clause = ConditionGroup.clause();
        clause.and(DOrganizationModel_Table.orgId.eq(modelContainer.getStringValue("orgId")));
        return clause;
    }

    public final DOrganizationModel toModel(ModelContainer<DOrganizationModel, ?> modelContainer) {
        // A fresh model is built on each call, so the result does not share state with earlier
        // results.
        DOrganizationModel model = new DOrganizationModel();
        // Fields are assigned directly, which works because they are protected and this class is
        // in the same package.
        model.orgId = modelContainer.getStringValue("orgId");
        model.parentId = modelContainer.getStringValue("parentId");
        model.name = modelContainer.getStringValue("name");
        model.fullName = modelContainer.getStringValue("fullName");
        model.code = modelContainer.getStringValue("code");
        model.fullcode = modelContainer.getStringValue("fullcode");
        model.orgNum = modelContainer.getStringValue("orgNum");
        model.keyword = modelContainer.getStringValue("keyword");
        model.email = modelContainer.getStringValue("email");
        model.telephone = modelContainer.getStringValue("telephone");
        model.notes = modelContainer.getStringValue("notes");
        model.eCode = modelContainer.getStringValue("eCode");
        // The int and boolean fields take whatever getIntValue and getBoolValue return for each
        // key.
        model.orderNo = modelContainer.getIntValue("orderNo");
        model.bulletinCount = modelContainer.getIntValue("bulletinCount");
        model.userCount = modelContainer.getIntValue("userCount");
        model.childOrgCount = modelContainer.getIntValue("childOrgCount");
        model.childUserCount = modelContainer.getIntValue("childUserCount");
        model.isEnableChat = modelContainer.getBoolValue("isEnableChat");
        // The cast requires the stored value to be a Date or null; anything else throws
        // ClassCastException.
        model.lastUpdatedDate = (Date) modelContainer.getValue("lastUpdatedDate");
        return model;
    }

    public final void loadFromCursor(Cursor cursor, ModelContainer<DOrganizationModel, ?> modelContainer) {
        // One index variable is reused for every column, and each lookup overwrites it before use.
        int index = cursor.getColumnIndex("orgId");
        // An absent column (-1) or an SQL NULL both fall back to putDefault for the key instead of
        // leaving it untouched; the -1 test comes first, so isNull never sees -1.
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("orgId");
        } else {
            modelContainer.put("orgId", cursor.getString(index));
        }
        index = cursor.getColumnIndex("parentId");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("parentId");
        } else {
            modelContainer.put("parentId", cursor.getString(index));
        }
        index = cursor.getColumnIndex("name");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("name");
        } else {
            modelContainer.put("name", cursor.getString(index));
        }
        index = cursor.getColumnIndex("fullName");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("fullName");
        } else {
            modelContainer.put("fullName", cursor.getString(index));
        }
        index = cursor.getColumnIndex("code");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("code");
        } else {
            modelContainer.put("code", cursor.getString(index));
        }
        index = cursor.getColumnIndex("fullcode");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("fullcode");
        } else {
            modelContainer.put("fullcode", cursor.getString(index));
        }
        index = cursor.getColumnIndex("orgNum");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("orgNum");
        } else {
            modelContainer.put("orgNum", cursor.getString(index));
        }
        index = cursor.getColumnIndex("keyword");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("keyword");
        } else {
            modelContainer.put("keyword", cursor.getString(index));
        }
        index = cursor.getColumnIndex("email");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("email");
        } else {
            modelContainer.put("email", cursor.getString(index));
        }
        index = cursor.getColumnIndex("telephone");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("telephone");
        } else {
            modelContainer.put("telephone", cursor.getString(index));
        }
        index = cursor.getColumnIndex("notes");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("notes");
        } else {
            modelContainer.put("notes", cursor.getString(index));
        }
        index = cursor.getColumnIndex("eCode");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("eCode");
        } else {
            modelContainer.put("eCode", cursor.getString(index));
        }
        index = cursor.getColumnIndex("orderNo");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("orderNo");
        } else {
            // Boxed to Integer because the container holds objects.
            modelContainer.put("orderNo", Integer.valueOf(cursor.getInt(index)));
        }
        index = cursor.getColumnIndex("bulletinCount");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("bulletinCount");
        } else {
            modelContainer.put("bulletinCount", Integer.valueOf(cursor.getInt(index)));
        }
        index = cursor.getColumnIndex("userCount");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("userCount");
        } else {
            modelContainer.put("userCount", Integer.valueOf(cursor.getInt(index)));
        }
        index = cursor.getColumnIndex("childOrgCount");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("childOrgCount");
        } else {
            modelContainer.put("childOrgCount", Integer.valueOf(cursor.getInt(index)));
        }
        index = cursor.getColumnIndex("childUserCount");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("childUserCount");
        } else {
            modelContainer.put("childUserCount", Integer.valueOf(cursor.getInt(index)));
        }
        index = cursor.getColumnIndex("isEnableChat");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("isEnableChat");
        } else {
            // Only a stored 1 becomes true; a stored 2, for example, becomes false, and the result
            // is boxed to Boolean.
            modelContainer.put("isEnableChat", cursor.getInt(index) == 1);
        }
        index = cursor.getColumnIndex("lastUpdatedDate");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("lastUpdatedDate");
        } else {
            // The Long is converted back to a Date before it is stored, matching the Date type
            // registered for this key.
            modelContainer.put("lastUpdatedDate", dateConverter.getModelValue(cursor.getLong(index)));
        }
    }

    /**
     * Only the key columns are carried, which is enough to identify the referenced row.
     */
    public final ForeignKeyContainer<DOrganizationModel> toForeignKeyContainer(DOrganizationModel model) {
        // The container is typed to the model class, so the key put into it belongs to the
        // Organization table.
        ForeignKeyContainer<DOrganizationModel> foreignKeyContainer = new ForeignKeyContainer<>(DOrganizationModel.class);
        // Keyed by the table's orgId property object rather than a string key, since orgId is the
        // table's only primary key column.
        foreignKeyContainer.put(DOrganizationModel_Table.orgId, model.orgId);
        return foreignKeyContainer;
    }
}
