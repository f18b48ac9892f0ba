/*
 * Maps GroupApplyModel objects to and from the GroupApply SQLite table for DBFlow. The bind
 * methods write the twelve columns either into ContentValues keyed by column name or into
 * positional statement parameters in the column order of the INSERT SQL. loadFromCursor reads the
 * columns back by name, and the primary key clause on groupId and applyId drives exists. Dates
 * pass through the DateConverter taken from the database holder at construction.
 */
package com.quaviro.sled.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.converter.DateConverter;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.Date;

public final class GroupApplyModel_Adapter extends ModelAdapter<GroupApplyModel> {
  /**
   * Converts Date values to Long milliseconds for storage and back when loading.
   */
  private final DateConverter dateConverter;

  public GroupApplyModel_Adapter(DatabaseHolder holder) {
    // The cast throws ClassCastException if the holder's converter for Date is not a
    // DateConverter.
    dateConverter = (DateConverter)holder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final Class<GroupApplyModel> getModelClass() {
    return GroupApplyModel.class;
  }

  @Override
  public final String getTableName() {
    // The backticks quote the table name inside generated SQL.
    return "`GroupApply`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return GroupApplyModel_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues contentValues, GroupApplyModel model) {
    if (model.groupId != null) {
      contentValues.put(GroupApplyModel_Table.groupId.getCursorKey(), model.groupId);
    } else {
      contentValues.putNull(GroupApplyModel_Table.groupId.getCursorKey());
    }
    if (model.applyId != null) {
      contentValues.put(GroupApplyModel_Table.applyId.getCursorKey(), model.applyId);
    } else {
      contentValues.putNull(GroupApplyModel_Table.applyId.getCursorKey());
    }
    if (model.groupName != null) {
      contentValues.put(GroupApplyModel_Table.groupName.getCursorKey(), model.groupName);
    } else {
      contentValues.putNull(GroupApplyModel_Table.groupName.getCursorKey());
    }
    if (model.applyName != null) {
      contentValues.put(GroupApplyModel_Table.applyName.getCursorKey(), model.applyName);
    } else {
      contentValues.putNull(GroupApplyModel_Table.applyName.getCursorKey());
    }
    if (model.content != null) {
      contentValues.put(GroupApplyModel_Table.content.getCursorKey(), model.content);
    } else {
      contentValues.putNull(GroupApplyModel_Table.content.getCursorKey());
    }
    // A null createdDate is stored as 0, not NULL. When read back it therefore becomes a Date at
    // millisecond 0 rather than null.
    Long refcreatedDate = model.createdDate != null ? dateConverter.getDBValue(model.createdDate) : null;
    if (refcreatedDate != null) {
      contentValues.put(GroupApplyModel_Table.createdDate.getCursorKey(), refcreatedDate);
    } else {
      contentValues.put(GroupApplyModel_Table.createdDate.getCursorKey(), 0);
    }
    // status and cmd are primitives, so they are always written. cmd goes through its getter
    // because the field is private.
    contentValues.put(GroupApplyModel_Table.status.getCursorKey(), model.status);
    contentValues.put(GroupApplyModel_Table.cmd.getCursorKey(), model.getCmd());
    if (model.getMembers() != null) {
      contentValues.put(GroupApplyModel_Table.members.getCursorKey(), model.getMembers());
    } else {
      contentValues.putNull(GroupApplyModel_Table.members.getCursorKey());
    }
    if (model.getBrief() != null) {
      contentValues.put(GroupApplyModel_Table.brief.getCursorKey(), model.getBrief());
    } else {
      contentValues.putNull(GroupApplyModel_Table.brief.getCursorKey());
    }
    if (model.getInvitedId() != null) {
      contentValues.put(GroupApplyModel_Table.invitedId.getCursorKey(), model.getInvitedId());
    } else {
      contentValues.putNull(GroupApplyModel_Table.invitedId.getCursorKey());
    }
    if (model.getInvitedName() != null) {
      contentValues.put(GroupApplyModel_Table.invitedName.getCursorKey(), model.getInvitedName());
    } else {
      contentValues.putNull(GroupApplyModel_Table.invitedName.getCursorKey());
    }
  }

  @Override
  public final void bindToContentValues(ContentValues contentValues, GroupApplyModel model) {
    // Updates use the same values as inserts, including both primary key columns.
    bindToInsertValues(contentValues, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, GroupApplyModel model,
      int start) {
    // Parameters start+1 through start+12 must follow the column order of the INSERT queries.
    // Reordering either side shifts every value into the wrong column.
    if (model.groupId != null) {
      statement.bindString(start + 1, model.groupId);
    } else {
      statement.bindNull(start + 1);
    }
    if (model.applyId != null) {
      statement.bindString(start + 2, model.applyId);
    } else {
      statement.bindNull(start + 2);
    }
    if (model.groupName != null) {
      statement.bindString(start + 3, model.groupName);
    } else {
      statement.bindNull(start + 3);
    }
    if (model.applyName != null) {
      statement.bindString(start + 4, model.applyName);
    } else {
      statement.bindNull(start + 4);
    }
    if (model.content != null) {
      statement.bindString(start + 5, model.content);
    } else {
      statement.bindNull(start + 5);
    }
    Long refcreatedDate = model.createdDate != null ? dateConverter.getDBValue(model.createdDate) : null;
    if (refcreatedDate != null) {
      statement.bindLong(start + 6, refcreatedDate);
    } else {
      // Matches the ContentValues path, which also writes 0 for a missing date.
      statement.bindLong(start + 6, 0);
    }
    statement.bindLong(start + 7, model.status);
    statement.bindLong(start + 8, model.getCmd());
    if (model.getMembers() != null) {
      statement.bindString(start + 9, model.getMembers());
    } else {
      statement.bindNull(start + 9);
    }
    if (model.getBrief() != null) {
      statement.bindString(start + 10, model.getBrief());
    } else {
      statement.bindNull(start + 10);
    }
    if (model.getInvitedId() != null) {
      statement.bindString(start + 11, model.getInvitedId());
    } else {
      statement.bindNull(start + 11);
    }
    if (model.getInvitedName() != null) {
      statement.bindString(start + 12, model.getInvitedName());
    } else {
      statement.bindNull(start + 12);
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, GroupApplyModel model) {
    // With start 0 the bound indices run from 1 to 12, matching SQLite's one-based parameters.
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `GroupApply`(`groupId`,`applyId`,`groupName`,`applyName`,`content`,`createdDate`,`status`,`cmd`,`members`,`brief`,`invitedId`,`invitedName`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `GroupApply`(`groupId`,`applyId`,`groupName`,`applyName`,`content`,`createdDate`,`status`,`cmd`,`members`,`brief`,`invitedId`,`invitedName`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getInsertOrReplaceStatementQuery() {
    // A row with the same groupId and applyId is replaced as a whole, so columns missing from the
    // model are overwritten.
    return "INSERT OR REPLACE INTO `GroupApply`(`groupId`,`applyId`,`groupName`,`applyName`,`content`,`createdDate`,`status`,`cmd`,`members`,`brief`,`invitedId`,`invitedName`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // The composite key makes each groupId and applyId pair unique. getSingle and
    // getPrimaryConditionClause query by the same pair.
    return "CREATE TABLE IF NOT EXISTS `GroupApply`(`groupId` TEXT,`applyId` TEXT,`groupName` TEXT,`applyName` TEXT,`content` TEXT,`createdDate` INTEGER,`status` INTEGER,`cmd` INTEGER,`members` TEXT,`brief` TEXT,`invitedId` TEXT,`invitedName` TEXT, PRIMARY KEY(`groupId`,`applyId`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, GroupApplyModel model) {
    // Columns are found by name, and getColumnIndex returns -1 when the cursor lacks the column.
    // Absent or NULL columns reset the field to null or 0, so a reused model keeps no stale
    // values.
    int index_groupId = cursor.getColumnIndex("groupId");
    if (index_groupId != -1 && !cursor.isNull(index_groupId)) {
      model.groupId = cursor.getString(index_groupId);
    } else {
      model.groupId = null;
    }
    int index_applyId = cursor.getColumnIndex("applyId");
    if (index_applyId != -1 && !cursor.isNull(index_applyId)) {
      model.applyId = cursor.getString(index_applyId);
    } else {
      model.applyId = null;
    }
    int index_groupName = cursor.getColumnIndex("groupName");
    if (index_groupName != -1 && !cursor.isNull(index_groupName)) {
      model.groupName = cursor.getString(index_groupName);
    } else {
      model.groupName = null;
    }
    int index_applyName = cursor.getColumnIndex("applyName");
    if (index_applyName != -1 && !cursor.isNull(index_applyName)) {
      model.applyName = cursor.getString(index_applyName);
    } else {
      model.applyName = null;
    }
    int index_content = cursor.getColumnIndex("content");
    if (index_content != -1 && !cursor.isNull(index_content)) {
      model.content = cursor.getString(index_content);
    } else {
      model.content = null;
    }
    int index_createdDate = cursor.getColumnIndex("createdDate");
    if (index_createdDate != -1 && !cursor.isNull(index_createdDate)) {
      // Turns the stored milliseconds back into a Date; a stored 0 yields the epoch rather than
      // null.
      model.createdDate = dateConverter.getModelValue(cursor.getLong(index_createdDate));
    } else {
      model.createdDate = null;
    }
    int index_status = cursor.getColumnIndex("status");
    if (index_status != -1 && !cursor.isNull(index_status)) {
      model.status = cursor.getInt(index_status);
    } else {
      // 0 equals STATUS_APPLY, so a NULL status loads as a pending request.
      model.status = 0;
    }
    int index_cmd = cursor.getColumnIndex("cmd");
    if (index_cmd != -1 && !cursor.isNull(index_cmd)) {
      model.setCmd(cursor.getInt(index_cmd));
    } else {
      // With cmd 0, isApplyOtherMembersJoinGroup is false, and the record is treated by applyId.
      model.setCmd(0);
    }
    int index_members = cursor.getColumnIndex("members");
    if (index_members != -1 && !cursor.isNull(index_members)) {
      model.setMembers(cursor.getString(index_members));
    } else {
      model.setMembers(null);
    }
    int index_brief = cursor.getColumnIndex("brief");
    if (index_brief != -1 && !cursor.isNull(index_brief)) {
      model.setBrief(cursor.getString(index_brief));
    } else {
      model.setBrief(null);
    }
    int index_invitedId = cursor.getColumnIndex("invitedId");
    if (index_invitedId != -1 && !cursor.isNull(index_invitedId)) {
      model.setInvitedId(cursor.getString(index_invitedId));
    } else {
      model.setInvitedId(null);
    }
    int index_invitedName = cursor.getColumnIndex("invitedName");
    if (index_invitedName != -1 && !cursor.isNull(index_invitedName)) {
      model.setInvitedName(cursor.getString(index_invitedName));
    } else {
      model.setInvitedName(null);
    }
  }

  @Override
  public final boolean exists(GroupApplyModel model, DatabaseWrapper wrapper) {
    // Counts rows matching the model's primary key; any count above zero means the row exists.
    return new Select(Method.count()).from(GroupApplyModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(GroupApplyModel model) {
    // Both key conditions are joined with AND, so a row matches only if groupId and applyId are
    // both equal.
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(GroupApplyModel_Table.groupId.eq(model.groupId));
    clause.and(GroupApplyModel_Table.applyId.eq(model.applyId));
    return clause;
  }

  @Override
  public final GroupApplyModel newInstance() {
    // Returns a blank model with status STATUS_APPLY and all other fields null or 0.
    return new GroupApplyModel();
  }

  @Override
  public final BaseProperty getProperty(String name) {
    // Resolves a column property by its name through the table class.
    return GroupApplyModel_Table.getProperty(name);
  }
}
