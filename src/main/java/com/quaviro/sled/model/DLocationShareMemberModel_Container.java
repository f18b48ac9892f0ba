/*
 * Does the same row mapping as DLocationShareMemberModel_Adapter, but reads and writes a
 * ModelContainer keyed by column name instead of the model's fields. The constructor registers
 * each key with its Java type in columnMap and fetches the holder's Date converter. The bind
 * methods pull values out by key in the insert query order, and loadFromCursor puts them back by
 * key. toModel builds a fresh model from a container, and toForeignKeyContainer reduces a model to
 * its two key columns.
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
 * Moves DLocationShareMemberModel values between a key/value ModelContainer and the `LocationShareMember` table. The string
 * keys used below must match the column names registered in the constructor.
 */
public class DLocationShareMemberModel_Container extends ModelContainerAdapter<DLocationShareMemberModel> {
    /**
     * Used by both the binders and loadFromCursor, so a Date is stored and read back in the same
     * Long form.
     */
    private final DateConverter dateConverter;

    public DLocationShareMemberModel_Container(DatabaseHolder holder) {
        // Each key is registered with the Java type of its model field, and the coordinates use
        // the primitive double type.
        columnMap.put("sessionId", String.class);
        columnMap.put("userId", String.class);
        columnMap.put("userName", String.class);
        columnMap.put("latitude", Double.TYPE);
        columnMap.put("longitude", Double.TYPE);
        columnMap.put("lastUpdatedDate", Date.class);
        // The cast throws ClassCastException if the holder's converter for Date is of another
        // class.
        dateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
    }

    public final Class<DLocationShareMemberModel> getModelClass() {
        return DLocationShareMemberModel.class;
    }

    public final String getTableName() {
        return "`LocationShareMember`";
    }

    public final void bindToInsertValues(ContentValues values, ModelContainer<DLocationShareMemberModel, ?> modelContainer) {
        // Values are read by key from the container, and a null string becomes an explicit SQL
        // NULL.
        String v_sessionId = modelContainer.getStringValue("sessionId");
        if (v_sessionId != null) {
            values.put(DLocationShareMemberModel_Table.sessionId.getCursorKey(), v_sessionId);
        } else {
            values.putNull(DLocationShareMemberModel_Table.sessionId.getCursorKey());
        }
        String v_userId = modelContainer.getStringValue("userId");
        if (v_userId != null) {
            values.put(DLocationShareMemberModel_Table.userId.getCursorKey(), v_userId);
        } else {
            values.putNull(DLocationShareMemberModel_Table.userId.getCursorKey());
        }
        String v_userName = modelContainer.getStringValue("userName");
        if (v_userName != null) {
            values.put(DLocationShareMemberModel_Table.userName.getCursorKey(), v_userName);
        } else {
            values.putNull(DLocationShareMemberModel_Table.userName.getCursorKey());
        }
        // The coordinates come from getDoubleValue and are written unconditionally, unlike the
        // nullable string and date columns.
        values.put(DLocationShareMemberModel_Table.latitude.getCursorKey(), modelContainer.getDoubleValue("latitude"));
        values.put(DLocationShareMemberModel_Table.longitude.getCursorKey(), modelContainer.getDoubleValue("longitude"));
        // The container holds a Date object, which is converted here to the Long the column
        // stores; a value of another type under this key throws ClassCastException at the cast.
        Long v_lastUpdatedDate = dateConverter.getDBValue((Date) modelContainer.getValue("lastUpdatedDate"));
        if (v_lastUpdatedDate != null) {
            values.put(DLocationShareMemberModel_Table.lastUpdatedDate.getCursorKey(), v_lastUpdatedDate);
        } else {
            values.putNull(DLocationShareMemberModel_Table.lastUpdatedDate.getCursorKey());
        }
    }

    public final void bindToContentValues(ContentValues values, ModelContainer<DLocationShareMemberModel, ?> modelContainer) {
        // Update values reuse the insert binding, so both key columns are written as well.
        bindToInsertValues(values, modelContainer);
    }

