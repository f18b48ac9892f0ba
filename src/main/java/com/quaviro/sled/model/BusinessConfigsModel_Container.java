/*
 * Lets DBFlow handle BusinessConfigsModel through a ModelContainer whose values are looked up by
 * the string keys code and value rather than through model fields. The constructor registers both
 * keys in columnMap, and binding, existence checks and cursor loading all read or write the
 * container by those keys. toModel copies the two values into a new model, and
 * toForeignKeyContainer goes the other way with only the key. Row identity rests on code alone, as
 * in BusinessConfigsModel_Adapter.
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
 * Moves BusinessConfigsModel values between a key/value ModelContainer and the `BusinessConfigs` table. The string
 * keys used below must match the column names registered in the constructor.
 */
public class BusinessConfigsModel_Container extends ModelContainerAdapter<BusinessConfigsModel> {

    public BusinessConfigsModel_Container(DatabaseHolder holder) {
        // Both columns are registered as String, matching the getStringValue reads used by every
        // bind below.
        columnMap.put("code", String.class);
        columnMap.put("value", String.class);
    }

    public final Class<BusinessConfigsModel> getModelClass() {
        return BusinessConfigsModel.class;
    }

    public final String getTableName() {
        return "`BusinessConfigs`";
    }

    public final void bindToInsertValues(ContentValues values, ModelContainer<BusinessConfigsModel, ?> modelContainer) {
        // A null value from the container is written as NULL, so both column keys are always
        // present in the values.
        String v_code = modelContainer.getStringValue("code");
        if (v_code != null) {
            values.put(BusinessConfigsModel_Table.code.getCursorKey(), v_code);
        } else {
            values.putNull(BusinessConfigsModel_Table.code.getCursorKey());
        }
        String v_value = modelContainer.getStringValue("value");
        if (v_value != null) {
            values.put(BusinessConfigsModel_Table.value.getCursorKey(), v_value);
        } else {
            values.putNull(BusinessConfigsModel_Table.value.getCursorKey());
        }
    }

    public final void bindToContentValues(ContentValues values, ModelContainer<BusinessConfigsModel, ?> modelContainer) {
        bindToInsertValues(values, modelContainer);
    }

    public final void bindToInsertStatement(DatabaseStatement statement, ModelContainer<BusinessConfigsModel, ?> modelContainer, int start) {
        // Same order as the adapter: code at start+1 and value at start+2, matching the insert
        // query placeholders.
        String v_code = modelContainer.getStringValue("code");
        if (v_code != null) {
            statement.bindString(start + 1, v_code);
        } else {
            statement.bindNull(start + 1);
        }
        String v_value = modelContainer.getStringValue("value");
        if (v_value != null) {
            statement.bindString(start + 2, v_value);
        } else {
            statement.bindNull(start + 2);
        }
    }

    public final void bindToStatement(DatabaseStatement statement, ModelContainer<BusinessConfigsModel, ?> modelContainer) {
        // Start 0 binds placeholders 1 and 2.
        bindToInsertStatement(statement, modelContainer, 0);
    }

    public final boolean exists(ModelContainer<BusinessConfigsModel, ?> modelContainer, DatabaseWrapper wrapper) {
        // Same count-above-zero test as the adapter, with the key read from the container instead
        // of a field.
        return new Select(Method.count()).from(BusinessConfigsModel.class).where(getPrimaryConditionClause(modelContainer)).count(wrapper) > 0;
    }

    public final ConditionGroup getPrimaryConditionClause(ModelContainer<BusinessConfigsModel, ?> modelContainer) {
        ConditionGroup clause = ConditionGroup.clause();
        // Only code identifies the row; value plays no part in matching.
        clause.and(BusinessConfigsModel_Table.code.eq(modelContainer.getStringValue("code")));
        return clause;
    }

    public final BusinessConfigsModel toModel(ModelContainer<BusinessConfigsModel, ?> modelContainer) {
        // Builds a fresh model on each call from the container's current strings, so later changes
        // to the container do not reach it.
        BusinessConfigsModel model = new BusinessConfigsModel();
        model.code = modelContainer.getStringValue("code");
        model.value = modelContainer.getStringValue("value");
        return model;
    }

    public final void loadFromCursor(Cursor cursor, ModelContainer<BusinessConfigsModel, ?> modelContainer) {
        int index = cursor.getColumnIndex("code");
        // A column absent from the projection or holding SQL NULL gets putDefault instead of a
        // cursor read; columns are found by name, so projection order does not matter.
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("code");
        } else {
            modelContainer.put("code", cursor.getString(index));
        }
        index = cursor.getColumnIndex("value");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("value");
        } else {
            modelContainer.put("value", cursor.getString(index));
        }
    }

    /**
     * Only the key columns are carried, which is enough to identify the referenced row.
     */
    public final ForeignKeyContainer<BusinessConfigsModel> toForeignKeyContainer(BusinessConfigsModel model) {
        ForeignKeyContainer<BusinessConfigsModel> foreignKeyContainer = new ForeignKeyContainer<>(BusinessConfigsModel.class);
        foreignKeyContainer.put(BusinessConfigsModel_Table.code, model.code);
        return foreignKeyContainer;
    }
}
