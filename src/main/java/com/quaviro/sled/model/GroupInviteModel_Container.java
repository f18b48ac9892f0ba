/*
 * Lets DBFlow save and load a GroupInviteModel held as a ModelContainer, a map from column name to
 * value, instead of as a model object. The constructor registers each column's Java type in
 * columnMap; the bind methods read values by key and write ContentValues or statement
 * placeholders, loadFromCursor fills the container from a row, and toModel copies the container
 * into a new model. Rows are identified by groupId and senderId, and the shared date converter
 * turns createdDate into epoch milliseconds and back.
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
 * Moves GroupInviteModel values between a key/value ModelContainer and the `GroupInvite` table. The string
 * keys used below must match the column names registered in the constructor.
 */
public class GroupInviteModel_Container extends ModelContainerAdapter<GroupInviteModel> {
    /**
     * Taken from the holder once; the same converter writes createdDate in the bind methods and
     * reads it in loadFromCursor.
     */
    private final DateConverter dateConverter;

    public GroupInviteModel_Container(DatabaseHolder holder) {
        // createdDate is registered as Date, not Long, because the container holds the converted
        // Date and only the bind methods turn it into milliseconds.
        columnMap.put("groupId", String.class);
        columnMap.put("groupName", String.class);
        columnMap.put("senderId", String.class);
        columnMap.put("senderName", String.class);
        columnMap.put("receiverId", String.class);
        columnMap.put("receiverName", String.class);
        columnMap.put("content", String.class);
        columnMap.put("createdDate", Date.class);
        dateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
    }

    /**
     * The model class and table name must agree with the model adapter's, since the container
     * writes to the same table.
     */
    public final Class<GroupInviteModel> getModelClass() {
        return GroupInviteModel.class;
    }

    /**
     * Returned already quoted with backticks, as the model adapter returns it.
     */
    public final String getTableName() {
        return "`GroupInvite`";
    }

    public final void bindToInsertValues(ContentValues values, ModelContainer<GroupInviteModel, ?> modelContainer) {
        // A null value here becomes SQL NULL below, so all eight keys are always put.
        String v_groupId = modelContainer.getStringValue("groupId");
        if (v_groupId != null) {
            values.put(GroupInviteModel_Table.groupId.getCursorKey(), v_groupId);
        } else {
            values.putNull(GroupInviteModel_Table.groupId.getCursorKey());
        }
        String v_groupName = modelContainer.getStringValue("groupName");
        if (v_groupName != null) {
            values.put(GroupInviteModel_Table.groupName.getCursorKey(), v_groupName);
        } else {
            values.putNull(GroupInviteModel_Table.groupName.getCursorKey());
        }
        String v_senderId = modelContainer.getStringValue("senderId");
        // senderId is half of the primary key; a null binds NULL, and SQLite treats NULL key
        // values as distinct, so such rows never replace one another.
        if (v_senderId != null) {
            values.put(GroupInviteModel_Table.senderId.getCursorKey(), v_senderId);
        } else {
            values.putNull(GroupInviteModel_Table.senderId.getCursorKey());
        }
        String v_senderName = modelContainer.getStringValue("senderName");
        if (v_senderName != null) {
            values.put(GroupInviteModel_Table.senderName.getCursorKey(), v_senderName);
        } else {
            values.putNull(GroupInviteModel_Table.senderName.getCursorKey());
        }
        String v_receiverId = modelContainer.getStringValue("receiverId");
        if (v_receiverId != null) {
            values.put(GroupInviteModel_Table.receiverId.getCursorKey(), v_receiverId);
        } else {
            values.putNull(GroupInviteModel_Table.receiverId.getCursorKey());
        }
        String v_receiverName = modelContainer.getStringValue("receiverName");
        if (v_receiverName != null) {
            values.put(GroupInviteModel_Table.receiverName.getCursorKey(), v_receiverName);
        } else {
            values.putNull(GroupInviteModel_Table.receiverName.getCursorKey());
        }
        String v_content = modelContainer.getStringValue("content");
        if (v_content != null) {
            values.put(GroupInviteModel_Table.content.getCursorKey(), v_content);
        } else {
            values.putNull(GroupInviteModel_Table.content.getCursorKey());
        }
        // The entry must be a Date or null; anything else stored under createdDate makes the cast
        // throw ClassCastException before the converter runs.
        Long v_createdDate = dateConverter.getDBValue((Date) modelContainer.getValue("createdDate"));
        if (v_createdDate != null) {
            values.put(GroupInviteModel_Table.createdDate.getCursorKey(), v_createdDate);
        } else {
            values.putNull(GroupInviteModel_Table.createdDate.getCursorKey());
        }
    }

    public final void bindToContentValues(ContentValues values, ModelContainer<GroupInviteModel, ?> modelContainer) {
        // Updates reuse the insert bindings, key columns included.
        bindToInsertValues(values, modelContainer);
    }

