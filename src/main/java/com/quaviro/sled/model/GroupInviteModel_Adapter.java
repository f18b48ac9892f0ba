/*
 * Binds GroupInviteModel fields to SQLite for DBFlow and reads them back: bindToInsertValues fills
 * ContentValues, bindToInsertStatement fills the ? placeholders of the insert queries, and
 * loadFromCursor copies a result row into a model. String fields go across as they are, with null
 * becoming SQL NULL, while createdDate passes through the shared date converter in both
 * directions. exists and getPrimaryConditionClause identify a row by its groupId and senderId, the
 * composite key the creation query declares.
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

/**
 * Maps GroupInviteModel to the `GroupInvite` table. Columns are bound and read in the fixed order
 * groupId, groupName, senderId, senderName, receiverId, receiverName, content, createdDate.
 */
public final class GroupInviteModel_Adapter extends ModelAdapter<GroupInviteModel> {
  /**
   * Fetched once from the database holder in the constructor and used for every createdDate write
   * and read.
   */
  private final DateConverter global_typeConverterDateConverter;

  public GroupInviteModel_Adapter(DatabaseHolder holder) {
    global_typeConverterDateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final Class<GroupInviteModel> getModelClass() {
    return GroupInviteModel.class;
  }

  @Override
  public final String getTableName() {
    return "`GroupInvite`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return GroupInviteModel_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, GroupInviteModel model) {
    // Each field puts either its value or an explicit null, so the ContentValues always carries
    // all eight keys, and an update overwrites a column with NULL instead of leaving it as it was.
    if (model.groupId != null) {
      values.put(GroupInviteModel_Table.groupId.getCursorKey(), model.groupId);
    } else {
      values.putNull(GroupInviteModel_Table.groupId.getCursorKey());
    }
    if (model.groupName != null) {
      values.put(GroupInviteModel_Table.groupName.getCursorKey(), model.groupName);
    } else {
      values.putNull(GroupInviteModel_Table.groupName.getCursorKey());
    }
    if (model.senderId != null) {
      values.put(GroupInviteModel_Table.senderId.getCursorKey(), model.senderId);
    } else {
      values.putNull(GroupInviteModel_Table.senderId.getCursorKey());
    }
    if (model.senderName != null) {
      values.put(GroupInviteModel_Table.senderName.getCursorKey(), model.senderName);
    } else {
      values.putNull(GroupInviteModel_Table.senderName.getCursorKey());
    }
    if (model.receiverId != null) {
      values.put(GroupInviteModel_Table.receiverId.getCursorKey(), model.receiverId);
    } else {
      values.putNull(GroupInviteModel_Table.receiverId.getCursorKey());
    }
    if (model.receiverName != null) {
      values.put(GroupInviteModel_Table.receiverName.getCursorKey(), model.receiverName);
    } else {
      values.putNull(GroupInviteModel_Table.receiverName.getCursorKey());
    }
    if (model.content != null) {
      values.put(GroupInviteModel_Table.content.getCursorKey(), model.content);
    } else {
      values.putNull(GroupInviteModel_Table.content.getCursorKey());
    }
    // The converter turns a Date into its epoch milliseconds and a null Date into null, which
    // lands in the else branch.
    Long refcreatedDate = global_typeConverterDateConverter.getDBValue(model.createdDate);
    if (refcreatedDate != null) {
      values.put(GroupInviteModel_Table.createdDate.getCursorKey(), refcreatedDate);
    } else {
      values.putNull(GroupInviteModel_Table.createdDate.getCursorKey());
    }
  }

  @Override
  public final void bindToContentValues(ContentValues values, GroupInviteModel model) {
    // Updates use the same eight bindings as inserts, key columns included.
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, GroupInviteModel model, int start) {
    // Placeholders are start+1..start+8 in the same order as the insert queries.
    if (model.groupId != null) {
      // With start at 0 this writes groupId to placeholder 1; a larger start shifts all eight
      // bindings past placeholders the caller has already used.
      statement.bindString(start + 1, model.groupId);
    } else {
      statement.bindNull(start + 1);
    }
    if (model.groupName != null) {
      statement.bindString(start + 2, model.groupName);
    } else {
      statement.bindNull(start + 2);
    }
    if (model.senderId != null) {
      statement.bindString(start + 3, model.senderId);
    } else {
      statement.bindNull(start + 3);
    }
    if (model.senderName != null) {
      statement.bindString(start + 4, model.senderName);
    } else {
      statement.bindNull(start + 4);
    }
    if (model.receiverId != null) {
      statement.bindString(start + 5, model.receiverId);
    } else {
      statement.bindNull(start + 5);
    }
    if (model.receiverName != null) {
      statement.bindString(start + 6, model.receiverName);
    } else {
      statement.bindNull(start + 6);
    }
    if (model.content != null) {
      statement.bindString(start + 7, model.content);
    } else {
      statement.bindNull(start + 7);
    }
    // For example, a Date whose getTime() is 1500 binds the long 1500 to placeholder start+8.
    Long refcreatedDate = global_typeConverterDateConverter.getDBValue(model.createdDate);
    if (refcreatedDate != null) {
      statement.bindLong(start + 8, refcreatedDate);
    } else {
      statement.bindNull(start + 8);
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, GroupInviteModel model) {
    // An offset of 0 maps the fields onto placeholders 1 to 8 of the insert queries.
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `GroupInvite`(`groupId`,`groupName`,`senderId`,`senderName`,`receiverId`,`receiverName`,`content`,`createdDate`) VALUES (?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // The compiled statement uses the same column list as the plain insert, so both can share
    // bindToInsertStatement.
    return "INSERT INTO `GroupInvite`(`groupId`,`groupName`,`senderId`,`senderName`,`receiverId`,`receiverName`,`content`,`createdDate`) VALUES (?,?,?,?,?,?,?,?)";
  }

  /**
   * Replaces any existing row with the same groupId and senderId.
   */
  @Override
  public final String getInsertOrReplaceStatementQuery() {
    return "INSERT OR REPLACE INTO `GroupInvite`(`groupId`,`groupName`,`senderId`,`senderName`,`receiverId`,`receiverName`,`content`,`createdDate`) VALUES (?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // The composite PRIMARY KEY here is the uniqueness rule the replace query relies on;
    // createdDate is INTEGER to hold the converter's milliseconds, and IF NOT EXISTS leaves an
    // existing table and its rows untouched.
    return "CREATE TABLE IF NOT EXISTS `GroupInvite`(`groupId` TEXT,`groupName` TEXT,`senderId` TEXT,`senderName` TEXT,`receiverId` TEXT,`receiverName` TEXT,`content` TEXT,`createdDate` INTEGER, PRIMARY KEY(`groupId`,`senderId`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, GroupInviteModel model) {
    // Columns are looked up by name, so projection order does not matter. A missing column or SQL
    // NULL gives null, 0 or false.
    int index_groupId = cursor.getColumnIndex("groupId");
    // The -1 test runs first, so isNull is never asked about a column the cursor lacks; every
    // field is assigned in one branch or the other, so a reused model keeps nothing from an
    // earlier row.
    if (index_groupId != -1 && !cursor.isNull(index_groupId)) {
      model.groupId = cursor.getString(index_groupId);
    } else {
      model.groupId = null;
    }
    int index_groupName = cursor.getColumnIndex("groupName");
    if (index_groupName != -1 && !cursor.isNull(index_groupName)) {
      model.groupName = cursor.getString(index_groupName);
    } else {
      model.groupName = null;
    }
    int index_senderId = cursor.getColumnIndex("senderId");
    if (index_senderId != -1 && !cursor.isNull(index_senderId)) {
      model.senderId = cursor.getString(index_senderId);
    } else {
      model.senderId = null;
    }
    int index_senderName = cursor.getColumnIndex("senderName");
    if (index_senderName != -1 && !cursor.isNull(index_senderName)) {
      model.senderName = cursor.getString(index_senderName);
    } else {
      model.senderName = null;
    }
    int index_receiverId = cursor.getColumnIndex("receiverId");
    if (index_receiverId != -1 && !cursor.isNull(index_receiverId)) {
      model.receiverId = cursor.getString(index_receiverId);
    } else {
      model.receiverId = null;
    }
    int index_receiverName = cursor.getColumnIndex("receiverName");
    if (index_receiverName != -1 && !cursor.isNull(index_receiverName)) {
      model.receiverName = cursor.getString(index_receiverName);
    } else {
      model.receiverName = null;
    }
    int index_content = cursor.getColumnIndex("content");
    if (index_content != -1 && !cursor.isNull(index_content)) {
      model.content = cursor.getString(index_content);
    } else {
      model.content = null;
    }
    int index_createdDate = cursor.getColumnIndex("createdDate");
    if (index_createdDate != -1 && !cursor.isNull(index_createdDate)) {
      // getLong reads the stored milliseconds and the converter rebuilds the Date, so 1500 comes
      // back as a Date whose getTime() is 1500.
      model.createdDate = global_typeConverterDateConverter.getModelValue(cursor.getLong(index_createdDate));
    } else {
      model.createdDate = null;
    }
  }

  @Override
  public final boolean exists(GroupInviteModel model, DatabaseWrapper wrapper) {
    // Counts the rows matching both key columns; any count above zero means the row exists, and
    // DBFlow's save uses this to choose an update over an insert.
    return new Select(Method.count()).from(GroupInviteModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(GroupInviteModel model) {
    // The two key columns are joined with AND; matching on groupId alone would hit every sender's
    // invite to the group.
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(GroupInviteModel_Table.groupId.eq(model.groupId));
    clause.and(GroupInviteModel_Table.senderId.eq(model.senderId));
    return clause;
  }

  @Override
  public final GroupInviteModel newInstance() {
    // An empty instance that DBFlow fills through loadFromCursor when it turns query results into
    // models.
    return new GroupInviteModel();
  }

  @Override
  public final BaseProperty getProperty(String name) {
    // Lookup by column name is left to the table class, which throws for names it does not know.
    return GroupInviteModel_Table.getProperty(name);
  }
}
