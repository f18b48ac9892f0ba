/*
 * Maps RobotsModel to the `RobotsModel` table for DBFlow: it supplies the SQL text for create,
 * insert and insert-or-replace, binds model fields to ContentValues or statement placeholders, and
 * reads rows back by column name. robotId is the primary key, and exists and
 * getPrimaryConditionClause both match on it alone. All four columns are TEXT, so no type
 * converters are involved.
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
 * Maps RobotsModel to the `RobotsModel` table. Columns are bound and read in the fixed order
 * robotId, name, avatar, description.
 */
public final class RobotsModel_Adapter extends ModelAdapter<RobotsModel> {

  /**
   * Takes nothing from the holder; with four plain string columns there is no converter to look
   * up.
   */
  public RobotsModel_Adapter(DatabaseHolder holder) {
  }

  @Override
  public final Class<RobotsModel> getModelClass() {
    return RobotsModel.class;
  }

  @Override
  public final String getTableName() {
    return "`RobotsModel`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return RobotsModel_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, RobotsModel model) {
    if (model.robotId != null) {
      values.put(RobotsModel_Table.robotId.getCursorKey(), model.robotId);
    } else {
      values.putNull(RobotsModel_Table.robotId.getCursorKey());
    }
    if (model.name != null) {
      values.put(RobotsModel_Table.name.getCursorKey(), model.name);
    } else {
      values.putNull(RobotsModel_Table.name.getCursorKey());
    }
    if (model.avatar != null) {
      values.put(RobotsModel_Table.avatar.getCursorKey(), model.avatar);
    } else {
      values.putNull(RobotsModel_Table.avatar.getCursorKey());
    }
    if (model.description != null) {
      values.put(RobotsModel_Table.description.getCursorKey(), model.description);
    } else {
      values.putNull(RobotsModel_Table.description.getCursorKey());
    }
  }

  @Override
  public final void bindToContentValues(ContentValues values, RobotsModel model) {
    // Updates write the same four columns as inserts, including the primary key robotId.
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, RobotsModel model, int start) {
    // Placeholders are start+1..start+4 in the same order as the insert queries.
    if (model.robotId != null) {
      statement.bindString(start + 1, model.robotId);
    } else {
      statement.bindNull(start + 1);
    }
    if (model.name != null) {
      statement.bindString(start + 2, model.name);
    } else {
      statement.bindNull(start + 2);
    }
    if (model.avatar != null) {
      statement.bindString(start + 3, model.avatar);
    } else {
      statement.bindNull(start + 3);
    }
    if (model.description != null) {
      statement.bindString(start + 4, model.description);
    } else {
      statement.bindNull(start + 4);
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, RobotsModel model) {
    // An offset of 0 puts the fields at placeholders 1 to 4, matching the four ? marks in the
    // queries below.
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `RobotsModel`(`robotId`,`name`,`avatar`,`description`) VALUES (?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Identical to the insert query, so a compiled statement is bound with the same four
    // placeholders in the same order.
    return "INSERT INTO `RobotsModel`(`robotId`,`name`,`avatar`,`description`) VALUES (?,?,?,?)";
  }

  /**
   * Replaces any existing row with the same robotId.
   */
  @Override
  public final String getInsertOrReplaceStatementQuery() {
    return "INSERT OR REPLACE INTO `RobotsModel`(`robotId`,`name`,`avatar`,`description`) VALUES (?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS makes repeated creation harmless; since robotId is the primary key, a plain
    // INSERT with an existing robotId fails with a constraint error, while the insert-or-replace
    // form overwrites that row.
    return "CREATE TABLE IF NOT EXISTS `RobotsModel`(`robotId` TEXT,`name` TEXT,`avatar` TEXT,`description` TEXT, PRIMARY KEY(`robotId`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, RobotsModel model) {
    // Columns are looked up by name, so projection order does not matter. A missing column or SQL
    // NULL gives null, 0 or false.
    int index_robotId = cursor.getColumnIndex("robotId");
    // An index of -1 means the column is absent from the cursor's projection.
    if (index_robotId != -1 && !cursor.isNull(index_robotId)) {
      model.robotId = cursor.getString(index_robotId);
    } else {
      model.robotId = null;
    }
    int index_name = cursor.getColumnIndex("name");
    if (index_name != -1 && !cursor.isNull(index_name)) {
      model.name = cursor.getString(index_name);
    } else {
      model.name = null;
    }
    int index_avatar = cursor.getColumnIndex("avatar");
    if (index_avatar != -1 && !cursor.isNull(index_avatar)) {
      model.avatar = cursor.getString(index_avatar);
    } else {
      model.avatar = null;
    }
    int index_description = cursor.getColumnIndex("description");
    if (index_description != -1 && !cursor.isNull(index_description)) {
      model.description = cursor.getString(index_description);
    } else {
      model.description = null;
    }
  }

  @Override
  public final boolean exists(RobotsModel model, DatabaseWrapper wrapper) {
    // Issues a SELECT COUNT query on robotId each time it is called; any count of 1 or more means
    // the row exists.
    return new Select(Method.count()).from(RobotsModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(RobotsModel model) {
    ConditionGroup clause = ConditionGroup.clause();
    // Matches on robotId only, so two models with the same robotId but different names refer to
    // the same row.
    clause.and(RobotsModel_Table.robotId.eq(model.robotId));
    return clause;
  }

  @Override
  public final RobotsModel newInstance() {
    // Gives an empty model that loadFromCursor then fills field by field.
    return new RobotsModel();
  }

  @Override
  public final BaseProperty getProperty(String name) {
    return RobotsModel_Table.getProperty(name);
  }
}
