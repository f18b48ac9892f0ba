/*
 * Maps DGroupUserRelationModel objects to and from rows of the Rela_GroupUser SQLite table as a
 * DBFlow ModelAdapter. Writes go through bindToInsertValues or bindToInsertStatement, which must
 * emit the twelve columns in the same order as the column lists in the insert query strings. Reads
 * go through loadFromCursor, which looks up each column by name. The Date column passes through a
 * DateConverter taken from the database holder. Rows are identified by the composite primary key
 * groupId plus userId, which getPrimaryConditionClause builds and exists relies on.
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

public final class DGroupUserRelationModel_Adapter extends ModelAdapter<DGroupUserRelationModel> {

  /**
   * Fetched once per adapter from the holder and used in both directions for lastUpdatedDate:
   * getDBValue when writing and getModelValue when reading.
   */
  private final DateConverter global_typeConverterDateConverter;

  public DGroupUserRelationModel_Adapter(DatabaseHolder holder) {
    // The cast assumes the holder registered a DateConverter for Date; any other converter type
    // fails here with ClassCastException when the adapter is built.
    global_typeConverterDateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final Class<DGroupUserRelationModel> getModelClass() {
    return DGroupUserRelationModel.class;
  }

  @Override
  public final String getTableName() {
    // Backtick-quoted so it can be spliced straight into SQL; the same quoted name appears in
    // every query string below.
    return "`Rela_GroupUser`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return DGroupUserRelationModel_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, DGroupUserRelationModel model) {
    if (model.getGroupId() != null) {
      values.put(DGroupUserRelationModel_Table.groupId.getCursorKey(), model.getGroupId());
    } else {
      values.putNull(DGroupUserRelationModel_Table.groupId.getCursorKey());
    }

    if (model.getUserId() != null) {
      values.put(DGroupUserRelationModel_Table.userId.getCursorKey(), model.getUserId());
    } else {
      values.putNull(DGroupUserRelationModel_Table.userId.getCursorKey());
    }

    if (model.getName() != null) {
      values.put(DGroupUserRelationModel_Table.name.getCursorKey(), model.getName());
    } else {
      values.putNull(DGroupUserRelationModel_Table.name.getCursorKey());
    }

    // memberRole, status, silentStatus, silentExpireTime and orderNo are written unconditionally
    // from primitives, so this path never stores NULL in them; loadFromCursor reads a NULL in
    // these columns back as zero.
    values.put(DGroupUserRelationModel_Table.memberRole.getCursorKey(), model.getMemberRole());
    // Converted to the converter's Long form before storing; a null Date and a null conversion
    // result both end in putNull.
    Long refglobal_typeConverterDateConverterlastUpdatedDate = null;
    if (model.getLastUpdatedDate() != null) {
      refglobal_typeConverterDateConverterlastUpdatedDate = global_typeConverterDateConverter.getDBValue(model.getLastUpdatedDate());
    }
    if (refglobal_typeConverterDateConverterlastUpdatedDate != null) {
      values.put(DGroupUserRelationModel_Table.lastUpdatedDate.getCursorKey(), refglobal_typeConverterDateConverterlastUpdatedDate);
    } else {
      values.putNull(DGroupUserRelationModel_Table.lastUpdatedDate.getCursorKey());
    }
    values.put(DGroupUserRelationModel_Table.status.getCursorKey(), model.getStatus());
    // Stored as 1 or 0 in an INTEGER column; loadFromCursor treats only 1 as true.
    values.put(DGroupUserRelationModel_Table.isUserEnable.getCursorKey(), model.isUserEnable ? 1 : 0);
    values.put(DGroupUserRelationModel_Table.silentStatus.getCursorKey(), model.silentStatus);
    values.put(DGroupUserRelationModel_Table.silentExpireTime.getCursorKey(), model.silentExpireTime);
    if (model.nickName != null) {
      values.put(DGroupUserRelationModel_Table.nickName.getCursorKey(), model.nickName);
    } else {
      values.putNull(DGroupUserRelationModel_Table.nickName.getCursorKey());
    }

    values.put(DGroupUserRelationModel_Table.orderNo.getCursorKey(), model.orderNo);
    if (model.namePinYin != null) {
      values.put(DGroupUserRelationModel_Table.namePinYin.getCursorKey(), model.namePinYin);
    } else {
      values.putNull(DGroupUserRelationModel_Table.namePinYin.getCursorKey());
    }

  }

  @Override
  public final void bindToContentValues(ContentValues values, DGroupUserRelationModel model) {
    // Update values are the insert values, so the key columns groupId and userId are written as
    // well.
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, DGroupUserRelationModel model, int start) {
    if (model.getGroupId() != null) {
      statement.bindString(start + 1, model.getGroupId());
    } else {
      statement.bindNull(start + 1);
    }

    if (model.getUserId() != null) {
      statement.bindString(start + 2, model.getUserId());
    } else {
      statement.bindNull(start + 2);
    }

    if (model.getName() != null) {
      statement.bindString(start + 3, model.getName());
    } else {
      statement.bindNull(start + 3);
    }

    statement.bindLong(start + 4, model.getMemberRole());
    // Converted and null-checked before bindLong, since bindLong takes a primitive long and
    // unboxing a null Long would throw NullPointerException.
    Long refglobal_typeConverterDateConverterlastUpdatedDate = null;
    if (model.getLastUpdatedDate() != null) {
      refglobal_typeConverterDateConverterlastUpdatedDate = global_typeConverterDateConverter.getDBValue(model.getLastUpdatedDate());
    }
    if (refglobal_typeConverterDateConverterlastUpdatedDate != null) {
      statement.bindLong(start + 5, refglobal_typeConverterDateConverterlastUpdatedDate);
    } else {
      statement.bindNull(start + 5);
    }
    statement.bindLong(start + 6, model.getStatus());
    statement.bindLong(start + 7, model.isUserEnable  ? 1 : 0);
    statement.bindLong(start + 8, model.silentStatus);
    statement.bindLong(start + 9, model.silentExpireTime);
    if (model.nickName != null) {
      statement.bindString(start + 10, model.nickName);
    } else {
      statement.bindNull(start + 10);
    }

    statement.bindLong(start + 11, model.orderNo);
    if (model.namePinYin != null) {
      statement.bindString(start + 12, model.namePinYin);
    } else {
      statement.bindNull(start + 12);
    }

  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, DGroupUserRelationModel model) {
    // Delegates with start 0, so plain statements use parameters 1 to 12.
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `Rela_GroupUser`(`groupId`,`userId`,`name`,`memberRole`,`lastUpdatedDate`,`status`,`isUserEnable`,`silentStatus`,`silentExpireTime`,`nickName`,`orderNo`,`namePinYin`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `Rela_GroupUser`(`groupId`,`userId`,`name`,`memberRole`,`lastUpdatedDate`,`status`,`isUserEnable`,`silentStatus`,`silentExpireTime`,`nickName`,`orderNo`,`namePinYin`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getInsertOrReplaceStatementQuery() {
    // Because of the composite primary key, a row whose groupId and userId already exist is
    // replaced as a whole instead of the insert failing.
    return "INSERT OR REPLACE INTO `Rela_GroupUser`(`groupId`,`userId`,`name`,`memberRole`,`lastUpdatedDate`,`status`,`isUserEnable`,`silentStatus`,`silentExpireTime`,`nickName`,`orderNo`,`namePinYin`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // Only the pair groupId, userId must be unique, so one userId can appear under many groupIds
    // and the reverse. lastUpdatedDate is an INTEGER column holding the converter's Long value.
    return "CREATE TABLE IF NOT EXISTS `Rela_GroupUser`(`groupId` TEXT,`userId` TEXT,`name` TEXT,`memberRole` INTEGER,`lastUpdatedDate` INTEGER,`status` INTEGER,`isUserEnable` INTEGER,`silentStatus` INTEGER,`silentExpireTime` INTEGER,`nickName` TEXT,`orderNo` INTEGER,`namePinYin` TEXT, PRIMARY KEY(`groupId`,`userId`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, DGroupUserRelationModel model) {
    int indexgroupId = cursor.getColumnIndex("groupId");
    if (indexgroupId != -1 && !cursor.isNull(indexgroupId)) {
      model.setGroupId(cursor.getString(indexgroupId));
    } else {
      model.setGroupId(null);
    }

    int indexuserId = cursor.getColumnIndex("userId");
    if (indexuserId != -1 && !cursor.isNull(indexuserId)) {
      model.setUserId(cursor.getString(indexuserId));
    } else {
      model.setUserId(null);
    }

    int indexname = cursor.getColumnIndex("name");
    if (indexname != -1 && !cursor.isNull(indexname)) {
      model.setName(cursor.getString(indexname));
    } else {
      model.setName(null);
    }

    int indexmemberRole = cursor.getColumnIndex("memberRole");
    if (indexmemberRole != -1 && !cursor.isNull(indexmemberRole)) {
      model.setMemberRole(cursor.getInt(indexmemberRole));
    } else {
      model.setMemberRole(0);
    }

    int indexlastUpdatedDate = cursor.getColumnIndex("lastUpdatedDate");
    if (indexlastUpdatedDate != -1 && !cursor.isNull(indexlastUpdatedDate)) {
      model.setLastUpdatedDate(global_typeConverterDateConverter.getModelValue(cursor.getLong(indexlastUpdatedDate)));
    } else {
      model.setLastUpdatedDate(null);
    }

    int indexstatus = cursor.getColumnIndex("status");
    if (indexstatus != -1 && !cursor.isNull(indexstatus)) {
      model.setStatus(cursor.getInt(indexstatus));
    } else {
      model.setStatus(0);
    }

    int indexisUserEnable = cursor.getColumnIndex("isUserEnable");
    if (indexisUserEnable != -1 && !cursor.isNull(indexisUserEnable)) {
      // Only the exact value 1 becomes true; 0 and any other stored integer read as false.
      model.isUserEnable = cursor.getInt(indexisUserEnable) == 1;
    } else {
      model.isUserEnable = false;
    }

    int indexsilentStatus = cursor.getColumnIndex("silentStatus");
    if (indexsilentStatus != -1 && !cursor.isNull(indexsilentStatus)) {
      model.silentStatus = cursor.getInt(indexsilentStatus);
    } else {
      model.silentStatus = 0;
    }

    int indexsilentExpireTime = cursor.getColumnIndex("silentExpireTime");
    if (indexsilentExpireTime != -1 && !cursor.isNull(indexsilentExpireTime)) {
      model.silentExpireTime = cursor.getLong(indexsilentExpireTime);
    } else {
      model.silentExpireTime = 0L;
    }

    int indexnickName = cursor.getColumnIndex("nickName");
    if (indexnickName != -1 && !cursor.isNull(indexnickName)) {
      model.nickName = cursor.getString(indexnickName);
    } else {
      model.nickName = null;
    }

    int indexorderNo = cursor.getColumnIndex("orderNo");
    if (indexorderNo != -1 && !cursor.isNull(indexorderNo)) {
      model.orderNo = cursor.getInt(indexorderNo);
    } else {
      model.orderNo = 0;
    }

    int indexnamePinYin = cursor.getColumnIndex("namePinYin");
    if (indexnamePinYin != -1 && !cursor.isNull(indexnamePinYin)) {
      model.namePinYin = cursor.getString(indexnamePinYin);
    } else {
      model.namePinYin = null;
    }

  }

  @Override
  public final boolean exists(DGroupUserRelationModel model, DatabaseWrapper wrapper) {
    return new Select(Method.count())
    .from(DGroupUserRelationModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0L;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(DGroupUserRelationModel model) {
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(DGroupUserRelationModel_Table.groupId.eq(model.getGroupId()));
    clause.and(DGroupUserRelationModel_Table.userId.eq(model.getUserId()));
    return clause;
  }

  @Override
  public final DGroupUserRelationModel newInstance() {
    return new DGroupUserRelationModel();
  }

  @Override
  public final BaseProperty getProperty(String name) {
    return DGroupUserRelationModel_Table.getProperty(name);
  }

}
