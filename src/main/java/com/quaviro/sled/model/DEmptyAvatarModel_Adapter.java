/*
 * Translates between DEmptyAvatarModel objects and rows of the EmptyAvatar table for the DBFlow
 * runtime. The constructor fetches the Date type converter from the database holder once, and
 * every write path and loadFromCursor use it, so lastUpdatedDate is an INTEGER column but a Date
 * in the model. Writes take one of two routes: bindToInsertValues fills ContentValues keyed by
 * column name, while bindToInsertStatement fills the positional placeholders of the INSERT texts.
 * The avatarUrl primary key alone drives getPrimaryConditionClause, and exists builds on that
 * clause.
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
 * Maps DEmptyAvatarModel to the `EmptyAvatar` table. Columns are bound and read in the fixed order
 * avatarUrl, lastUpdatedDate.
 */
public final class DEmptyAvatarModel_Adapter extends ModelAdapter<DEmptyAvatarModel> {
  /**
   * Cast from the holder's converter for Date; a converter of any other class there makes
   * construction throw ClassCastException.
   */
  private final DateConverter global_typeConverterDateConverter;

  public DEmptyAvatarModel_Adapter(DatabaseHolder holder) {
    global_typeConverterDateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final Class<DEmptyAvatarModel> getModelClass() {
    return DEmptyAvatarModel.class;
  }

  @Override
  public final String getTableName() {
    return "`EmptyAvatar`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return DEmptyAvatarModel_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, DEmptyAvatarModel model) {
    // A null field is written as an explicit SQL NULL, so both columns are always present in the
    // values.
    if (model.avatarUrl != null) {
      values.put(DEmptyAvatarModel_Table.avatarUrl.getCursorKey(), model.avatarUrl);
    } else {
      values.putNull(DEmptyAvatarModel_Table.avatarUrl.getCursorKey());
    }
    // The converter turns the Date into a Long; a null result is stored as NULL.
    Long reflastUpdatedDate = global_typeConverterDateConverter.getDBValue(model.lastUpdatedDate);
    if (reflastUpdatedDate != null) {
      values.put(DEmptyAvatarModel_Table.lastUpdatedDate.getCursorKey(), reflastUpdatedDate);
    } else {
      values.putNull(DEmptyAvatarModel_Table.lastUpdatedDate.getCursorKey());
    }
  }

  @Override
  public final void bindToContentValues(ContentValues values, DEmptyAvatarModel model) {
    // Updates bind the same two columns as inserts, key included.
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, DEmptyAvatarModel model, int start) {
    // Placeholders are start+1..start+2 in the same order as the insert queries.
    if (model.avatarUrl != null) {
      statement.bindString(start + 1, model.avatarUrl);
    } else {
      statement.bindNull(start + 1);
    }
    Long reflastUpdatedDate = global_typeConverterDateConverter.getDBValue(model.lastUpdatedDate);
    if (reflastUpdatedDate != null) {
      statement.bindLong(start + 2, reflastUpdatedDate);
    } else {
      statement.bindNull(start + 2);
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, DEmptyAvatarModel model) {
    // With start 0, avatarUrl takes placeholder 1 and lastUpdatedDate placeholder 2, the two ?
    // marks of the insert texts.
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `EmptyAvatar`(`avatarUrl`,`lastUpdatedDate`) VALUES (?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Same text as getInsertStatementQuery; both must keep the column order used by the bind
    // methods.
    return "INSERT INTO `EmptyAvatar`(`avatarUrl`,`lastUpdatedDate`) VALUES (?,?)";
  }

  /**
   * Replaces any existing row with the same avatarUrl.
   */
  @Override
  public final String getInsertOrReplaceStatementQuery() {
    return "INSERT OR REPLACE INTO `EmptyAvatar`(`avatarUrl`,`lastUpdatedDate`) VALUES (?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // avatarUrl is the primary key, so each address has one row, and IF NOT EXISTS lets the
    // statement run against a table that already exists.
    return "CREATE TABLE IF NOT EXISTS `EmptyAvatar`(`avatarUrl` TEXT,`lastUpdatedDate` INTEGER, PRIMARY KEY(`avatarUrl`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, DEmptyAvatarModel model) {
    // Columns are looked up by name, so projection order does not matter. A missing column or SQL
    // NULL gives null, 0 or false.
    int index_avatarUrl = cursor.getColumnIndex("avatarUrl");
    // An index of -1 means the cursor's projection lacks the column.
    if (index_avatarUrl != -1 && !cursor.isNull(index_avatarUrl)) {
      model.avatarUrl = cursor.getString(index_avatarUrl);
    } else {
      model.avatarUrl = null;
    }
    int index_lastUpdatedDate = cursor.getColumnIndex("lastUpdatedDate");
    if (index_lastUpdatedDate != -1 && !cursor.isNull(index_lastUpdatedDate)) {
      // The stored long goes back through the same converter, giving a Date again.
      model.lastUpdatedDate = global_typeConverterDateConverter.getModelValue(cursor.getLong(index_lastUpdatedDate));
    } else {
      model.lastUpdatedDate = null;
    }
  }

  @Override
  public final boolean exists(DEmptyAvatarModel model, DatabaseWrapper wrapper) {
    // True when the count of rows matching the key clause is above 0.
    return new Select(Method.count()).from(DEmptyAvatarModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(DEmptyAvatarModel model) {
    ConditionGroup clause = ConditionGroup.clause();
    // lastUpdatedDate plays no part in identity.
    clause.and(DEmptyAvatarModel_Table.avatarUrl.eq(model.avatarUrl));
    return clause;
  }

  @Override
  public final DEmptyAvatarModel newInstance() {
    return new DEmptyAvatarModel();
  }

  @Override
  public final BaseProperty getProperty(String name) {
    return DEmptyAvatarModel_Table.getProperty(name);
  }
}
