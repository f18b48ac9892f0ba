/*
 * Maps NoDisturbingModel objects to rows of the `Nodisturbing` table and back, for DBFlow's
 * ModelAdapter machinery. The bind methods write the four columns into ContentValues or into
 * statement parameters, in the same column order as the INSERT query strings, and loadFromCursor
 * reverses the mapping. Dates go through the DateConverter taken from the database holder in the
 * constructor, so they are stored as INTEGER longs. A row is identified by instanceId alone: it is
 * the table's primary key, and it drives both getPrimaryConditionClause and exists.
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

public final class NoDisturbingModel_Adapter extends ModelAdapter<NoDisturbingModel> {
  private final DateConverter global_typeConverterDateConverter;

  public NoDisturbingModel_Adapter(DatabaseHolder holder) {
    // The converter is looked up once and reused by every bind and load call; the cast throws
    // ClassCastException if the holder maps Date to a converter of another type.
    global_typeConverterDateConverter = (DateConverter)holder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final Class<NoDisturbingModel> getModelClass() {
    return NoDisturbingModel.class;
  }

  @Override
  public final String getTableName() {
    return "`Nodisturbing`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return NoDisturbingModel_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, NoDisturbingModel model) {
    // instanceId is the only nullable non-date column, so only it and the date need a putNull
    // branch.
    if (model.instanceId != null) {
      values.put(NoDisturbingModel_Table.instanceId.getCursorKey(), model.instanceId);
    } else {
      values.putNull(NoDisturbingModel_Table.instanceId.getCursorKey());
    }
    // instanceType and msgReceiveMode are primitive ints, so they are always written, with 0 as
    // their unset value.
    values.put(NoDisturbingModel_Table.instanceType.getCursorKey(), model.instanceType);
    values.put(NoDisturbingModel_Table.msgReceiveMode.getCursorKey(), model.msgReceiveMode);
    // A null date is written as SQL NULL, so reading it back gives null.
    Long refLastUpdatedDate = null;
    if (model.getLastUpdatedDate() != null) {
      refLastUpdatedDate = global_typeConverterDateConverter.getDBValue(model.getLastUpdatedDate());
    }
    if (refLastUpdatedDate != null) {
      values.put(NoDisturbingModel_Table.lastUpdatedDate.getCursorKey(), refLastUpdatedDate);
    } else {
      values.putNull(NoDisturbingModel_Table.lastUpdatedDate.getCursorKey());
    }
  }

  @Override
  public final void bindToContentValues(ContentValues values, NoDisturbingModel model) {
    // Plain updates reuse the insert mapping because the table has no auto-increment column to
    // leave out.
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement sqLiteStatement, NoDisturbingModel model, int start) {
    // Statement parameters are 1-based and offset by start, so start 0 binds instanceId,
    // instanceType, msgReceiveMode and lastUpdatedDate to ?1 to ?4, matching the column list in
    // the INSERT queries.
    if (model.instanceId != null) {
      sqLiteStatement.bindString(start + 1, model.instanceId);
    } else {
      sqLiteStatement.bindNull(start + 1);
    }
    sqLiteStatement.bindLong(start + 2, model.instanceType);
    sqLiteStatement.bindLong(start + 3, model.msgReceiveMode);
    Long refLastUpdatedDate = null;
    if (model.getLastUpdatedDate() != null) {
      refLastUpdatedDate = global_typeConverterDateConverter.getDBValue(model.getLastUpdatedDate());
    }
    if (refLastUpdatedDate != null) {
      sqLiteStatement.bindLong(start + 4, refLastUpdatedDate);
    } else {
      sqLiteStatement.bindNull(start + 4);
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement sqLiteStatement, NoDisturbingModel model) {
    // A standalone statement has no preceding parameters, hence an offset of 0.
    bindToInsertStatement(sqLiteStatement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `Nodisturbing`(`instanceId`,`instanceType`,`msgReceiveMode`,`lastUpdatedDate`) VALUES (?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `Nodisturbing`(`instanceId`,`instanceType`,`msgReceiveMode`,`lastUpdatedDate`) VALUES (?,?,?,?)";
  }

  @Override
  public final String getInsertOrReplaceStatementQuery() {
    // When a row with the same instanceId already exists, SQLite deletes it and inserts this one
    // in its place.
    return "INSERT OR REPLACE INTO `Nodisturbing`(`instanceId`,`instanceType`,`msgReceiveMode`,`lastUpdatedDate`) VALUES (?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // instanceId is the only key column, so two models with equal instanceId share one row.
    return "CREATE TABLE IF NOT EXISTS `Nodisturbing`(`instanceId` TEXT,`instanceType` INTEGER,`msgReceiveMode` INTEGER,`lastUpdatedDate` INTEGER, PRIMARY KEY(`instanceId`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, NoDisturbingModel model) {
    // getColumnIndex returns -1 when the column is not in the result. An absent or NULL column
    // resets the field to null or 0 rather than keeping its old value, so a model loaded from a
    // partial projection loses whatever it held for the missing columns.
    int index_instanceId = cursor.getColumnIndex("instanceId");
    if (index_instanceId != -1 && !cursor.isNull(index_instanceId)) {
      model.instanceId = cursor.getString(index_instanceId);
    } else {
      model.instanceId = null;
    }
    int index_instanceType = cursor.getColumnIndex("instanceType");
    if (index_instanceType != -1 && !cursor.isNull(index_instanceType)) {
      model.instanceType = cursor.getInt(index_instanceType);
    } else {
      model.instanceType = 0;
    }
    int index_msgReceiveMode = cursor.getColumnIndex("msgReceiveMode");
    if (index_msgReceiveMode != -1 && !cursor.isNull(index_msgReceiveMode)) {
      model.msgReceiveMode = cursor.getInt(index_msgReceiveMode);
    } else {
      model.msgReceiveMode = 0;
    }
    int index_lastUpdatedDate = cursor.getColumnIndex("lastUpdatedDate");
    if (index_lastUpdatedDate != -1 && !cursor.isNull(index_lastUpdatedDate)) {
      // The stored long is converted back to a Date by the same converter used when binding.
      model.setLastUpdatedDate(global_typeConverterDateConverter.getModelValue(cursor.getLong(index_lastUpdatedDate)));
    } else {
      model.setLastUpdatedDate(null);
    }
  }

  @Override
  public final boolean exists(NoDisturbingModel model, DatabaseWrapper wrapper) {
    // Runs SELECT COUNT(*) restricted to this model's instanceId, so the result depends only on
    // the key, not on the other column values.
    return new Select(Method.count()).from(NoDisturbingModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(NoDisturbingModel model) {
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(NoDisturbingModel_Table.instanceId.eq(model.instanceId));
    return clause;
  }

  @Override
  public final NoDisturbingModel newInstance() {
    return new NoDisturbingModel();
  }

  @Override
  public final BaseProperty getProperty(String name) {
    return NoDisturbingModel_Table.getProperty(name);
  }
}
