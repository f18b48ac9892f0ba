// Stand-in for DBFlow's ModelContainerAdapter (not served here): the generated mapping between a ModelContainer and its table.
package com.raizlabs.android.dbflow.structure.container;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.HashMap;
import java.util.Map;

public abstract class ModelContainerAdapter<T> {
    protected final Map<String, Class> columnMap = new HashMap<>();

    public abstract Class<T> getModelClass();

    public abstract String getTableName();

    public abstract void bindToInsertValues(ContentValues values, ModelContainer<T, ?> modelContainer);

    public abstract void bindToContentValues(ContentValues values, ModelContainer<T, ?> modelContainer);

    public abstract void bindToInsertStatement(DatabaseStatement statement, ModelContainer<T, ?> modelContainer, int start);

    public abstract void bindToStatement(DatabaseStatement statement, ModelContainer<T, ?> modelContainer);

    public abstract boolean exists(ModelContainer<T, ?> modelContainer, DatabaseWrapper wrapper);

    public abstract ConditionGroup getPrimaryConditionClause(ModelContainer<T, ?> modelContainer);

    public abstract T toModel(ModelContainer<T, ?> modelContainer);

    public abstract void loadFromCursor(Cursor cursor, ModelContainer<T, ?> modelContainer);

    public abstract ForeignKeyContainer<T> toForeignKeyContainer(T model);

    public Class<?> getColumnType(String columnName) {
        return columnMap.get(columnName);
    }

    /** Saves the container's values as a row: converted to the model and written through its adapter. */
    public void save(ModelContainer<T, ?> modelContainer) {
        // Goes through toModel and the model's ModelAdapter here; DBFlow's container adapter saves
        // the container itself through its own saver, binding values straight from it.
        FlowManager.getModelAdapter(getModelClass()).save(toModel(modelContainer));
    }

    public boolean exists(ModelContainer<T, ?> modelContainer) {
        return exists(modelContainer, FlowManager.getDatabaseForTable(getModelClass()).getWritableDatabase());
    }
}
