/*
 * Does the adapter's job for DGroupSilentModel when the values sit in a ModelContainer, a map
 * keyed by column name, instead of in the model's fields. The constructor registers each column's
 * name and Java type in columnMap and takes the Date converter from the holder. The bind methods
 * then read the container by those same keys and write to ContentValues or to statement
 * placeholders in the order groupId, silentStatus, lastUpdatedDate. loadFromCursor fills a
 * container from a row, toModel copies a container into a new model, and exists and
 * getPrimaryConditionClause find the row by groupId.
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
 * Moves DGroupSilentModel values between a key/value ModelContainer and the `GroupSilentModel` table. The string
 * keys used below must match the column names registered in the constructor.
 */
public class DGroupSilentModel_Container extends ModelContainerAdapter<DGroupSilentModel> {
    private final DateConverter dateConverter;

    public DGroupSilentModel_Container(DatabaseHolder holder) {
        columnMap.put("groupId", String.class);
        // Integer.TYPE registers silentStatus as the primitive int, matching the model field and
        // the getIntValue reads below.
        columnMap.put("silentStatus", Integer.TYPE);
        columnMap.put("lastUpdatedDate", Date.class);
        // This is the same cast as in the adapter: if the converter for Date is not a
        // DateConverter, ClassCastException is thrown when the container adapter is built.
        dateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
    }

    public final Class<DGroupSilentModel> getModelClass() {
        return DGroupSilentModel.class;
    }

    public final String getTableName() {
        return "`GroupSilentModel`";
    }

    public final void bindToInsertValues(ContentValues values, ModelContainer<DGroupSilentModel, ?> modelContainer) {
        String v_groupId = modelContainer.getStringValue("groupId");
        if (v_groupId != null) {
            values.put(DGroupSilentModel_Table.groupId.getCursorKey(), v_groupId);
        } else {
            values.putNull(DGroupSilentModel_Table.groupId.getCursorKey());
        }
        values.put(DGroupSilentModel_Table.silentStatus.getCursorKey(), modelContainer.getIntValue("silentStatus"));
        // The cast to Date throws ClassCastException if the container holds another type under
        // this key; whether the converter returns a Long or null decides between writing a value
        // and writing SQL NULL.
        Long v_lastUpdatedDate = dateConverter.getDBValue((Date) modelContainer.getValue("lastUpdatedDate"));
        if (v_lastUpdatedDate != null) {
            values.put(DGroupSilentModel_Table.lastUpdatedDate.getCursorKey(), v_lastUpdatedDate);
        } else {
            values.putNull(DGroupSilentModel_Table.lastUpdatedDate.getCursorKey());
        }
    }

    public final void bindToContentValues(ContentValues values, ModelContainer<DGroupSilentModel, ?> modelContainer) {
        // Updates write the same three columns as inserts.
        bindToInsertValues(values, modelContainer);
    }

    public final void bindToInsertStatement(DatabaseStatement statement, ModelContainer<DGroupSilentModel, ?> modelContainer, int start) {
        // With start 0, groupId, silentStatus and lastUpdatedDate fill placeholders 1, 2 and 3,
        // the column order of the insert queries in the adapter.
        String v_groupId = modelContainer.getStringValue("groupId");
        if (v_groupId != null) {
            statement.bindString(start + 1, v_groupId);
        } else {
            statement.bindNull(start + 1);
        }
        statement.bindLong(start + 2, modelContainer.getIntValue("silentStatus"));
        Long v_lastUpdatedDate = dateConverter.getDBValue((Date) modelContainer.getValue("lastUpdatedDate"));
        if (v_lastUpdatedDate != null) {
            statement.bindLong(start + 3, v_lastUpdatedDate);
        } else {
            statement.bindNull(start + 3);
        }
    }

    public final void bindToStatement(DatabaseStatement statement, ModelContainer<DGroupSilentModel, ?> modelContainer) {
        // Offset 0, so the placeholders start at 1.
        bindToInsertStatement(statement, modelContainer, 0);
    }

    public final boolean exists(ModelContainer<DGroupSilentModel, ?> modelContainer, DatabaseWrapper wrapper) {
        return new Select(Method.count()).from(DGroupSilentModel.class).where(getPrimaryConditionClause(modelContainer)).count(wrapper) > 0;
    }

    public final ConditionGroup getPrimaryConditionClause(ModelContainer<DGroupSilentModel, ?> modelContainer) {
        ConditionGroup clause = ConditionGroup.clause();
        // Only groupId is matched, as it is the table's whole key.
        clause.and(DGroupSilentModel_Table.groupId.eq(modelContainer.getStringValue("groupId")));
        return clause;
    }

    public final DGroupSilentModel toModel(ModelContainer<DGroupSilentModel, ?> modelContainer) {
        // A new model is built on each call, with fields set from the container's current values,
        // so later puts into the container do not reach it.
        DGroupSilentModel model = new DGroupSilentModel();
        model.groupId = modelContainer.getStringValue("groupId");
        model.silentStatus = modelContainer.getIntValue("silentStatus");
        model.lastUpdatedDate = (Date) modelContainer.getValue("lastUpdatedDate");
        return model;
    }

    public final void loadFromCursor(Cursor cursor, ModelContainer<DGroupSilentModel, ?> modelContainer) {
        int index = cursor.getColumnIndex("groupId");
        if (index == -1 || cursor.isNull(index)) {
            // A missing column and SQL NULL both go through putDefault instead of put, so the
            // container chooses the default rather than receiving a null entry.
            modelContainer.putDefault("groupId");
        } else {
            modelContainer.put("groupId", cursor.getString(index));
        }
        index = cursor.getColumnIndex("silentStatus");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("silentStatus");
        } else {
            // The int is boxed because the container stores objects; a 1 read from the row is put
            // as Integer 1.
            modelContainer.put("silentStatus", Integer.valueOf(cursor.getInt(index)));
        }
        index = cursor.getColumnIndex("lastUpdatedDate");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("lastUpdatedDate");
        } else {
            // The stored long becomes a Date through the same converter used when binding.
            modelContainer.put("lastUpdatedDate", dateConverter.getModelValue(cursor.getLong(index)));
        }
    }

    /**
     * Only the key columns are carried, which is enough to identify the referenced row.
     */
    public final ForeignKeyContainer<DGroupSilentModel> toForeignKeyContainer(DGroupSilentModel model) {
        ForeignKeyContainer<DGroupSilentModel> foreignKeyContainer = new ForeignKeyContainer<>(DGroupSilentModel.class);
        foreignKeyContainer.put(DGroupSilentModel_Table.groupId, model.groupId);
        return foreignKeyContainer;
    }
}
