/*
 * Converts DAccountModel objects to `NewAccount` rows and back for DBFlow. The constructor takes a
 * DateConverter from the database holder, and it serves lastUpdatedDate in both directions. The
 * other fields are written as text or integers, with booleans stored as 1 or 0. Writes go through
 * ContentValues or a prepared statement, and its 21 placeholder positions must match the column
 * list of the insert queries and of the Table class. Reads go through loadFromCursor, which finds
 * each column by name. A row is identified by accountId alone, both in exists and in INSERT OR
 * REPLACE.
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
 * Maps DAccountModel to the `NewAccount` table. Columns are bound and read in the fixed order
 * accountId, code, name, namePinYin, namePY, description, icon, eCode, actionParams, invokeType,
 * msgReceiveType, orderNo, grade, isAllowReply, isDeleted, isEnabled, isFollow, isForceReceive,
 * isSticky, isSystem, lastUpdatedDate.
 */
public final class DAccountModel_Adapter extends ModelAdapter<DAccountModel> {
  /**
   * Shared by every bind and load call: it turns lastUpdatedDate into a Long for storage and back
   * into a Date on read.
   */
  private final DateConverter global_typeConverterDateConverter;

  public DAccountModel_Adapter(DatabaseHolder holder) {
    // The cast requires the holder's converter for Date to be a DateConverter; any other type
    // there makes construction throw ClassCastException.
    global_typeConverterDateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final Class<DAccountModel> getModelClass() {
    return DAccountModel.class;
  }

  @Override
  public final String getTableName() {
    return "`NewAccount`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return DAccountModel_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, DAccountModel model) {
    // Each null String becomes an explicit SQL NULL, so every column key is present and an update
    // overwrites the stored value instead of keeping it.
    if (model.accountId != null) {
      values.put(DAccountModel_Table.accountId.getCursorKey(), model.accountId);
    } else {
      values.putNull(DAccountModel_Table.accountId.getCursorKey());
    }
    if (model.code != null) {
      values.put(DAccountModel_Table.code.getCursorKey(), model.code);
    } else {
      values.putNull(DAccountModel_Table.code.getCursorKey());
    }
    if (model.name != null) {
      values.put(DAccountModel_Table.name.getCursorKey(), model.name);
    } else {
      values.putNull(DAccountModel_Table.name.getCursorKey());
    }
    if (model.namePinYin != null) {
      values.put(DAccountModel_Table.namePinYin.getCursorKey(), model.namePinYin);
    } else {
      values.putNull(DAccountModel_Table.namePinYin.getCursorKey());
    }
    if (model.namePY != null) {
      values.put(DAccountModel_Table.namePY.getCursorKey(), model.namePY);
    } else {
      values.putNull(DAccountModel_Table.namePY.getCursorKey());
    }
    if (model.description != null) {
      values.put(DAccountModel_Table.description.getCursorKey(), model.description);
    } else {
      values.putNull(DAccountModel_Table.description.getCursorKey());
    }
    if (model.icon != null) {
      values.put(DAccountModel_Table.icon.getCursorKey(), model.icon);
    } else {
      values.putNull(DAccountModel_Table.icon.getCursorKey());
    }
    if (model.eCode != null) {
      values.put(DAccountModel_Table.eCode.getCursorKey(), model.eCode);
    } else {
      values.putNull(DAccountModel_Table.eCode.getCursorKey());
    }
    if (model.actionParams != null) {
      values.put(DAccountModel_Table.actionParams.getCursorKey(), model.actionParams);
    } else {
      values.putNull(DAccountModel_Table.actionParams.getCursorKey());
    }
    // Primitive ints are always written; a field never set goes in as 0.
    values.put(DAccountModel_Table.invokeType.getCursorKey(), model.invokeType);
    values.put(DAccountModel_Table.msgReceiveType.getCursorKey(), model.msgReceiveType);
    values.put(DAccountModel_Table.orderNo.getCursorKey(), model.orderNo);
    values.put(DAccountModel_Table.grade.getCursorKey(), model.grade);
    // Booleans are stored as integers, true as 1 and false as 0, so isAllowReply set to true
    // writes 1.
    values.put(DAccountModel_Table.isAllowReply.getCursorKey(), model.isAllowReply ? 1 : 0);
    values.put(DAccountModel_Table.isDeleted.getCursorKey(), model.isDeleted ? 1 : 0);
    values.put(DAccountModel_Table.isEnabled.getCursorKey(), model.isEnabled ? 1 : 0);
    values.put(DAccountModel_Table.isFollow.getCursorKey(), model.isFollow ? 1 : 0);
    values.put(DAccountModel_Table.isForceReceive.getCursorKey(), model.isForceReceive ? 1 : 0);
    values.put(DAccountModel_Table.isSticky.getCursorKey(), model.isSticky ? 1 : 0);
    values.put(DAccountModel_Table.isSystem.getCursorKey(), model.isSystem ? 1 : 0);
    // The converter gives null for a null date, and the else branch then stores SQL NULL rather
    // than a number.
    Long reflastUpdatedDate = global_typeConverterDateConverter.getDBValue(model.lastUpdatedDate);
    if (reflastUpdatedDate != null) {
      values.put(DAccountModel_Table.lastUpdatedDate.getCursorKey(), reflastUpdatedDate);
    } else {
      values.putNull(DAccountModel_Table.lastUpdatedDate.getCursorKey());
    }
  }

  @Override
  public final void bindToContentValues(ContentValues values, DAccountModel model) {
    // Updates reuse the insert values, so every column, accountId included, is rewritten.
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, DAccountModel model, int start) {
    // Placeholders are start+1..start+21 in the same order as the insert queries.
    if (model.accountId != null) {
      // Positions 1 to 9 are the nine String columns in declaration order; a null binds NULL at
      // its own position, so later positions do not shift.
      statement.bindString(start + 1, model.accountId);
    } else {
      statement.bindNull(start + 1);
    }
    if (model.code != null) {
      statement.bindString(start + 2, model.code);
    } else {
      statement.bindNull(start + 2);
    }
    if (model.name != null) {
      statement.bindString(start + 3, model.name);
    } else {
      statement.bindNull(start + 3);
    }
    if (model.namePinYin != null) {
      statement.bindString(start + 4, model.namePinYin);
    } else {
      statement.bindNull(start + 4);
    }
    if (model.namePY != null) {
      statement.bindString(start + 5, model.namePY);
    } else {
      statement.bindNull(start + 5);
    }
    if (model.description != null) {
      statement.bindString(start + 6, model.description);
    } else {
      statement.bindNull(start + 6);
    }
    if (model.icon != null) {
      statement.bindString(start + 7, model.icon);
    } else {
      statement.bindNull(start + 7);
    }
    if (model.eCode != null) {
      statement.bindString(start + 8, model.eCode);
    } else {
      statement.bindNull(start + 8);
    }
    if (model.actionParams != null) {
      statement.bindString(start + 9, model.actionParams);
    } else {
      statement.bindNull(start + 9);
    }
    // Positions 10 to 13 hold the four int fields, widened to long by bindLong.
    statement.bindLong(start + 10, model.invokeType);
    statement.bindLong(start + 11, model.msgReceiveType);
    statement.bindLong(start + 12, model.orderNo);
    statement.bindLong(start + 13, model.grade);
    // Positions 14 to 20 hold the seven flags as 1 or 0, the same encoding bindToInsertValues
    // uses.
    statement.bindLong(start + 14, model.isAllowReply ? 1 : 0);
    statement.bindLong(start + 15, model.isDeleted ? 1 : 0);
    statement.bindLong(start + 16, model.isEnabled ? 1 : 0);
    statement.bindLong(start + 17, model.isFollow ? 1 : 0);
    statement.bindLong(start + 18, model.isForceReceive ? 1 : 0);
    statement.bindLong(start + 19, model.isSticky ? 1 : 0);
    statement.bindLong(start + 20, model.isSystem ? 1 : 0);
    // Position 21 is the last column, which holds the date as a Long or as NULL; with start 0 this
    // is the 21st ? of the insert query.
    Long reflastUpdatedDate = global_typeConverterDateConverter.getDBValue(model.lastUpdatedDate);
    if (reflastUpdatedDate != null) {
      statement.bindLong(start + 21, reflastUpdatedDate);
    } else {
      statement.bindNull(start + 21);
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, DAccountModel model) {
    // start 0 makes the positions run from 1 to 21, the full placeholder list of the insert
    // queries.
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `NewAccount`(`accountId`,`code`,`name`,`namePinYin`,`namePY`,`description`,`icon`,`eCode`,`actionParams`,`invokeType`,`msgReceiveType`,`orderNo`,`grade`,`isAllowReply`,`isDeleted`,`isEnabled`,`isFollow`,`isForceReceive`,`isSticky`,`isSystem`,`lastUpdatedDate`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Identical to getInsertStatementQuery, so the same 21 bindings serve the compiled statement.
    return "INSERT INTO `NewAccount`(`accountId`,`code`,`name`,`namePinYin`,`namePY`,`description`,`icon`,`eCode`,`actionParams`,`invokeType`,`msgReceiveType`,`orderNo`,`grade`,`isAllowReply`,`isDeleted`,`isEnabled`,`isFollow`,`isForceReceive`,`isSticky`,`isSystem`,`lastUpdatedDate`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  /**
   * Replaces any existing row with the same accountId.
   */
  @Override
  public final String getInsertOrReplaceStatementQuery() {
    return "INSERT OR REPLACE INTO `NewAccount`(`accountId`,`code`,`name`,`namePinYin`,`namePY`,`description`,`icon`,`eCode`,`actionParams`,`invokeType`,`msgReceiveType`,`orderNo`,`grade`,`isAllowReply`,`isDeleted`,`isEnabled`,`isFollow`,`isForceReceive`,`isSticky`,`isSystem`,`lastUpdatedDate`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // Every boolean and the date column are declared INTEGER, matching how the bind methods store
    // them; IF NOT EXISTS leaves an existing table untouched.
    return "CREATE TABLE IF NOT EXISTS `NewAccount`(`accountId` TEXT,`code` TEXT,`name` TEXT,`namePinYin` TEXT,`namePY` TEXT,`description` TEXT,`icon` TEXT,`eCode` TEXT,`actionParams` TEXT,`invokeType` INTEGER,`msgReceiveType` INTEGER,`orderNo` INTEGER,`grade` INTEGER,`isAllowReply` INTEGER,`isDeleted` INTEGER,`isEnabled` INTEGER,`isFollow` INTEGER,`isForceReceive` INTEGER,`isSticky` INTEGER,`isSystem` INTEGER,`lastUpdatedDate` INTEGER, PRIMARY KEY(`accountId`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, DAccountModel model) {
    // Columns are looked up by name, so projection order does not matter. A missing column or SQL
    // NULL gives null, 0 or false.
    int index_accountId = cursor.getColumnIndex("accountId");
    // getColumnIndex gives -1 for a column missing from the projection. Both checks must pass
    // before the read; otherwise the field is reset.
    if (index_accountId != -1 && !cursor.isNull(index_accountId)) {
      model.accountId = cursor.getString(index_accountId);
    } else {
      // Reset to null rather than skipped, so a model reused across rows carries no value from the
      // previous row.
      model.accountId = null;
    }
    int index_code = cursor.getColumnIndex("code");
    if (index_code != -1 && !cursor.isNull(index_code)) {
      model.code = cursor.getString(index_code);
    } else {
      model.code = null;
    }
    int index_name = cursor.getColumnIndex("name");
    if (index_name != -1 && !cursor.isNull(index_name)) {
      model.name = cursor.getString(index_name);
    } else {
      model.name = null;
    }
    int index_namePinYin = cursor.getColumnIndex("namePinYin");
    if (index_namePinYin != -1 && !cursor.isNull(index_namePinYin)) {
      model.namePinYin = cursor.getString(index_namePinYin);
    } else {
      model.namePinYin = null;
    }
    int index_namePY = cursor.getColumnIndex("namePY");
    if (index_namePY != -1 && !cursor.isNull(index_namePY)) {
      model.namePY = cursor.getString(index_namePY);
    } else {
      model.namePY = null;
    }
    int index_description = cursor.getColumnIndex("description");
    if (index_description != -1 && !cursor.isNull(index_description)) {
      model.description = cursor.getString(index_description);
    } else {
      model.description = null;
    }
    int index_icon = cursor.getColumnIndex("icon");
    if (index_icon != -1 && !cursor.isNull(index_icon)) {
      model.icon = cursor.getString(index_icon);
    } else {
      model.icon = null;
    }
    int index_eCode = cursor.getColumnIndex("eCode");
    if (index_eCode != -1 && !cursor.isNull(index_eCode)) {
      model.eCode = cursor.getString(index_eCode);
    } else {
      model.eCode = null;
    }
    int index_actionParams = cursor.getColumnIndex("actionParams");
    if (index_actionParams != -1 && !cursor.isNull(index_actionParams)) {
      model.actionParams = cursor.getString(index_actionParams);
    } else {
      model.actionParams = null;
    }
    int index_invokeType = cursor.getColumnIndex("invokeType");
    if (index_invokeType != -1 && !cursor.isNull(index_invokeType)) {
      // getInt reads the INTEGER column back into the int field; a missing column or a NULL gives
      // 0.
      model.invokeType = cursor.getInt(index_invokeType);
    } else {
      model.invokeType = 0;
    }
    int index_msgReceiveType = cursor.getColumnIndex("msgReceiveType");
    if (index_msgReceiveType != -1 && !cursor.isNull(index_msgReceiveType)) {
      model.msgReceiveType = cursor.getInt(index_msgReceiveType);
    } else {
      model.msgReceiveType = 0;
    }
    int index_orderNo = cursor.getColumnIndex("orderNo");
    if (index_orderNo != -1 && !cursor.isNull(index_orderNo)) {
      model.orderNo = cursor.getInt(index_orderNo);
    } else {
      model.orderNo = 0;
    }
    int index_grade = cursor.getColumnIndex("grade");
    if (index_grade != -1 && !cursor.isNull(index_grade)) {
      model.grade = cursor.getInt(index_grade);
    } else {
      model.grade = 0;
    }
    int index_isAllowReply = cursor.getColumnIndex("isAllowReply");
    if (index_isAllowReply != -1 && !cursor.isNull(index_isAllowReply)) {
      // Only a stored 1 reads as true; 0 reads as false, and any other integer, such as 2, also
      // reads as false.
      model.isAllowReply = cursor.getInt(index_isAllowReply) == 1;
    } else {
      model.isAllowReply = false;
    }
    int index_isDeleted = cursor.getColumnIndex("isDeleted");
    if (index_isDeleted != -1 && !cursor.isNull(index_isDeleted)) {
      model.isDeleted = cursor.getInt(index_isDeleted) == 1;
    } else {
      model.isDeleted = false;
    }
    int index_isEnabled = cursor.getColumnIndex("isEnabled");
    if (index_isEnabled != -1 && !cursor.isNull(index_isEnabled)) {
      model.isEnabled = cursor.getInt(index_isEnabled) == 1;
    } else {
      model.isEnabled = false;
    }
    int index_isFollow = cursor.getColumnIndex("isFollow");
    if (index_isFollow != -1 && !cursor.isNull(index_isFollow)) {
      model.isFollow = cursor.getInt(index_isFollow) == 1;
    } else {
      model.isFollow = false;
    }
    int index_isForceReceive = cursor.getColumnIndex("isForceReceive");
    if (index_isForceReceive != -1 && !cursor.isNull(index_isForceReceive)) {
      model.isForceReceive = cursor.getInt(index_isForceReceive) == 1;
    } else {
      model.isForceReceive = false;
    }
    int index_isSticky = cursor.getColumnIndex("isSticky");
    if (index_isSticky != -1 && !cursor.isNull(index_isSticky)) {
      model.isSticky = cursor.getInt(index_isSticky) == 1;
    } else {
      model.isSticky = false;
    }
    int index_isSystem = cursor.getColumnIndex("isSystem");
    if (index_isSystem != -1 && !cursor.isNull(index_isSystem)) {
      model.isSystem = cursor.getInt(index_isSystem) == 1;
    } else {
      model.isSystem = false;
    }
    int index_lastUpdatedDate = cursor.getColumnIndex("lastUpdatedDate");
    if (index_lastUpdatedDate != -1 && !cursor.isNull(index_lastUpdatedDate)) {
      // The stored Long goes back through the same DateConverter that wrote it, which turns it
      // into a Date.
      model.lastUpdatedDate = global_typeConverterDateConverter.getModelValue(cursor.getLong(index_lastUpdatedDate));
    } else {
      model.lastUpdatedDate = null;
    }
  }

  @Override
  public final boolean exists(DAccountModel model, DatabaseWrapper wrapper) {
    // Runs a count query with the accountId condition; a count of 1 gives true and 0 gives false.
    return new Select(Method.count()).from(DAccountModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(DAccountModel model) {
    ConditionGroup clause = ConditionGroup.clause();
    // Only accountId goes into the clause, so models that differ in every other field still match
    // the same row.
    clause.and(DAccountModel_Table.accountId.eq(model.accountId));
    return clause;
  }

  @Override
  public final DAccountModel newInstance() {
    return new DAccountModel();
  }

  @Override
  public final BaseProperty getProperty(String name) {
    // The Table class quotes the name before matching it, so a name with or without backticks
    // resolves to the same column, and an unknown name throws.
    return DAccountModel_Table.getProperty(name);
  }
}
