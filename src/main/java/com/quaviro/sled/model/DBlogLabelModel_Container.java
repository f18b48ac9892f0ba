/*
 * Converts blog label values between a DBFlow ModelContainer, which is a map from column name to
 * value, and SQL bindings for the `BlogLabelModel` table. The constructor registers three keys:
 * labelId and labelName as String, and orderNo as int. Both binding paths read those keys and
 * write them in the order labelId, labelName, orderNo. loadFromCursor fills the keys back from a
 * cursor by name, and toModel turns the container into a DBlogLabelModel. Row identity in exists
 * and toForeignKeyContainer is labelId alone, as in DBlogLabelModel_Adapter.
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
 * Moves DBlogLabelModel values between a key/value ModelContainer and the `BlogLabelModel` table. The string
 * keys used below must match the column names registered in the constructor.
 */
public class DBlogLabelModel_Container extends ModelContainerAdapter<DBlogLabelModel> {

    public DBlogLabelModel_Container(DatabaseHolder holder) {
        // These strings are also the names loadFromCursor looks up in the cursor, so each must
        // equal the stored column name exactly.
        columnMap.put("labelId", String.class);
        columnMap.put("labelName", String.class);
        columnMap.put("orderNo", Integer.TYPE);
    }

    public final Class<DBlogLabelModel> getModelClass() {
        return DBlogLabelModel.class;
    }

    public final String getTableName() {
        return "`BlogLabelModel`";
    }

    /**
     * labelId and labelName become SQL NULL when absent; orderNo has no null branch and is stored
     * as an integer.
     */
    public final void bindToInsertValues(ContentValues values, ModelContainer<DBlogLabelModel, ?> modelContainer) {
        String v_labelId = modelContainer.getStringValue("labelId");
        if (v_labelId != null) {
            values.put(DBlogLabelModel_Table.labelId.getCursorKey(), v_labelId);
        } else {
            values.putNull(DBlogLabelModel_Table.labelId.getCursorKey());
        }
        String v_labelName = modelContainer.getStringValue("labelName");
        if (v_labelName != null) {
            values.put(DBlogLabelModel_Table.labelName.getCursorKey(), v_labelName);
        } else {
            values.putNull(DBlogLabelModel_Table.labelName.getCursorKey());
        }
        values.put(DBlogLabelModel_Table.orderNo.getCursorKey(), modelContainer.getIntValue("orderNo"));
    }

    public final void bindToContentValues(ContentValues values, ModelContainer<DBlogLabelModel, ?> modelContainer) {
        bindToInsertValues(values, modelContainer);
    }

    /**
     * Binds the same three values as bindToInsertValues to start+1 through start+3, in the column
     * order of DBlogLabelModel_Adapter's insert queries; with start 0 these are positions 1 to 3.
     */
    public final void bindToInsertStatement(DatabaseStatement statement, ModelContainer<DBlogLabelModel, ?> modelContainer, int start) {
        String v_labelId = modelContainer.getStringValue("labelId");
        if (v_labelId != null) {
            statement.bindString(start + 1, v_labelId);
        } else {
            statement.bindNull(start + 1);
        }
        String v_labelName = modelContainer.getStringValue("labelName");
        if (v_labelName != null) {
            statement.bindString(start + 2, v_labelName);
        } else {
            statement.bindNull(start + 2);
        }
        statement.bindLong(start + 3, modelContainer.getIntValue("orderNo"));
    }

    public final void bindToStatement(DatabaseStatement statement, ModelContainer<DBlogLabelModel, ?> modelContainer) {
        bindToInsertStatement(statement, modelContainer, 0);
    }

    public final boolean exists(ModelContainer<DBlogLabelModel, ?> modelContainer, DatabaseWrapper wrapper) {
        // Returns true when at least one row has the container's labelId.
        return new Select(Method.count()).from(DBlogLabelModel.class).where(getPrimaryConditionClause(modelContainer)).count(wrapper) > 0;
    }

    public final ConditionGroup getPrimaryConditionClause(ModelContainer<DBlogLabelModel, ?> modelContainer) {
        ConditionGroup clause = ConditionGroup.clause();
        // Row identity comes from the container's labelId only.
        clause.and(DBlogLabelModel_Table.labelId.eq(modelContainer.getStringValue("labelId")));
        return clause;
    }

    /**
     * Creates a fresh model from the container without a database call, setting the fields
     * directly instead of through the setters.
     */
    public final DBlogLabelModel toModel(ModelContainer<DBlogLabelModel, ?> modelContainer) {
        DBlogLabelModel model = new DBlogLabelModel();
        model.labelId = modelContainer.getStringValue("labelId");
        model.labelName = modelContainer.getStringValue("labelName");
        model.orderNo = modelContainer.getIntValue("orderNo");
        return model;
    }

    /**
     * Reads columns by name. A missing column (index -1) or SQL NULL makes the key take putDefault
     * instead of a value. This differs from DBlogLabelModel_Adapter.loadFromCursor, which writes
     * null or 0 straight into the model field.
     */
    public final void loadFromCursor(Cursor cursor, ModelContainer<DBlogLabelModel, ?> modelContainer) {
        int index = cursor.getColumnIndex("labelId");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("labelId");
        } else {
            modelContainer.put("labelId", cursor.getString(index));
        }
        index = cursor.getColumnIndex("labelName");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("labelName");
        } else {
            modelContainer.put("labelName", cursor.getString(index));
        }
        index = cursor.getColumnIndex("orderNo");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("orderNo");
        } else {
            // The int is boxed before storing, to go with the Integer.TYPE registered for orderNo.
            modelContainer.put("orderNo", Integer.valueOf(cursor.getInt(index)));
        }
    }

    /**
     * Only the key columns are carried, which is enough to identify the referenced row.
     */
    public final ForeignKeyContainer<DBlogLabelModel> toForeignKeyContainer(DBlogLabelModel model) {
        ForeignKeyContainer<DBlogLabelModel> foreignKeyContainer = new ForeignKeyContainer<>(DBlogLabelModel.class);
        // labelId is the same column that getPrimaryConditionClause uses.
        foreignKeyContainer.put(DBlogLabelModel_Table.labelId, model.labelId);
        return foreignKeyContainer;
    }
}
