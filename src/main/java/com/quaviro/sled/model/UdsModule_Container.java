/*
 * Moves the same four `uds_modules` columns as UdsModule_Adapter, but through a ModelContainer, a
 * map of values addressed by column-name strings, instead of through a UdsModule. The constructor
 * registers each key with its type. The binding, key clause, conversion and cursor methods then
 * read or write those keys. The statement positions and the key column are the same as in the
 * adapter, so rows written either way can be read back either way. toModel turns a filled
 * container into a UdsModule, and toForeignKeyContainer does the reverse for the key only.
 */
package com.quaviro.sled.model;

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
 * Moves UdsModule values between a key/value ModelContainer and the `uds_modules` table. The string
 * keys used below must match the column names registered in the constructor.
 */
public class UdsModule_Container extends ModelContainerAdapter<UdsModule> {

    /**
     * columnMap tells the container the Java type of each key; the holder argument is not used.
     */
    public UdsModule_Container(DatabaseHolder holder) {
        columnMap.put("moduleId", String.class);
        columnMap.put("name", String.class);
        columnMap.put("version", String.class);
        columnMap.put("config", String.class);
    }

    public final Class<UdsModule> getModelClass() {
        return UdsModule.class;
    }

    public final String getTableName() {
        return "`uds_modules`";
    }

    public final void bindToInsertValues(ContentValues values, ModelContainer<UdsModule, ?> modelContainer) {
        // Values are read by key string, so renaming a column means changing the key in the
        // constructor and in every method below.
        String v_moduleId = modelContainer.getStringValue("moduleId");
        if (v_moduleId != null) {
            values.put(UdsModule_Table.moduleId.getCursorKey(), v_moduleId);
        } else {
            values.putNull(UdsModule_Table.moduleId.getCursorKey());
        }
        String v_name = modelContainer.getStringValue("name");
        if (v_name != null) {
            values.put(UdsModule_Table.name.getCursorKey(), v_name);
        } else {
            values.putNull(UdsModule_Table.name.getCursorKey());
        }
        String v_version = modelContainer.getStringValue("version");
        if (v_version != null) {
            values.put(UdsModule_Table.version.getCursorKey(), v_version);
        } else {
            values.putNull(UdsModule_Table.version.getCursorKey());
        }
        String v_config = modelContainer.getStringValue("config");
        if (v_config != null) {
            values.put(UdsModule_Table.config.getCursorKey(), v_config);
        } else {
            values.putNull(UdsModule_Table.config.getCursorKey());
        }
    }

    public final void bindToContentValues(ContentValues values, ModelContainer<UdsModule, ?> modelContainer) {
        // Updates bind the same four values, moduleId included.
        bindToInsertValues(values, modelContainer);
    }

    public final void bindToInsertStatement(DatabaseStatement statement, ModelContainer<UdsModule, ?> modelContainer, int start) {
        String v_moduleId = modelContainer.getStringValue("moduleId");
        if (v_moduleId != null) {
            // Positions start+1 to start+4 follow the order moduleId, name, version, config used
            // by UdsModule_Adapter, so its insert queries fit these bindings.
            statement.bindString(start + 1, v_moduleId);
        } else {
            statement.bindNull(start + 1);
        }
        String v_name = modelContainer.getStringValue("name");
        if (v_name != null) {
            statement.bindString(start + 2, v_name);
        } else {
            statement.bindNull(start + 2);
        }
        String v_version = modelContainer.getStringValue("version");
        if (v_version != null) {
            statement.bindString(start + 3, v_version);
        } else {
            statement.bindNull(start + 3);
        }
        String v_config = modelContainer.getStringValue("config");
        if (v_config != null) {
            statement.bindString(start + 4, v_config);
        } else {
            statement.bindNull(start + 4);
        }
    }

    public final void bindToStatement(DatabaseStatement statement, ModelContainer<UdsModule, ?> modelContainer) {
        // Start 0 puts the four values at placeholders 1 to 4.
        bindToInsertStatement(statement, modelContainer, 0);
    }

    public final boolean exists(ModelContainer<UdsModule, ?> modelContainer, DatabaseWrapper wrapper) {
        // Counts rows whose moduleId equals the container's moduleId value; true when at least one
        // exists.
        return new Select(Method.count()).from(UdsModule.class).where(getPrimaryConditionClause(modelContainer)).count(wrapper) > 0;
    }

    public final ConditionGroup getPrimaryConditionClause(ModelContainer<UdsModule, ?> modelContainer) {
        ConditionGroup clause = ConditionGroup.clause();
        // The key value is read from the container rather than from a model, so the container must
        // hold moduleId before exists or an update is used.
        clause.and(UdsModule_Table.moduleId.eq(modelContainer.getStringValue("moduleId")));
        return clause;
    }

    /**
     * Builds a new UdsModule on each call by copying the four values as strings; the container
     * itself is not changed.
     */
    public final UdsModule toModel(ModelContainer<UdsModule, ?> modelContainer) {
        UdsModule model = new UdsModule();
        model.moduleId = modelContainer.getStringValue("moduleId");
        model.name = modelContainer.getStringValue("name");
        model.version = modelContainer.getStringValue("version");
        model.config = modelContainer.getStringValue("config");
        return model;
    }

    public final void loadFromCursor(Cursor cursor, ModelContainer<UdsModule, ?> modelContainer) {
        int index = cursor.getColumnIndex("moduleId");
        // A missing column or SQL NULL calls putDefault instead of storing null, so the container
        // decides what value the key gets in that case.
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("moduleId");
        } else {
            modelContainer.put("moduleId", cursor.getString(index));
        }
        index = cursor.getColumnIndex("name");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("name");
        } else {
            modelContainer.put("name", cursor.getString(index));
        }
        index = cursor.getColumnIndex("version");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("version");
        } else {
            modelContainer.put("version", cursor.getString(index));
        }
        index = cursor.getColumnIndex("config");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("config");
        } else {
            modelContainer.put("config", cursor.getString(index));
        }
    }

    /**
     * Only the key columns are carried, which is enough to identify the referenced row.
     */
    public final ForeignKeyContainer<UdsModule> toForeignKeyContainer(UdsModule model) {
        ForeignKeyContainer<UdsModule> foreignKeyContainer = new ForeignKeyContainer<>(UdsModule.class);
        // Only moduleId is copied into the foreign key container; the other three fields are left
        // out.
        foreignKeyContainer.put(UdsModule_Table.moduleId, model.moduleId);
        return foreignKeyContainer;
    }
}
