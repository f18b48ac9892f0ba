/*
 * Translates DGroupServiceModel objects to and from rows of the GroupService table for the
 * library's ModelAdapter machinery. Writes go through bindToInsertValues or bindToInsertStatement
 * and reads go through loadFromCursor. Lookups of a stored row use getPrimaryConditionClause,
 * which exists also calls. The composite key of groupId and id in getCreationQuery is what makes
 * the insert-or-replace query overwrite one service of one group instead of adding a second row.
 * The six columns appear in the same order in the table class, the three insert queries and both
 * bind methods, so a new column has to be added to every one of them.
 */
package com.quaviro.sled.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * Maps DGroupServiceModel to the `GroupService` table. Columns are bound and read in the fixed
 * order groupId, id, name, icon, actionParams, orderNo.
 */
public final class DGroupServiceModel_Adapter extends ModelAdapter<DGroupServiceModel> {

  /**
   * No type converter is fetched here, because every column is a String or an int and binds
   * directly.
   */
  public DGroupServiceModel_Adapter(DatabaseHolder holder) {
  }

  @Override
  public final Class<DGroupServiceModel> getModelClass() {
    return DGroupServiceModel.class;
  }

  @Override
  public final String getTableName() {
    return "`GroupService`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return DGroupServiceModel_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, DGroupServiceModel model) {
    // A null field gets an explicit NULL in ContentValues, so an update through
    // bindToContentValues clears the stored value instead of leaving the old one.
    if (model.groupId != null) {
      values.put(DGroupServiceModel_Table.groupId.getCursorKey(), model.groupId);
    } else {
      values.putNull(DGroupServiceModel_Table.groupId.getCursorKey());
    }
    if (model.id != null) {
      values.put(DGroupServiceModel_Table.id.getCursorKey(), model.id);
    } else {
      values.putNull(DGroupServiceModel_Table.id.getCursorKey());
    }
    if (model.name != null) {
      values.put(DGroupServiceModel_Table.name.getCursorKey(), model.name);
    } else {
      values.putNull(DGroupServiceModel_Table.name.getCursorKey());
    }
    if (model.icon != null) {
      values.put(DGroupServiceModel_Table.icon.getCursorKey(), model.icon);
    } else {
      values.putNull(DGroupServiceModel_Table.icon.getCursorKey());
    }
    if (model.actionParams != null) {
      values.put(DGroupServiceModel_Table.actionParams.getCursorKey(), model.actionParams);
    } else {
      values.putNull(DGroupServiceModel_Table.actionParams.getCursorKey());
    }
    // orderNo is a primitive int, so it has no null branch and an unset value is stored as 0.
    values.put(DGroupServiceModel_Table.orderNo.getCursorKey(), model.orderNo);
  }

  @Override
  public final void bindToContentValues(ContentValues values, DGroupServiceModel model) {
    // Updates bind the same six columns as inserts, the key columns included.
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, DGroupServiceModel model, int start) {
    // Placeholders are start+1..start+6 in the same order as the insert queries.
    if (model.groupId != null) {
      statement.bindString(start + 1, model.groupId);
    } else {
      statement.bindNull(start + 1);
    }
    if (model.id != null) {
      statement.bindString(start + 2, model.id);
    } else {
      statement.bindNull(start + 2);
    }
    if (model.name != null) {
      statement.bindString(start + 3, model.name);
    } else {
      statement.bindNull(start + 3);
    }
    if (model.icon != null) {
      statement.bindString(start + 4, model.icon);
    } else {
      statement.bindNull(start + 4);
    }
    if (model.actionParams != null) {
      statement.bindString(start + 5, model.actionParams);
    } else {
      statement.bindNull(start + 5);
    }
    // The int widens to a long for bindLong; with start 0, orderNo fills placeholder 6.
    statement.bindLong(start + 6, model.orderNo);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, DGroupServiceModel model) {
    // Offset 0 makes the placeholders 1 through 6, matching the six question marks of the insert
    // queries.
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `GroupService`(`groupId`,`id`,`name`,`icon`,`actionParams`,`orderNo`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `GroupService`(`groupId`,`id`,`name`,`icon`,`actionParams`,`orderNo`) VALUES (?,?,?,?,?,?)";
  }

  /**
   * Replaces any existing row with the same groupId and id.
   */
  @Override
  public final String getInsertOrReplaceStatementQuery() {
    return "INSERT OR REPLACE INTO `GroupService`(`groupId`,`id`,`name`,`icon`,`actionParams`,`orderNo`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS lets this run again without failing once the table is there; PRIMARY
    // KEY(groupId, id) allows the same service id in two groups but only once within a group.
    return "CREATE TABLE IF NOT EXISTS `GroupService`(`groupId` TEXT,`id` TEXT,`name` TEXT,`icon` TEXT,`actionParams` TEXT,`orderNo` INTEGER, PRIMARY KEY(`groupId`,`id`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, DGroupServiceModel model) {
    // Columns are looked up by name, so projection order does not matter. A missing column or SQL
    // NULL gives null, 0 or false.
    int index_groupId = cursor.getColumnIndex("groupId");
    if (index_groupId != -1 && !cursor.isNull(index_groupId)) {
      model.groupId = cursor.getString(index_groupId);
    } else {
      model.groupId = null;
    }
    int index_id = cursor.getColumnIndex("id");
    if (index_id != -1 && !cursor.isNull(index_id)) {
      model.id = cursor.getString(index_id);
    } else {
      model.id = null;
    }
    int index_name = cursor.getColumnIndex("name");
    if (index_name != -1 && !cursor.isNull(index_name)) {
      model.name = cursor.getString(index_name);
    } else {
      model.name = null;
    }
    int index_icon = cursor.getColumnIndex("icon");
    if (index_icon != -1 && !cursor.isNull(index_icon)) {
      model.icon = cursor.getString(index_icon);
    } else {
      model.icon = null;
    }
    int index_actionParams = cursor.getColumnIndex("actionParams");
    if (index_actionParams != -1 && !cursor.isNull(index_actionParams)) {
      model.actionParams = cursor.getString(index_actionParams);
    } else {
      model.actionParams = null;
    }
    int index_orderNo = cursor.getColumnIndex("orderNo");
    if (index_orderNo != -1 && !cursor.isNull(index_orderNo)) {
      // getInt reads back the INTEGER value that bindLong wrote from the int field.
      model.orderNo = cursor.getInt(index_orderNo);
    } else {
      model.orderNo = 0;
    }
  }

  @Override
  public final boolean exists(DGroupServiceModel model, DatabaseWrapper wrapper) {
    // Counts rows matching both key columns and reports true for any count above zero, so a row is
    // found only when groupId and id both match.
    return new Select(Method.count()).from(DGroupServiceModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(DGroupServiceModel model) {
    ConditionGroup clause = ConditionGroup.clause();
    // The two conditions are joined with AND: groupId "g1" with id "s2" matches only that row, not
    // the other services of g1.
    clause.and(DGroupServiceModel_Table.groupId.eq(model.groupId));
    clause.and(DGroupServiceModel_Table.id.eq(model.id));
    return clause;
  }

  @Override
  public final DGroupServiceModel newInstance() {
    return new DGroupServiceModel();
  }

  @Override
  public final BaseProperty getProperty(String name) {
    // Delegates to the table class, which throws IllegalArgumentException for a name that is not
    // one of the six columns.
    return DGroupServiceModel_Table.getProperty(name);
  }
}
