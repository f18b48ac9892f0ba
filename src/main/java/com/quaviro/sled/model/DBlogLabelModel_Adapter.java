/*
 * Maps DBlogLabelModel objects to and from the `BlogLabelModel` table by reading and writing their
 * fields directly. Insert paths write the three fields either into ContentValues or into numbered
 * statement placeholders, and every SQL string here names the columns in the same order.
 * loadFromCursor reads them back by name. exists and getPrimaryConditionClause identify a row by
 * labelId alone, which the creation query also declares as the primary key.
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
 * Maps DBlogLabelModel to the `BlogLabelModel` table. Columns are bound and read in the fixed
 * order labelId, labelName, orderNo.
 */
public final class DBlogLabelModel_Adapter extends ModelAdapter<DBlogLabelModel> {

  public DBlogLabelModel_Adapter(DatabaseHolder holder) {
  }

  @Override
  public final Class<DBlogLabelModel> getModelClass() {
    return DBlogLabelModel.class;
  }

  @Override
  public final String getTableName() {
    return "`BlogLabelModel`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return DBlogLabelModel_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, DBlogLabelModel model) {
    // A null string is written as SQL NULL; orderNo is an int and is always written as a number.
    if (model.labelId != null) {
      values.put(DBlogLabelModel_Table.labelId.getCursorKey(), model.labelId);
    } else {
      values.putNull(DBlogLabelModel_Table.labelId.getCursorKey());
    }
    if (model.labelName != null) {
      values.put(DBlogLabelModel_Table.labelName.getCursorKey(), model.labelName);
    } else {
      values.putNull(DBlogLabelModel_Table.labelName.getCursorKey());
    }
    values.put(DBlogLabelModel_Table.orderNo.getCursorKey(), model.orderNo);
  }

  @Override
  public final void bindToContentValues(ContentValues values, DBlogLabelModel model) {
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, DBlogLabelModel model, int start) {
    // Placeholders are start+1..start+3 in the same order as the insert queries.
    if (model.labelId != null) {
      statement.bindString(start + 1, model.labelId);
    } else {
      statement.bindNull(start + 1);
    }
    if (model.labelName != null) {
      statement.bindString(start + 2, model.labelName);
    } else {
      statement.bindNull(start + 2);
    }
    // With start 0 the three values bind to positions 1, 2 and 3, matching the (?,?,?) of the
    // insert queries.
    statement.bindLong(start + 3, model.orderNo);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, DBlogLabelModel model) {
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    // A plain insert: because labelId is the primary key, inserting a second row with an existing
    // labelId violates the key constraint.
    return "INSERT INTO `BlogLabelModel`(`labelId`,`labelName`,`orderNo`) VALUES (?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `BlogLabelModel`(`labelId`,`labelName`,`orderNo`) VALUES (?,?,?)";
  }

  /**
   * Replaces any existing row with the same labelId.
   */
  @Override
  public final String getInsertOrReplaceStatementQuery() {
    // Under SQLite, the old row is deleted and the new one inserted, so all three columns take the
    // new values.
    return "INSERT OR REPLACE INTO `BlogLabelModel`(`labelId`,`labelName`,`orderNo`) VALUES (?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS lets this run without error when the table already exists. labelId is TEXT and
    // is the primary key, so it decides both replacement and existence.
    return "CREATE TABLE IF NOT EXISTS `BlogLabelModel`(`labelId` TEXT,`labelName` TEXT,`orderNo` INTEGER, PRIMARY KEY(`labelId`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, DBlogLabelModel model) {
    // Columns are looked up by name, so projection order does not matter. A missing column or SQL
    // NULL gives null, 0 or false.
    int index_labelId = cursor.getColumnIndex("labelId");
    if (index_labelId != -1 && !cursor.isNull(index_labelId)) {
      model.labelId = cursor.getString(index_labelId);
    } else {
      model.labelId = null;
    }
    int index_labelName = cursor.getColumnIndex("labelName");
    if (index_labelName != -1 && !cursor.isNull(index_labelName)) {
      model.labelName = cursor.getString(index_labelName);
    } else {
      model.labelName = null;
    }
    int index_orderNo = cursor.getColumnIndex("orderNo");
    if (index_orderNo != -1 && !cursor.isNull(index_orderNo)) {
      model.orderNo = cursor.getInt(index_orderNo);
    } else {
      model.orderNo = 0;
    }
  }

  @Override
  public final boolean exists(DBlogLabelModel model, DatabaseWrapper wrapper) {
    // Counts rows with this model's labelId; any count above zero means the label is stored.
    return new Select(Method.count()).from(DBlogLabelModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(DBlogLabelModel model) {
    ConditionGroup clause = ConditionGroup.clause();
    // Only labelId goes into the clause, so labels that differ only in name or orderNo count as
    // the same row.
    clause.and(DBlogLabelModel_Table.labelId.eq(model.labelId));
    return clause;
  }

  @Override
  public final DBlogLabelModel newInstance() {
    // Returns a label with null strings and orderNo 0, which loadFromCursor can then fill.
    return new DBlogLabelModel();
  }

  @Override
  public final BaseProperty getProperty(String name) {
    // Delegates column-name lookup to DBlogLabelModel_Table.
    return DBlogLabelModel_Table.getProperty(name);
  }
}
