/*
 * Does the same work as MultiThreadDownloadModel_Adapter but for a ModelContainer, where values
 * are held by column-name key instead of in model fields. Saving reads each value by key and binds
 * it in the order url, threadId, startPos, endPos, completeSize, localPath. Loading writes each
 * cursor column back under that key, and toModel copies the container into a new
 * MultiThreadDownloadModel. The keys url and threadId identify a row for exists and for
 * foreign-key references.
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
 * Moves MultiThreadDownloadModel values between a key/value ModelContainer and the `MultiThreadDownload` table. The string
 * keys used below must match the column names registered in the constructor.
 */
public class MultiThreadDownloadModel_Container extends ModelContainerAdapter<MultiThreadDownloadModel> {

    /**
     * Registers each column's Java type under the key the methods below use; Integer.TYPE and
     * Long.TYPE mark primitive int and long columns rather than their boxed types.
     */
    public MultiThreadDownloadModel_Container(DatabaseHolder holder) {
        columnMap.put("url", String.class);
        columnMap.put("threadId", Integer.TYPE);
        columnMap.put("startPos", Long.TYPE);
        columnMap.put("endPos", Long.TYPE);
        columnMap.put("completeSize", Long.TYPE);
        columnMap.put("localPath", String.class);
    }

    public final Class<MultiThreadDownloadModel> getModelClass() {
        return MultiThreadDownloadModel.class;
    }

    public final String getTableName() {
        return "`MultiThreadDownload`";
    }

    public final void bindToInsertValues(ContentValues values, ModelContainer<MultiThreadDownloadModel, ?> modelContainer) {
        // String columns are read as possibly null and bound as SQL NULL when absent, the same way
        // the adapter handles a null field.
        String v_url = modelContainer.getStringValue("url");
        if (v_url != null) {
            values.put(MultiThreadDownloadModel_Table.url.getCursorKey(), v_url);
        } else {
            values.putNull(MultiThreadDownloadModel_Table.url.getCursorKey());
        }
        // Numeric values are read through typed getters and written without a null check, unlike
        // the two string columns.
        values.put(MultiThreadDownloadModel_Table.threadId.getCursorKey(), modelContainer.getIntValue("threadId"));
        values.put(MultiThreadDownloadModel_Table.startPos.getCursorKey(), modelContainer.getLongValue("startPos"));
        values.put(MultiThreadDownloadModel_Table.endPos.getCursorKey(), modelContainer.getLongValue("endPos"));
        values.put(MultiThreadDownloadModel_Table.completeSize.getCursorKey(), modelContainer.getLongValue("completeSize"));
        String v_localPath = modelContainer.getStringValue("localPath");
        if (v_localPath != null) {
            values.put(MultiThreadDownloadModel_Table.localPath.getCursorKey(), v_localPath);
        } else {
            values.putNull(MultiThreadDownloadModel_Table.localPath.getCursorKey());
        }
    }

    /**
     * An update binds the same columns as an insert, as in the adapter, because none is produced
     * by the database.
     */
    public final void bindToContentValues(ContentValues values, ModelContainer<MultiThreadDownloadModel, ?> modelContainer) {
        bindToInsertValues(values, modelContainer);
    }

    public final void bindToInsertStatement(DatabaseStatement statement, ModelContainer<MultiThreadDownloadModel, ?> modelContainer, int start) {
        String v_url = modelContainer.getStringValue("url");
        if (v_url != null) {
            statement.bindString(start + 1, v_url);
        } else {
            statement.bindNull(start + 1);
        }
        // getIntValue's result is bound with bindLong, as the adapter does, since SQLite stores
        // both as INTEGER.
        statement.bindLong(start + 2, modelContainer.getIntValue("threadId"));
        statement.bindLong(start + 3, modelContainer.getLongValue("startPos"));
        statement.bindLong(start + 4, modelContainer.getLongValue("endPos"));
        statement.bindLong(start + 5, modelContainer.getLongValue("completeSize"));
        String v_localPath = modelContainer.getStringValue("localPath");
        if (v_localPath != null) {
            statement.bindString(start + 6, v_localPath);
        } else {
            statement.bindNull(start + 6);
        }
    }

