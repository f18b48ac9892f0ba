/*
 * Converts DMsgStickModel objects to and from rows of the MsgStick table for DBFlow. Writes go
 * either into ContentValues or into a prepared statement whose placeholders follow the column list
 * of the insert queries, and reads go through loadFromCursor. The stickTime Date becomes a Long
 * and back through one DateConverter taken from the database holder at construction, so all writes
 * and reads share that converter. Existence checks and key lookups use stickId alone.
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
 * Maps DMsgStickModel to the `MsgStick` table. Columns are bound and read in the fixed order
 * stickId, stickTime, type.
 */
public final class DMsgStickModel_Adapter extends ModelAdapter<DMsgStickModel> {
  /**
   * Set once in the constructor; if the holder returns a converter of another class, the cast
   * makes construction fail with a ClassCastException.
   */
  private final DateConverter global_typeConverterDateConverter;

  public DMsgStickModel_Adapter(DatabaseHolder holder) {
    global_typeConverterDateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final Class<DMsgStickModel> getModelClass() {
    return DMsgStickModel.class;
  }

  @Override
  public final String getTableName() {
    return "`MsgStick`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return DMsgStickModel_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, DMsgStickModel model) {
    // A null stickId is written as SQL NULL rather than left out, so the key is always present in
    // the values.
    if (model.stickId != null) {
      values.put(DMsgStickModel_Table.stickId.getCursorKey(), model.stickId);
    } else {
      values.putNull(DMsgStickModel_Table.stickId.getCursorKey());
    }
    // The Date is converted to a Long first; a null result is stored as SQL NULL.
    Long refstickTime = global_typeConverterDateConverter.getDBValue(model.stickTime);
    if (refstickTime != null) {
      values.put(DMsgStickModel_Table.stickTime.getCursorKey(), refstickTime);
    } else {
      values.putNull(DMsgStickModel_Table.stickTime.getCursorKey());
    }
    // Unlike the two columns above, type is put with no null check.
    values.put(DMsgStickModel_Table.type.getCursorKey(), model.type);
  }

  @Override
  public final void bindToContentValues(ContentValues values, DMsgStickModel model) {
    // Updates carry the same three columns as inserts, the key included.
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, DMsgStickModel model, int start) {
    // Placeholders are start+1..start+3 in the same order as the insert queries.
    if (model.stickId != null) {
      statement.bindString(start + 1, model.stickId);
    } else {
      statement.bindNull(start + 1);
    }
    Long refstickTime = global_typeConverterDateConverter.getDBValue(model.stickTime);
    if (refstickTime != null) {
      statement.bindLong(start + 2, refstickTime);
    } else {
      statement.bindNull(start + 2);
    }
    // For example, with start 0, stickId binds to placeholder 1, the converted stickTime to 2 and
    // type to 3.
    statement.bindLong(start + 3, model.type);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, DMsgStickModel model) {
    // An offset of 0 lines the three bindings up with the three placeholders of the compiled
    // query.
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `MsgStick`(`stickId`,`stickTime`,`type`) VALUES (?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // The text matches the plain insert query, so a statement compiled from either takes the same
    // bindings.
    return "INSERT INTO `MsgStick`(`stickId`,`stickTime`,`type`) VALUES (?,?,?)";
  }

  /**
   * Replaces any existing row with the same stickId.
   */
  @Override
  public final String getInsertOrReplaceStatementQuery() {
    return "INSERT OR REPLACE INTO `MsgStick`(`stickId`,`stickTime`,`type`) VALUES (?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // Only stickId forms the primary key; INSERT OR REPLACE collides on it, and
    // getPrimaryConditionClause matches on it.
    return "CREATE TABLE IF NOT EXISTS `MsgStick`(`stickId` TEXT,`stickTime` INTEGER,`type` INTEGER, PRIMARY KEY(`stickId`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, DMsgStickModel model) {
    // Columns are looked up by name, so projection order does not matter. A missing column or SQL
    // NULL gives null, 0 or false.
    int index_stickId = cursor.getColumnIndex("stickId");
    if (index_stickId != -1 && !cursor.isNull(index_stickId)) {
      model.stickId = cursor.getString(index_stickId);
    } else {
      model.stickId = null;
    }
    int index_stickTime = cursor.getColumnIndex("stickTime");
    if (index_stickTime != -1 && !cursor.isNull(index_stickTime)) {
      // The stored Long goes back through the same converter to rebuild the Date.
      model.stickTime = global_typeConverterDateConverter.getModelValue(cursor.getLong(index_stickTime));
    } else {
      model.stickTime = null;
    }
    int index_type = cursor.getColumnIndex("type");
    if (index_type != -1 && !cursor.isNull(index_type)) {
      model.type = cursor.getInt(index_type);
    } else {
      // A missing column and a stored 0 both end up as type 0, so the two cannot be told apart
      // after loading.
      model.type = 0;
    }
  }

  @Override
  public final boolean exists(DMsgStickModel model, DatabaseWrapper wrapper) {
    // Counts the rows matching the key clause; any count above zero means the model is already
    // stored.
    return new Select(Method.count()).from(DMsgStickModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(DMsgStickModel model) {
    ConditionGroup clause = ConditionGroup.clause();
    // The clause holds only the stickId equality, since that single column is the whole primary
    // key.
    clause.and(DMsgStickModel_Table.stickId.eq(model.stickId));
    return clause;
  }

  @Override
  public final DMsgStickModel newInstance() {
    return new DMsgStickModel();
  }

  @Override
  public final BaseProperty getProperty(String name) {
    return DMsgStickModel_Table.getProperty(name);
  }
}
