/*
 * Does the same row mapping as the adapter, but reads and writes a ModelContainer, which holds
 * values under column-name keys, instead of ApplyFriendUserModel fields. The constructor records
 * each key's type in columnMap and fetches the DateConverter. The bind methods then pull values by
 * key, loadFromCursor pushes them in by key, and toModel copies a container into a fresh model.
 * exists and getPrimaryConditionClause match on the targetUserId key, the row's primary key.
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
 * Moves ApplyFriendUserModel values between a key/value ModelContainer and the `ApplyFriendUser` table. The string
 * keys used below must match the column names registered in the constructor.
 */
public class ApplyFriendUserModel_Container extends ModelContainerAdapter<ApplyFriendUserModel> {
    /**
     * Shared by the bind, load and copy paths to turn createdDate into milliseconds and back.
     */
    private final DateConverter dateConverter;

    public ApplyFriendUserModel_Container(DatabaseHolder holder) {
        // Each entry names a key and the Java type stored under it. isReceiver is the primitive
        // boolean type and createdDate a Date, matching the getBoolValue calls and Date casts
        // below.
        columnMap.put("targetUserId", String.class);
        columnMap.put("targetUserName", String.class);
        columnMap.put("content", String.class);
        columnMap.put("isReceiver", Boolean.TYPE);
        columnMap.put("createdDate", Date.class);
        // Needs a DateConverter registered for Date in the holder; any other converter makes this
        // cast throw.
        dateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
    }

    public final Class<ApplyFriendUserModel> getModelClass() {
        return ApplyFriendUserModel.class;
    }

    public final String getTableName() {
        return "`ApplyFriendUser`";
    }

    public final void bindToInsertValues(ContentValues values, ModelContainer<ApplyFriendUserModel, ?> modelContainer) {
        // A key with a null value is bound as SQL NULL, the same as a null field in the adapter.
        String v_targetUserId = modelContainer.getStringValue("targetUserId");
        if (v_targetUserId != null) {
            values.put(ApplyFriendUserModel_Table.targetUserId.getCursorKey(), v_targetUserId);
        } else {
            values.putNull(ApplyFriendUserModel_Table.targetUserId.getCursorKey());
        }
        String v_targetUserName = modelContainer.getStringValue("targetUserName");
        if (v_targetUserName != null) {
            values.put(ApplyFriendUserModel_Table.targetUserName.getCursorKey(), v_targetUserName);
        } else {
            values.putNull(ApplyFriendUserModel_Table.targetUserName.getCursorKey());
        }
        String v_content = modelContainer.getStringValue("content");
        if (v_content != null) {
            values.put(ApplyFriendUserModel_Table.content.getCursorKey(), v_content);
        } else {
            values.putNull(ApplyFriendUserModel_Table.content.getCursorKey());
        }
        // Stored as 1 or 0 as in the adapter, so both paths agree on the column's values.
        values.put(ApplyFriendUserModel_Table.isReceiver.getCursorKey(), modelContainer.getBoolValue("isReceiver") ? 1 : 0);
        // The value under createdDate must be a Date or null; any other type throws
        // ClassCastException here.
        Long v_createdDate = dateConverter.getDBValue((Date) modelContainer.getValue("createdDate"));
        if (v_createdDate != null) {
            values.put(ApplyFriendUserModel_Table.createdDate.getCursorKey(), v_createdDate);
        } else {
            values.putNull(ApplyFriendUserModel_Table.createdDate.getCursorKey());
        }
    }

    public final void bindToContentValues(ContentValues values, ModelContainer<ApplyFriendUserModel, ?> modelContainer) {
        // Insert and update bind the same five columns.
        bindToInsertValues(values, modelContainer);
    }

    public final void bindToInsertStatement(DatabaseStatement statement, ModelContainer<ApplyFriendUserModel, ?> modelContainer, int start) {
        // Positions start+1 to start+5 must keep the column order of the adapter's insert query.
        String v_targetUserId = modelContainer.getStringValue("targetUserId");
        if (v_targetUserId != null) {
            statement.bindString(start + 1, v_targetUserId);
        } else {
            statement.bindNull(start + 1);
        }
        String v_targetUserName = modelContainer.getStringValue("targetUserName");
        if (v_targetUserName != null) {
            statement.bindString(start + 2, v_targetUserName);
        } else {
            statement.bindNull(start + 2);
        }
        String v_content = modelContainer.getStringValue("content");
        if (v_content != null) {
            statement.bindString(start + 3, v_content);
        } else {
            statement.bindNull(start + 3);
        }
        statement.bindLong(start + 4, modelContainer.getBoolValue("isReceiver") ? 1 : 0);
        Long v_createdDate = dateConverter.getDBValue((Date) modelContainer.getValue("createdDate"));
        if (v_createdDate != null) {
            statement.bindLong(start + 5, v_createdDate);
        } else {
            statement.bindNull(start + 5);
        }
    }

