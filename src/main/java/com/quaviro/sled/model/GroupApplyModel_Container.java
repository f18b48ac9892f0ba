/*
 * Maps GroupApplyModel rows between the database and a generic ModelContainer, which holds column
 * values by name instead of in typed fields. Writes go through bindToInsertValues or
 * bindToInsertStatement, which read twelve named values from the container, turn createdDate into
 * a Long through the shared DateConverter, and write them to ContentValues or to positional
 * statement parameters. Reads go the other way: loadFromCursor fills the container from a Cursor,
 * and toModel copies the container into a new GroupApplyModel. groupId and applyId together act as
 * the row key for exists, getPrimaryConditionClause and toForeignKeyContainer, and
 * GroupApplyModel_Table supplies the column keys and conditions used throughout.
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

public class GroupApplyModel_Container extends ModelContainerAdapter<GroupApplyModel> {

    /**
     * Set once in the constructor and shared by every binder and loadFromCursor, so Date values
     * are converted the same way on the way in and on the way out.
     */
    private final DateConverter dateConverter;

    /**
     * Registers each column name with its Java type in the inherited columnMap; createdDate is
     * registered as Date, while status and cmd are primitive int and have no null case anywhere
     * below.
     */
    public GroupApplyModel_Container(DatabaseHolder holder) {

        columnMap.put("groupId", String.class);
        columnMap.put("applyId", String.class);
        columnMap.put("groupName", String.class);
        columnMap.put("applyName", String.class);
        columnMap.put("content", String.class);
        columnMap.put("createdDate", Date.class);
        columnMap.put("status", Integer.TYPE);
        columnMap.put("cmd", Integer.TYPE);
        columnMap.put("members", String.class);
        columnMap.put("brief", String.class);
        columnMap.put("invitedId", String.class);
        columnMap.put("invitedName", String.class);
        // The holder must supply a DateConverter for Date, because any other converter type fails
        // this cast when the adapter is built.
        dateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
    }

    public final Class<GroupApplyModel> getModelClass() {
        return GroupApplyModel.class;
    }

    public final String getTableName() {
        return "`GroupApply`";
    }

    /**
     * String columns write SQL NULL when the container has no value, but createdDate never does,
     * and status and cmd are written straight from getIntValue with no null branch.
     */
    public final void bindToInsertValues(ContentValues values, ModelContainer<GroupApplyModel, ?> modelContainer) {
        String groupId = modelContainer.getStringValue("groupId");
        if (groupId != null) {
            values.put(GroupApplyModel_Table.groupId.getCursorKey(), groupId);
        } else {
            values.putNull(GroupApplyModel_Table.groupId.getCursorKey());
        }

        String applyId = modelContainer.getStringValue("applyId");
        if (applyId != null) {
            values.put(GroupApplyModel_Table.applyId.getCursorKey(), applyId);
        } else {
            values.putNull(GroupApplyModel_Table.applyId.getCursorKey());
        }

        String groupName = modelContainer.getStringValue("groupName");
        if (groupName != null) {
            values.put(GroupApplyModel_Table.groupName.getCursorKey(), groupName);
        } else {
            values.putNull(GroupApplyModel_Table.groupName.getCursorKey());
        }

        String applyName = modelContainer.getStringValue("applyName");
        if (applyName != null) {
            values.put(GroupApplyModel_Table.applyName.getCursorKey(), applyName);
        } else {
            values.putNull(GroupApplyModel_Table.applyName.getCursorKey());
        }

        String content = modelContainer.getStringValue("content");
        if (content != null) {
            values.put(GroupApplyModel_Table.content.getCursorKey(), content);
        } else {
            values.putNull(GroupApplyModel_Table.content.getCursorKey());
        }

        // A null Date becomes 0 rather than NULL; loadFromCursor later sees a non-null 0 and turns
        // it back into a Date at epoch 0, not into the column default.
        Long createdDate = dateConverter.getDBValue((Date) modelContainer.getValue("createdDate"));
        if (createdDate != null) {
            values.put(GroupApplyModel_Table.createdDate.getCursorKey(), createdDate);
        } else {
            values.put(GroupApplyModel_Table.createdDate.getCursorKey(), 0);
        }

        values.put(GroupApplyModel_Table.status.getCursorKey(), modelContainer.getIntValue("status"));
        values.put(GroupApplyModel_Table.cmd.getCursorKey(), modelContainer.getIntValue("cmd"));
        String members = modelContainer.getStringValue("members");
        if (members != null) {
            values.put(GroupApplyModel_Table.members.getCursorKey(), members);
        } else {
            values.putNull(GroupApplyModel_Table.members.getCursorKey());
        }

        String brief = modelContainer.getStringValue("brief");
        if (brief != null) {
            values.put(GroupApplyModel_Table.brief.getCursorKey(), brief);
        } else {
            values.putNull(GroupApplyModel_Table.brief.getCursorKey());
        }

        String invitedId = modelContainer.getStringValue("invitedId");
        if (invitedId != null) {
            values.put(GroupApplyModel_Table.invitedId.getCursorKey(), invitedId);
        } else {
            values.putNull(GroupApplyModel_Table.invitedId.getCursorKey());
        }

        String invitedName = modelContainer.getStringValue("invitedName");
        if (invitedName != null) {
            values.put(GroupApplyModel_Table.invitedName.getCursorKey(), invitedName);
        } else {
            values.putNull(GroupApplyModel_Table.invitedName.getCursorKey());
        }

    }

    /**
     * Reuses the insert binding, so updates write all twelve columns, including both key columns.
     */
    public final void bindToContentValues(ContentValues values, ModelContainer<GroupApplyModel, ?> modelContainer) {
        bindToInsertValues(values, modelContainer);
    }

    /**
     * Binds values to parameters start + 1 through start + 12 in the same column order as
     * columnMap, so the statement's placeholders must list the columns in that order; start lets
     * these values follow parameters that were bound earlier.
     */
    public final void bindToInsertStatement(DatabaseStatement statement, ModelContainer<GroupApplyModel, ?> modelContainer, int start) {
        String groupId = modelContainer.getStringValue("groupId");
        if (groupId != null) {
            statement.bindString(start + 1, groupId);
        } else {
            statement.bindNull(start + 1);
        }
        String applyId = modelContainer.getStringValue("applyId");
        if (applyId != null) {
            statement.bindString(start + 2, applyId);
        } else {
            statement.bindNull(start + 2);
        }
        String groupName = modelContainer.getStringValue("groupName");
        if (groupName != null) {
            statement.bindString(start + 3, groupName);
        } else {
            statement.bindNull(start + 3);
        }
        String applyName = modelContainer.getStringValue("applyName");
        if (applyName != null) {
            statement.bindString(start + 4, applyName);
        } else {
            statement.bindNull(start + 4);
        }
        String content = modelContainer.getStringValue("content");
        if (content != null) {
            statement.bindString(start + 5, content);
        } else {
            statement.bindNull(start + 5);
        }
        // Same rule as bindToInsertValues: a missing createdDate is bound as 0, never as NULL.
        Long createdDate = dateConverter.getDBValue((Date) modelContainer.getValue("createdDate"));
        if (createdDate != null) {
            statement.bindLong(start + 6, createdDate);
        } else {
            statement.bindLong(start + 6, 0);
        }
        statement.bindLong(start + 7, modelContainer.getIntValue("status"));
        statement.bindLong(start + 8, modelContainer.getIntValue("cmd"));
        String members = modelContainer.getStringValue("members");
        if (members != null) {
            statement.bindString(start + 9, members);
        } else {
            statement.bindNull(start + 9);
        }
        String brief = modelContainer.getStringValue("brief");
        if (brief != null) {
            statement.bindString(start + 10, brief);
        } else {
            statement.bindNull(start + 10);
        }
        String invitedId = modelContainer.getStringValue("invitedId");
        if (invitedId != null) {
            statement.bindString(start + 11, invitedId);
        } else {
            statement.bindNull(start + 11);
        }
        String invitedName = modelContainer.getStringValue("invitedName");
        if (invitedName != null) {
            statement.bindString(start + 12, invitedName);
        } else {
            statement.bindNull(start + 12);
        }
    }

    /**
     * Starting at 0 puts groupId at parameter index 1, the first index SQLite statements accept.
     */
    public final void bindToStatement(DatabaseStatement statement, ModelContainer<GroupApplyModel, ?> modelContainer) {
        bindToInsertStatement(statement, modelContainer, 0);
    }

    /**
     * Runs a COUNT over rows matching both key columns from getPrimaryConditionClause, and any
     * count above zero means the row is already stored.
     */
    public final boolean exists(ModelContainer<GroupApplyModel, ?> modelContainer, DatabaseWrapper wrapper) {
        return new Select(Method.count()).from(GroupApplyModel.class).where(getPrimaryConditionClause(modelContainer)).count(wrapper) > 0;
    }

    /**
     * The row key is composite: a row matches only when groupId and applyId are both equal, so two
     * applications with the same groupId but different applyId count as different rows.
     */
    public final ConditionGroup getPrimaryConditionClause(ModelContainer<GroupApplyModel, ?> modelContainer) {
        ConditionGroup clause = ConditionGroup.clause();
        clause.and(GroupApplyModel_Table.groupId.eq(modelContainer.getStringValue("groupId")));
        clause.and(GroupApplyModel_Table.applyId.eq(modelContainer.getStringValue("applyId")));
        return clause;
    }

    /**
     * Builds a new model on every call; the first seven values are written straight to fields and
     * the last five go through setters, so any logic in those setters runs here too.
     */
    public final GroupApplyModel toModel(ModelContainer<GroupApplyModel, ?> modelContainer) {
        GroupApplyModel groupApplyModel = new GroupApplyModel();
        groupApplyModel.groupId = modelContainer.getStringValue("groupId");
        groupApplyModel.applyId = modelContainer.getStringValue("applyId");
        groupApplyModel.groupName = modelContainer.getStringValue("groupName");
        groupApplyModel.applyName = modelContainer.getStringValue("applyName");
        groupApplyModel.content = modelContainer.getStringValue("content");
        groupApplyModel.createdDate = (Date) modelContainer.getValue("createdDate");
        groupApplyModel.status = modelContainer.getIntValue("status");
        groupApplyModel.setCmd(modelContainer.getIntValue("cmd"));
        groupApplyModel.setMembers(modelContainer.getStringValue("members"));
        groupApplyModel.setBrief(modelContainer.getStringValue("brief"));
        groupApplyModel.setInvitedId(modelContainer.getStringValue("invitedId"));
        groupApplyModel.setInvitedName(modelContainer.getStringValue("invitedName"));
        return groupApplyModel;
    }

    /**
     * Columns are found by name, not by position, so the cursor may list them in any order or
     * leave some out; a column that is absent (index -1) or NULL falls back to putDefault instead
     * of being read.
     */
    public final void loadFromCursor(Cursor cursor, ModelContainer<GroupApplyModel, ?> modelContainer) {
        int index = cursor.getColumnIndex("groupId");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("groupId");
        } else {
            modelContainer.put("groupId", cursor.getString(index));
        }
        index = cursor.getColumnIndex("applyId");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("applyId");
        } else {
            modelContainer.put("applyId", cursor.getString(index));
        }
        index = cursor.getColumnIndex("groupName");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("groupName");
        } else {
            modelContainer.put("groupName", cursor.getString(index));
        }
        index = cursor.getColumnIndex("applyName");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("applyName");
        } else {
            modelContainer.put("applyName", cursor.getString(index));
        }
        index = cursor.getColumnIndex("content");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("content");
        } else {
            modelContainer.put("content", cursor.getString(index));
        }
        // The stored long goes back through the same DateConverter; a row written with a missing
        // date holds 0 and reads back as a Date at epoch 0.
        index = cursor.getColumnIndex("createdDate");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("createdDate");
        } else {
            modelContainer.put("createdDate", dateConverter.getModelValue(Long.valueOf(cursor.getLong(index))));
        }
        // status and cmd are boxed as Integer before going into the container.
        index = cursor.getColumnIndex("status");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("status");
        } else {
            modelContainer.put("status", Integer.valueOf(cursor.getInt(index)));
        }
        index = cursor.getColumnIndex("cmd");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("cmd");
        } else {
            modelContainer.put("cmd", Integer.valueOf(cursor.getInt(index)));
        }
        index = cursor.getColumnIndex("members");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("members");
        } else {
            modelContainer.put("members", cursor.getString(index));
        }
        index = cursor.getColumnIndex("brief");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("brief");
        } else {
            modelContainer.put("brief", cursor.getString(index));
        }
        index = cursor.getColumnIndex("invitedId");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("invitedId");
        } else {
            modelContainer.put("invitedId", cursor.getString(index));
        }
        index = cursor.getColumnIndex("invitedName");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("invitedName");
        } else {
            modelContainer.put("invitedName", cursor.getString(index));
        }
    }

    /**
     * Copies only the two key fields, which is enough for another table to point at this row
     * without holding the whole model.
     */
    public final ForeignKeyContainer<GroupApplyModel> toForeignKeyContainer(GroupApplyModel groupApplyModel) {
        ForeignKeyContainer foreignKeyContainer = new ForeignKeyContainer(GroupApplyModel.class);
        foreignKeyContainer.put(GroupApplyModel_Table.groupId, groupApplyModel.groupId);
        foreignKeyContainer.put(GroupApplyModel_Table.applyId, groupApplyModel.applyId);
        return foreignKeyContainer;
    }
}
