/*
 * Connects UdsModule to DBFlow. It supplies the table name, the create and insert SQL, statement
 * and ContentValues binding, and cursor loading. The key clause that DBFlow uses for updates,
 * deletes and existence checks is built from moduleId alone. The column positions used in the
 * binding methods must stay in step with the column lists in the three insert queries and with
 * UdsModule_Table.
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
 * Maps UdsModule to the `uds_modules` table. Columns are bound and read in the fixed order
 * moduleId, name, version, config.
 */
public final class UdsModule_Adapter extends ModelAdapter<UdsModule> {

  /**
   * The holder argument is not used.
   */
  public UdsModule_Adapter(DatabaseHolder holder) {
  }

  @Override
  public final Class<UdsModule> getModelClass() {
    return UdsModule.class;
  }

  @Override
  public final String getTableName() {
    // Backtick-quoted so that it can be placed directly into generated SQL.
    return "`uds_modules`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return UdsModule_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, UdsModule model) {
    // Each null field is stored as SQL NULL through putNull, and any other value is stored as its
    // string.
    if (model.moduleId != null) {
      values.put(UdsModule_Table.moduleId.getCursorKey(), model.moduleId);
    } else {
      values.putNull(UdsModule_Table.moduleId.getCursorKey());
    }
    if (model.name != null) {
      values.put(UdsModule_Table.name.getCursorKey(), model.name);
    } else {
      values.putNull(UdsModule_Table.name.getCursorKey());
    }
    if (model.version != null) {
      values.put(UdsModule_Table.version.getCursorKey(), model.version);
    } else {
      values.putNull(UdsModule_Table.version.getCursorKey());
    }
    if (model.config != null) {
      values.put(UdsModule_Table.config.getCursorKey(), model.config);
    } else {
      values.putNull(UdsModule_Table.config.getCursorKey());
    }
  }

  @Override
  public final void bindToContentValues(ContentValues values, UdsModule model) {
    // Updates use the same four values, so an update also rewrites moduleId along with the other
    // columns.
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, UdsModule model, int start) {
    // Placeholders are start+1..start+4 in the same order as the insert queries.
    if (model.moduleId != null) {
      // Example: with start 0, moduleId binds to 1 and config to 4; a caller that puts these
      // values after other placeholders passes their count as start.
      statement.bindString(start + 1, model.moduleId);
    } else {
      statement.bindNull(start + 1);
    }
    if (model.name != null) {
      statement.bindString(start + 2, model.name);
    } else {
      statement.bindNull(start + 2);
    }
    if (model.version != null) {
      statement.bindString(start + 3, model.version);
    } else {
      statement.bindNull(start + 3);
    }
    if (model.config != null) {
      statement.bindString(start + 4, model.config);
    } else {
      statement.bindNull(start + 4);
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, UdsModule model) {
    // Start 0 matches the four placeholders of the insert queries directly.
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    // A plain insert; a second row with an existing moduleId breaks the primary key, while the
    // replace query removes the old row instead.
    return "INSERT INTO `uds_modules`(`moduleId`,`name`,`version`,`config`) VALUES (?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `uds_modules`(`moduleId`,`name`,`version`,`config`) VALUES (?,?,?,?)";
  }

  /**
   * Replaces any existing row with the same moduleId.
   */
  @Override
  public final String getInsertOrReplaceStatementQuery() {
    return "INSERT OR REPLACE INTO `uds_modules`(`moduleId`,`name`,`version`,`config`) VALUES (?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS makes repeated calls harmless, but it also leaves an older table unchanged
    // when columns are added here later.
    return "CREATE TABLE IF NOT EXISTS `uds_modules`(`moduleId` TEXT,`name` TEXT,`version` TEXT,`config` TEXT, PRIMARY KEY(`moduleId`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, UdsModule model) {
    // Columns are looked up by name, so projection order does not matter. A missing column or SQL
    // NULL gives null, 0 or false.
    int index_moduleId = cursor.getColumnIndex("moduleId");
    if (index_moduleId != -1 && !cursor.isNull(index_moduleId)) {
      model.moduleId = cursor.getString(index_moduleId);
    } else {
      model.moduleId = null;
    }
    int index_name = cursor.getColumnIndex("name");
    if (index_name != -1 && !cursor.isNull(index_name)) {
      model.name = cursor.getString(index_name);
    } else {
      model.name = null;
    }
    int index_version = cursor.getColumnIndex("version");
    if (index_version != -1 && !cursor.isNull(index_version)) {
      model.version = cursor.getString(index_version);
    } else {
      model.version = null;
    }
    int index_config = cursor.getColumnIndex("config");
    if (index_config != -1 && !cursor.isNull(index_config)) {
      model.config = cursor.getString(index_config);
    } else {
      model.config = null;
    }
  }

  @Override
  public final boolean exists(UdsModule model, DatabaseWrapper wrapper) {
    // Counts the rows that match the key clause; the model exists when that count is above zero.
    return new Select(Method.count()).from(UdsModule.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(UdsModule model) {
    ConditionGroup clause = ConditionGroup.clause();
    // Only moduleId identifies a row, so two models that differ in name, version or config but
    // share an id refer to the same row.
    clause.and(UdsModule_Table.moduleId.eq(model.moduleId));
    return clause;
  }

  @Override
  public final UdsModule newInstance() {
    // Gives the empty object that loadFromCursor fills for each row read.
    return new UdsModule();
  }

  @Override
  public final BaseProperty getProperty(String name) {
    // Delegates to UdsModule_Table.getProperty, which accepts names with or without backticks and
    // throws IllegalArgumentException for any other name.
    return UdsModule_Table.getProperty(name);
  }
}
