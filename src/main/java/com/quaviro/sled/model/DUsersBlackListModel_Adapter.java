/*
 * Translates between DUsersBlackListModel and rows of `DUsersBlackList`, whose key is userId
 * alone. The Date field is not stored directly: the DateConverter taken from the database holder
 * turns it into a Long when binding ContentValues or statement placeholders. loadFromCursor turns
 * the stored INTEGER back into a Date with the same converter. exists and
 * getPrimaryConditionClause locate a row by userId only.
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
 * Maps DUsersBlackListModel to the `DUsersBlackList` table. Columns are bound and read in the
 * fixed order userId, createdDate.
 */
public final class DUsersBlackListModel_Adapter extends ModelAdapter<DUsersBlackListModel> {
  /**
   * Fetched once in the constructor and shared by every binder and by loadFromCursor, so writes
   * and reads use the same Date encoding; a holder converter of another type makes the
   * constructor's cast throw ClassCastException.
   */
  private final DateConverter global_typeConverterDateConverter;

  public DUsersBlackListModel_Adapter(DatabaseHolder holder) {
    global_typeConverterDateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final Class<DUsersBlackListModel> getModelClass() {
    return DUsersBlackListModel.class;
  }

  @Override
  public final String getTableName() {
    return "`DUsersBlackList`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return DUsersBlackListModel_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, DUsersBlackListModel model) {
    if (model.userId != null) {
      values.put(DUsersBlackListModel_Table.userId.getCursorKey(), model.userId);
    } else {
      values.putNull(DUsersBlackListModel_Table.userId.getCursorKey());
    }
    // The converted Long, not the Date, goes into the values; when the converter yields null the
    // column is set to NULL.
    Long refcreatedDate = global_typeConverterDateConverter.getDBValue(model.createdDate);
    if (refcreatedDate != null) {
      values.put(DUsersBlackListModel_Table.createdDate.getCursorKey(), refcreatedDate);
    } else {
      values.putNull(DUsersBlackListModel_Table.createdDate.getCursorKey());
    }
  }

  @Override
  public final void bindToContentValues(ContentValues values, DUsersBlackListModel model) {
    // Updates write the same two columns as inserts, userId included.
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, DUsersBlackListModel model, int start) {
    // Placeholders are start+1..start+2 in the same order as the insert queries.
    if (model.userId != null) {
      statement.bindString(start + 1, model.userId);
    } else {
      statement.bindNull(start + 1);
    }
    Long refcreatedDate = global_typeConverterDateConverter.getDBValue(model.createdDate);
    if (refcreatedDate != null) {
      // createdDate fills placeholder start+2 as a long, matching the INTEGER column.
      statement.bindLong(start + 2, refcreatedDate);
    } else {
      statement.bindNull(start + 2);
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, DUsersBlackListModel model) {
    // With start 0 the placeholders are 1 for userId and 2 for createdDate.
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `DUsersBlackList`(`userId`,`createdDate`) VALUES (?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `DUsersBlackList`(`userId`,`createdDate`) VALUES (?,?)";
  }

  /**
   * Replaces any existing row with the same userId.
   */
  @Override
  public final String getInsertOrReplaceStatementQuery() {
    return "INSERT OR REPLACE INTO `DUsersBlackList`(`userId`,`createdDate`) VALUES (?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // With userId as the only key each user is listed at most once; re-saving a listed user
    // through the insert-or-replace query keeps one row and overwrites createdDate.
    return "CREATE TABLE IF NOT EXISTS `DUsersBlackList`(`userId` TEXT,`createdDate` INTEGER, PRIMARY KEY(`userId`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, DUsersBlackListModel model) {
    // Columns are looked up by name, so projection order does not matter. A missing column or SQL
    // NULL gives null, 0 or false.
    int index_userId = cursor.getColumnIndex("userId");
    if (index_userId != -1 && !cursor.isNull(index_userId)) {
      model.userId = cursor.getString(index_userId);
    } else {
      model.userId = null;
    }
    int index_createdDate = cursor.getColumnIndex("createdDate");
    if (index_createdDate != -1 && !cursor.isNull(index_createdDate)) {
      // The stored long is turned back into a Date by the same converter that encoded it.
      model.createdDate = global_typeConverterDateConverter.getModelValue(cursor.getLong(index_createdDate));
    } else {
      model.createdDate = null;
    }
  }

  @Override
  public final boolean exists(DUsersBlackListModel model, DatabaseWrapper wrapper) {
    // Present when at least one row has this userId.
    return new Select(Method.count()).from(DUsersBlackListModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(DUsersBlackListModel model) {
    ConditionGroup clause = ConditionGroup.clause();
    // Only userId identifies a row; createdDate plays no part in matching.
    clause.and(DUsersBlackListModel_Table.userId.eq(model.userId));
    return clause;
  }

  @Override
  public final DUsersBlackListModel newInstance() {
    // Returns an empty model whose fields are null until loadFromCursor fills them.
    return new DUsersBlackListModel();
  }

  @Override
  public final BaseProperty getProperty(String name) {
    return DUsersBlackListModel_Table.getProperty(name);
  }
}