    public final void bindToInsertStatement(DatabaseStatement statement, ModelContainer<GroupInviteModel, ?> modelContainer, int start) {
        // Placeholders run from start+1 to start+8 in the column order of the model adapter's
        // insert queries; with start 0, groupId goes to 1 and createdDate to 8.
        String v_groupId = modelContainer.getStringValue("groupId");
        if (v_groupId != null) {
            statement.bindString(start + 1, v_groupId);
        } else {
            statement.bindNull(start + 1);
        }
        String v_groupName = modelContainer.getStringValue("groupName");
        if (v_groupName != null) {
            statement.bindString(start + 2, v_groupName);
        } else {
            statement.bindNull(start + 2);
        }
        String v_senderId = modelContainer.getStringValue("senderId");
        if (v_senderId != null) {
            statement.bindString(start + 3, v_senderId);
        } else {
            statement.bindNull(start + 3);
        }
        String v_senderName = modelContainer.getStringValue("senderName");
        if (v_senderName != null) {
            statement.bindString(start + 4, v_senderName);
        } else {
            statement.bindNull(start + 4);
        }
        String v_receiverId = modelContainer.getStringValue("receiverId");
        if (v_receiverId != null) {
            statement.bindString(start + 5, v_receiverId);
        } else {
            statement.bindNull(start + 5);
        }
        String v_receiverName = modelContainer.getStringValue("receiverName");
        if (v_receiverName != null) {
            statement.bindString(start + 6, v_receiverName);
        } else {
            statement.bindNull(start + 6);
        }
        String v_content = modelContainer.getStringValue("content");
        if (v_content != null) {
            statement.bindString(start + 7, v_content);
        } else {
            statement.bindNull(start + 7);
        }
        // A null Date converts to null and takes the bindNull branch.
        Long v_createdDate = dateConverter.getDBValue((Date) modelContainer.getValue("createdDate"));
        if (v_createdDate != null) {
            statement.bindLong(start + 8, v_createdDate);
        } else {
            statement.bindNull(start + 8);
        }
    }

    public final void bindToStatement(DatabaseStatement statement, ModelContainer<GroupInviteModel, ?> modelContainer) {
        // Offset 0 because the statement's own placeholders begin at 1.
        bindToInsertStatement(statement, modelContainer, 0);
    }

    public final boolean exists(ModelContainer<GroupInviteModel, ?> modelContainer, DatabaseWrapper wrapper) {
        // Any matching row counts; a count above zero reports the container's row as stored.
        return new Select(Method.count()).from(GroupInviteModel.class).where(getPrimaryConditionClause(modelContainer)).count(wrapper) > 0;
    }

    public final ConditionGroup getPrimaryConditionClause(ModelContainer<GroupInviteModel, ?> modelContainer) {
        // This is the same AND of groupId and senderId that the model adapter uses, so a model and
        // its container address the same row.
        ConditionGroup clause = ConditionGroup.clause();
        // Both key values come from the container, so it must hold groupId and senderId for the
        // lookup to find its row.
        clause.and(GroupInviteModel_Table.groupId.eq(modelContainer.getStringValue("groupId")));
        clause.and(GroupInviteModel_Table.senderId.eq(modelContainer.getStringValue("senderId")));
        return clause;
    }

    public final GroupInviteModel toModel(ModelContainer<GroupInviteModel, ?> modelContainer) {
        // A new model is built on each call; its fields are set directly, which the model's
        // protected fields allow because this class shares its package.
        GroupInviteModel model = new GroupInviteModel();
        model.groupId = modelContainer.getStringValue("groupId");
        model.groupName = modelContainer.getStringValue("groupName");
        model.senderId = modelContainer.getStringValue("senderId");
        model.senderName = modelContainer.getStringValue("senderName");
        model.receiverId = modelContainer.getStringValue("receiverId");
        model.receiverName = modelContainer.getStringValue("receiverName");
        model.content = modelContainer.getStringValue("content");
        // No conversion happens here: loadFromCursor already stored a Date under this key, and a
        // non-Date entry fails the cast.
        model.createdDate = (Date) modelContainer.getValue("createdDate");
        return model;
    }

    public final void loadFromCursor(Cursor cursor, ModelContainer<GroupInviteModel, ?> modelContainer) {
        // One index variable is reused for every column; checking for -1 first keeps isNull from
        // being asked about an absent column.
        int index = cursor.getColumnIndex("groupId");
        if (index == -1 || cursor.isNull(index)) {
            // An absent column or SQL NULL stores the container's default for the key instead of a
            // cursor value.
            modelContainer.putDefault("groupId");
        } else {
            modelContainer.put("groupId", cursor.getString(index));
        }
        index = cursor.getColumnIndex("groupName");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("groupName");
        } else {
            modelContainer.put("groupName", cursor.getString(index));
        }
        index = cursor.getColumnIndex("senderId");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("senderId");
        } else {
            modelContainer.put("senderId", cursor.getString(index));
        }
        index = cursor.getColumnIndex("senderName");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("senderName");
        } else {
            modelContainer.put("senderName", cursor.getString(index));
        }
        index = cursor.getColumnIndex("receiverId");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("receiverId");
        } else {
            modelContainer.put("receiverId", cursor.getString(index));
        }
        index = cursor.getColumnIndex("receiverName");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("receiverName");
        } else {
            modelContainer.put("receiverName", cursor.getString(index));
        }
        index = cursor.getColumnIndex("content");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("content");
        } else {
            modelContainer.put("content", cursor.getString(index));
        }
        // createdDate is read with getLong because the column holds INTEGER milliseconds.
        index = cursor.getColumnIndex("createdDate");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("createdDate");
        } else {
            // The stored milliseconds go back through the converter, so the container keeps a
            // Date, matching the type registered in the constructor.
            modelContainer.put("createdDate", dateConverter.getModelValue(cursor.getLong(index)));
        }
    }

    /**
     * Only the key columns are carried, which is enough to identify the referenced row.
     */
    public final ForeignKeyContainer<GroupInviteModel> toForeignKeyContainer(GroupInviteModel model) {
        // The values are put under the table's Property handles rather than under string keys.
        ForeignKeyContainer<GroupInviteModel> foreignKeyContainer = new ForeignKeyContainer<>(GroupInviteModel.class);
        foreignKeyContainer.put(GroupInviteModel_Table.groupId, model.groupId);
        foreignKeyContainer.put(GroupInviteModel_Table.senderId, model.senderId);
        return foreignKeyContainer;
    }
}
