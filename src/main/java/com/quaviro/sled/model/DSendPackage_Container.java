/*
 * Maps the `SendPackage` table through a key/value ModelContainer instead of DSendPackage fields,
 * with keys registered in columnMap by the constructor. The bind methods read values by key in the
 * order id, packageModel, createTime, and loadFromCursor fills the container from a row. toModel
 * copies container values into a new DSendPackage, and toForeignKeyContainer builds an id-only
 * container from a model. createTime passes through the DateConverter obtained in the constructor,
 * so the container holds a Date while the table holds a Long.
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
 * Moves DSendPackage values between a key/value ModelContainer and the `SendPackage` table. The string
 * keys used below must match the column names registered in the constructor.
 */
public class DSendPackage_Container extends ModelContainerAdapter<DSendPackage> {
    /**
     * Converts createTime between the Date held in the container and the Long stored in the table;
     * it is fetched once from the holder in the constructor.
     */
    private final DateConverter dateConverter;

    public DSendPackage_Container(DatabaseHolder holder) {
        // Registers each key with its Java type; createTime is listed as Date, the type the
        // container holds, not the stored Long.
        columnMap.put("id", String.class);
        columnMap.put("packageModel", String.class);
        columnMap.put("createTime", Date.class);
        dateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
    }

    public final Class<DSendPackage> getModelClass() {
        return DSendPackage.class;
    }

    public final String getTableName() {
        return "`SendPackage`";
    }

    public final void bindToInsertValues(ContentValues values, ModelContainer<DSendPackage, ?> modelContainer) {
        String v_id = modelContainer.getStringValue("id");
        if (v_id != null) {
            values.put(DSendPackage_Table.id.getCursorKey(), v_id);
        } else {
            values.putNull(DSendPackage_Table.id.getCursorKey());
        }
        String v_packageModel = modelContainer.getStringValue("packageModel");
        if (v_packageModel != null) {
            values.put(DSendPackage_Table.packageModel.getCursorKey(), v_packageModel);
        } else {
            values.putNull(DSendPackage_Table.packageModel.getCursorKey());
        }
        // The container value is cast to Date before conversion, so a value of any other type
        // under createTime throws ClassCastException here.
        Long v_createTime = dateConverter.getDBValue((Date) modelContainer.getValue("createTime"));
        if (v_createTime != null) {
            values.put(DSendPackage_Table.createTime.getCursorKey(), v_createTime);
        } else {
            values.putNull(DSendPackage_Table.createTime.getCursorKey());
        }
    }

    public final void bindToContentValues(ContentValues values, ModelContainer<DSendPackage, ?> modelContainer) {
        // Update values equal insert values, so the id key is written too.
        bindToInsertValues(values, modelContainer);
    }

    public final void bindToInsertStatement(DatabaseStatement statement, ModelContainer<DSendPackage, ?> modelContainer, int start) {
        String v_id = modelContainer.getStringValue("id");
        if (v_id != null) {
            statement.bindString(start + 1, v_id);
        } else {
            statement.bindNull(start + 1);
        }
        String v_packageModel = modelContainer.getStringValue("packageModel");
        if (v_packageModel != null) {
            statement.bindString(start + 2, v_packageModel);
        } else {
            statement.bindNull(start + 2);
        }
        Long v_createTime = dateConverter.getDBValue((Date) modelContainer.getValue("createTime"));
        if (v_createTime != null) {
            statement.bindLong(start + 3, v_createTime);
        } else {
            statement.bindNull(start + 3);
        }
    }

    public final void bindToStatement(DatabaseStatement statement, ModelContainer<DSendPackage, ?> modelContainer) {
        // With start 0, id goes to placeholder 1, packageModel to 2 and createTime to 3, matching
        // the column order of the adapter's INSERT statements.
        bindToInsertStatement(statement, modelContainer, 0);
    }

    public final boolean exists(ModelContainer<DSendPackage, ?> modelContainer, DatabaseWrapper wrapper) {
        // True when a row carries the container's id; since id is the primary key, the count is 0
        // or 1.
        return new Select(Method.count()).from(DSendPackage.class).where(getPrimaryConditionClause(modelContainer)).count(wrapper) > 0;
    }

    public final ConditionGroup getPrimaryConditionClause(ModelContainer<DSendPackage, ?> modelContainer) {
        ConditionGroup clause = ConditionGroup.clause();
        // The id is read from the container, so it must have been put or loaded before exists or
        // this clause is used.
        clause.and(DSendPackage_Table.id.eq(modelContainer.getStringValue("id")));
        return clause;
    }

    public final DSendPackage toModel(ModelContainer<DSendPackage, ?> modelContainer) {
        DSendPackage model = new DSendPackage();
        model.id = modelContainer.getStringValue("id");
        model.packageModel = modelContainer.getStringValue("packageModel");
        // createTime is copied with only a cast and no conversion, because loadFromCursor already
        // stored it as a Date.
        model.createTime = (Date) modelContainer.getValue("createTime");
        return model;
    }

    public final void loadFromCursor(Cursor cursor, ModelContainer<DSendPackage, ?> modelContainer) {
        int index = cursor.getColumnIndex("id");
        // If the cursor lacks the column (index -1) or the cell is NULL, putDefault is used for
        // that key instead of reading the cell; the same rule applies to each of the three
        // columns.
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("id");
        } else {
            modelContainer.put("id", cursor.getString(index));
        }
        index = cursor.getColumnIndex("packageModel");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("packageModel");
        } else {
            modelContainer.put("packageModel", cursor.getString(index));
        }
        index = cursor.getColumnIndex("createTime");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("createTime");
        } else {
            // The stored Long becomes a Date here, which is why toModel needs only a cast.
            modelContainer.put("createTime", dateConverter.getModelValue(cursor.getLong(index)));
        }
    }

    /**
     * Only the key columns are carried, which is enough to identify the referenced row.
     */
    public final ForeignKeyContainer<DSendPackage> toForeignKeyContainer(DSendPackage model) {
        ForeignKeyContainer<DSendPackage> foreignKeyContainer = new ForeignKeyContainer<>(DSendPackage.class);
        // The value is keyed by the id column handle rather than a plain string, so the container
        // names the column the same way queries do.
        foreignKeyContainer.put(DSendPackage_Table.id, model.id);
        return foreignKeyContainer;
    }
}