    public final void bindToStatement(DatabaseStatement statement, ModelContainer<ApplyFriendUserModel, ?> modelContainer) {
        // Offset 0 puts targetUserId at placeholder 1.
        bindToInsertStatement(statement, modelContainer, 0);
    }

    public final boolean exists(ModelContainer<ApplyFriendUserModel, ?> modelContainer, DatabaseWrapper wrapper) {
        // Counts rows whose key equals the container's targetUserId; a count above zero means the
        // row exists.
        return new Select(Method.count()).from(ApplyFriendUserModel.class).where(getPrimaryConditionClause(modelContainer)).count(wrapper) > 0;
    }

    public final ConditionGroup getPrimaryConditionClause(ModelContainer<ApplyFriendUserModel, ?> modelContainer) {
        ConditionGroup clause = ConditionGroup.clause();
        // The key is read from the container, so the container must hold targetUserId for the
        // check to find its row.
        clause.and(ApplyFriendUserModel_Table.targetUserId.eq(modelContainer.getStringValue("targetUserId")));
        return clause;
    }

    public final ApplyFriendUserModel toModel(ModelContainer<ApplyFriendUserModel, ?> modelContainer) {
        // Builds a new object from the container's values alone; nothing is read from the
        // database.
        ApplyFriendUserModel model = new ApplyFriendUserModel();
        model.targetUserId = modelContainer.getStringValue("targetUserId");
        model.targetUserName = modelContainer.getStringValue("targetUserName");
        model.content = modelContainer.getStringValue("content");
        // Copied as a primitive boolean through getBoolValue, the same call the bind methods use.
        model.isReceiver = modelContainer.getBoolValue("isReceiver");
        // Same cast as in the bind methods: a value that is not a Date throws ClassCastException.
        model.createdDate = (Date) modelContainer.getValue("createdDate");
        return model;
    }

    public final void loadFromCursor(Cursor cursor, ModelContainer<ApplyFriendUserModel, ?> modelContainer) {
        // One index variable is reused for each column lookup in turn.
        int index = cursor.getColumnIndex("targetUserId");
        if (index == -1 || cursor.isNull(index)) {
            // A missing column or SQL NULL stores the container's default under the key. The
            // adapter instead writes null or false straight into the field.
            modelContainer.putDefault("targetUserId");
        } else {
            modelContainer.put("targetUserId", cursor.getString(index));
        }
        index = cursor.getColumnIndex("targetUserName");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("targetUserName");
        } else {
            modelContainer.put("targetUserName", cursor.getString(index));
        }
        index = cursor.getColumnIndex("content");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("content");
        } else {
            modelContainer.put("content", cursor.getString(index));
        }
        index = cursor.getColumnIndex("isReceiver");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("isReceiver");
        } else {
            // Only a stored 1 becomes true.
            modelContainer.put("isReceiver", cursor.getInt(index) == 1);
        }
        index = cursor.getColumnIndex("createdDate");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("createdDate");
        } else {
            // Milliseconds from the row become a Date before going into the container.
            modelContainer.put("createdDate", dateConverter.getModelValue(cursor.getLong(index)));
        }
    }

    /**
     * Only the key columns are carried, which is enough to identify the referenced row.
     */
    public final ForeignKeyContainer<ApplyFriendUserModel> toForeignKeyContainer(ApplyFriendUserModel model) {
        ForeignKeyContainer<ApplyFriendUserModel> foreignKeyContainer = new ForeignKeyContainer<>(ApplyFriendUserModel.class);
        // Keyed by the property handle, so the container carries targetUserId alone.
        foreignKeyContainer.put(ApplyFriendUserModel_Table.targetUserId, model.targetUserId);
        return foreignKeyContainer;
    }
}