    public final void bindToInsertStatement(DatabaseStatement statement, ModelContainer<DLocationShareMemberModel, ?> modelContainer, int start) {
        String v_sessionId = modelContainer.getStringValue("sessionId");
        if (v_sessionId != null) {
            // Placeholder start+1 takes sessionId, the first column of the insert queries, and the
            // other columns follow at start+2 to start+6.
            statement.bindString(start + 1, v_sessionId);
        } else {
            statement.bindNull(start + 1);
        }
        String v_userId = modelContainer.getStringValue("userId");
        if (v_userId != null) {
            statement.bindString(start + 2, v_userId);
        } else {
            statement.bindNull(start + 2);
        }
        String v_userName = modelContainer.getStringValue("userName");
        if (v_userName != null) {
            statement.bindString(start + 3, v_userName);
        } else {
            statement.bindNull(start + 3);
        }
        statement.bindDouble(start + 4, modelContainer.getDoubleValue("latitude"));
        statement.bindDouble(start + 5, modelContainer.getDoubleValue("longitude"));
        Long v_lastUpdatedDate = dateConverter.getDBValue((Date) modelContainer.getValue("lastUpdatedDate"));
        if (v_lastUpdatedDate != null) {
            statement.bindLong(start + 6, v_lastUpdatedDate);
        } else {
            statement.bindNull(start + 6);
        }
    }

    public final void bindToStatement(DatabaseStatement statement, ModelContainer<DLocationShareMemberModel, ?> modelContainer) {
        // Offset 0 fills placeholders 1 to 6.
        bindToInsertStatement(statement, modelContainer, 0);
    }

    public final boolean exists(ModelContainer<DLocationShareMemberModel, ?> modelContainer, DatabaseWrapper wrapper) {
        // Counts the rows whose sessionId and userId equal the container's; a count above zero
        // means the member is stored.
        return new Select(Method.count()).from(DLocationShareMemberModel.class).where(getPrimaryConditionClause(modelContainer)).count(wrapper) > 0;
    }

    public final ConditionGroup getPrimaryConditionClause(ModelContainer<DLocationShareMemberModel, ?> modelContainer) {
        ConditionGroup clause = ConditionGroup.clause();
        // The key values are read from the container under the same names that loadFromCursor and
        // the binders use.
        clause.and(DLocationShareMemberModel_Table.sessionId.eq(modelContainer.getStringValue("sessionId")));
        clause.and(DLocationShareMemberModel_Table.userId.eq(modelContainer.getStringValue("userId")));
        return clause;
    }

    public final DLocationShareMemberModel toModel(ModelContainer<DLocationShareMemberModel, ?> modelContainer) {
        // A new model is built on each call and filled field by field from the container.
        DLocationShareMemberModel model = new DLocationShareMemberModel();
        model.sessionId = modelContainer.getStringValue("sessionId");
        model.userId = modelContainer.getStringValue("userId");
        model.userName = modelContainer.getStringValue("userName");
        model.latitude = modelContainer.getDoubleValue("latitude");
        model.longitude = modelContainer.getDoubleValue("longitude");
        // Unlike the binders, this applies no converter, because the container already holds a
        // Date under this key.
        model.lastUpdatedDate = (Date) modelContainer.getValue("lastUpdatedDate");
        return model;
    }

    public final void loadFromCursor(Cursor cursor, ModelContainer<DLocationShareMemberModel, ?> modelContainer) {
        int index = cursor.getColumnIndex("sessionId");
        // A missing column or SQL NULL stores the key's default through putDefault instead of a
        // value.
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("sessionId");
        } else {
            modelContainer.put("sessionId", cursor.getString(index));
        }
        index = cursor.getColumnIndex("userId");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("userId");
        } else {
            modelContainer.put("userId", cursor.getString(index));
        }
        index = cursor.getColumnIndex("userName");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("userName");
        } else {
            modelContainer.put("userName", cursor.getString(index));
        }
        index = cursor.getColumnIndex("latitude");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("latitude");
        } else {
            // The double is boxed so it can be put into the container.
            modelContainer.put("latitude", Double.valueOf(cursor.getDouble(index)));
        }
        index = cursor.getColumnIndex("longitude");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("longitude");
        } else {
            modelContainer.put("longitude", Double.valueOf(cursor.getDouble(index)));
        }
        index = cursor.getColumnIndex("lastUpdatedDate");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("lastUpdatedDate");
        } else {
            // The stored Long is turned back into a Date before it goes into the container, so
            // toModel can cast it directly.
            modelContainer.put("lastUpdatedDate", dateConverter.getModelValue(cursor.getLong(index)));
        }
    }

    /**
     * Only the key columns are carried, which is enough to identify the referenced row.
     */
    public final ForeignKeyContainer<DLocationShareMemberModel> toForeignKeyContainer(DLocationShareMemberModel model) {
        ForeignKeyContainer<DLocationShareMemberModel> foreignKeyContainer = new ForeignKeyContainer<>(DLocationShareMemberModel.class);
        // The container is keyed by the _Table properties for sessionId and userId, the same pair
        // that getPrimaryConditionClause matches on.
        foreignKeyContainer.put(DLocationShareMemberModel_Table.sessionId, model.sessionId);
        foreignKeyContainer.put(DLocationShareMemberModel_Table.userId, model.userId);
        return foreignKeyContainer;
    }
}