    public final void bindToStatement(DatabaseStatement statement, ModelContainer<MultiThreadDownloadModel, ?> modelContainer) {
        // A start of 0 binds placeholders 1 to 6 of the table's insert queries.
        bindToInsertStatement(statement, modelContainer, 0);
    }

    public final boolean exists(ModelContainer<MultiThreadDownloadModel, ?> modelContainer, DatabaseWrapper wrapper) {
        // Builds its WHERE clause from the container's url and threadId, so the container must
        // hold both keys for the check to find its row.
        return new Select(Method.count()).from(MultiThreadDownloadModel.class).where(getPrimaryConditionClause(modelContainer)).count(wrapper) > 0;
    }

    public final ConditionGroup getPrimaryConditionClause(ModelContainer<MultiThreadDownloadModel, ?> modelContainer) {
        ConditionGroup clause = ConditionGroup.clause();
        clause.and(MultiThreadDownloadModel_Table.url.eq(modelContainer.getStringValue("url")));
        clause.and(MultiThreadDownloadModel_Table.threadId.eq(modelContainer.getIntValue("threadId")));
        return clause;
    }

    /**
     * Creates a new model each call and copies every key into it, so later changes to the
     * container do not reach a model already returned.
     */
    public final MultiThreadDownloadModel toModel(ModelContainer<MultiThreadDownloadModel, ?> modelContainer) {
        MultiThreadDownloadModel model = new MultiThreadDownloadModel();
        model.url = modelContainer.getStringValue("url");
        model.threadId = modelContainer.getIntValue("threadId");
        model.startPos = modelContainer.getLongValue("startPos");
        model.endPos = modelContainer.getLongValue("endPos");
        model.completeSize = modelContainer.getLongValue("completeSize");
        model.localPath = modelContainer.getStringValue("localPath");
        return model;
    }

    public final void loadFromCursor(Cursor cursor, ModelContainer<MultiThreadDownloadModel, ?> modelContainer) {
        // One index variable is reused for all six columns, since each is looked up by name just
        // before it is read.
        int index = cursor.getColumnIndex("url");
        if (index == -1 || cursor.isNull(index)) {
            // A missing column or SQL NULL stores the container's default for that key instead of
            // a literal null or 0, unlike the adapter's loadFromCursor.
            modelContainer.putDefault("url");
        } else {
            modelContainer.put("url", cursor.getString(index));
        }
        index = cursor.getColumnIndex("threadId");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("threadId");
        } else {
            // The container holds objects, so primitive cursor values are boxed with valueOf
            // before they are stored.
            modelContainer.put("threadId", Integer.valueOf(cursor.getInt(index)));
        }
        index = cursor.getColumnIndex("startPos");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("startPos");
        } else {
            modelContainer.put("startPos", Long.valueOf(cursor.getLong(index)));
        }
        index = cursor.getColumnIndex("endPos");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("endPos");
        } else {
            modelContainer.put("endPos", Long.valueOf(cursor.getLong(index)));
        }
        index = cursor.getColumnIndex("completeSize");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("completeSize");
        } else {
            modelContainer.put("completeSize", Long.valueOf(cursor.getLong(index)));
        }
        index = cursor.getColumnIndex("localPath");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("localPath");
        } else {
            modelContainer.put("localPath", cursor.getString(index));
        }
    }

    /**
     * Only the key columns are carried, which is enough to identify the referenced row.
     */
    public final ForeignKeyContainer<MultiThreadDownloadModel> toForeignKeyContainer(MultiThreadDownloadModel model) {
        ForeignKeyContainer<MultiThreadDownloadModel> foreignKeyContainer = new ForeignKeyContainer<>(MultiThreadDownloadModel.class);
        // Carries the same url and threadId pair that getPrimaryConditionClause matches on, so the
        // referenced row can be found again.
        foreignKeyContainer.put(MultiThreadDownloadModel_Table.url, model.url);
        foreignKeyContainer.put(MultiThreadDownloadModel_Table.threadId, model.threadId);
        return foreignKeyContainer;
    }
}
