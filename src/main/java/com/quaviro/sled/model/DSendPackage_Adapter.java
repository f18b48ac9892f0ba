/*
 * Moves DSendPackage objects to and from the `SendPackage` table, whose primary key is id.
 * bindToInsertValues fills ContentValues and bindToInsertStatement fills a prepared statement.
 * Both convert createTime with the Date converter that the constructor takes from the holder, and
 * loadFromCursor converts it back. exists and getPrimaryConditionClause identify a row by id
 * alone, and the column handles and name lookup come from DSendPackage_Table.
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
 * Maps DSendPackage to the `SendPackage` table. Columns are bound and read in the fixed order id,
 * packageModel, createTime.
 */
public final class DSendPackage_Adapter extends ModelAdapter<DSendPackage> {
  /**
   * Fetched once from the DatabaseHolder and used by every bind and load, so createTime is written
   * and read with the same conversion; the cast throws if the holder returns a converter of
   * another class.
   */
  private final DateConverter global_typeConverterDateConverter;

  public DSendPackage_Adapter(DatabaseHolder holder) {
    global_typeConverterDateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final Class<DSendPackage> getModelClass() {
    return DSendPackage.class;
  }

  @Override
  public final String getTableName() {
    return "`SendPackage`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return DSendPackage_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, DSendPackage model) {
    // A null id or packageModel is written as an explicit SQL NULL rather than left out, so all
    // three keys are always present in the values.
    if (model.id != null) {
      values.put(DSendPackage_Table.id.getCursorKey(), model.id);
    } else {
      values.putNull(DSendPackage_Table.id.getCursorKey());
    }
    if (model.packageModel != null) {
      values.put(DSendPackage_Table.packageModel.getCursorKey(), model.packageModel);
    } else {
      values.putNull(DSendPackage_Table.packageModel.getCursorKey());
    }
    // createTime becomes a Long, which matches its INTEGER column in the creation query; a null
    // result is stored as SQL NULL.
    Long refcreateTime = global_typeConverterDateConverter.getDBValue(model.createTime);
    if (refcreateTime != null) {
      values.put(DSendPackage_Table.createTime.getCursorKey(), refcreateTime);
    } else {
      values.putNull(DSendPackage_Table.createTime.getCursorKey());
    }
  }

  @Override
  public final void bindToContentValues(ContentValues values, DSendPackage model) {
    // Updates reuse the insert values, so an update also writes the id key column.
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, DSendPackage model, int start) {
    // Placeholders are start+1..start+3 in the same order as the insert queries.
    if (model.id != null) {
      statement.bindString(start + 1, model.id);
    } else {
      statement.bindNull(start + 1);
    }
    if (model.packageModel != null) {
      statement.bindString(start + 2, model.packageModel);
    } else {
      statement.bindNull(start + 2);
    }
    Long refcreateTime = global_typeConverterDateConverter.getDBValue(model.createTime);
    if (refcreateTime != null) {
      statement.bindLong(start + 3, refcreateTime);
    } else {
      statement.bindNull(start + 3);
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, DSendPackage model) {
    // With start 0, id goes to placeholder 1, packageModel to 2 and createTime to 3, the positions
    // in the INSERT queries below.
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `SendPackage`(`id`,`packageModel`,`createTime`) VALUES (?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // This is the same text as the plain insert query, so the compiled statement binds exactly as
    // bindToInsertStatement expects.
    return "INSERT INTO `SendPackage`(`id`,`packageModel`,`createTime`) VALUES (?,?,?)";
  }

  /**
   * Replaces any existing row with the same id.
   */
  @Override
  public final String getInsertOrReplaceStatementQuery() {
    return "INSERT OR REPLACE INTO `SendPackage`(`id`,`packageModel`,`createTime`) VALUES (?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // id is the only primary key column, and createTime is INTEGER because it holds the converted
    // Long; getList sorts on this stored value.
    return "CREATE TABLE IF NOT EXISTS `SendPackage`(`id` TEXT,`packageModel` TEXT,`createTime` INTEGER, PRIMARY KEY(`id`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, DSendPackage model) {
    // Columns are looked up by name, so projection order does not matter. A missing column or SQL
    // NULL gives null, 0 or false.
    int index_id = cursor.getColumnIndex("id");
    if (index_id != -1 && !cursor.isNull(index_id)) {
      model.id = cursor.getString(index_id);
    } else {
      model.id = null;
    }
    int index_packageModel = cursor.getColumnIndex("packageModel");
    if (index_packageModel != -1 && !cursor.isNull(index_packageModel)) {
      model.packageModel = cursor.getString(index_packageModel);
    } else {
      model.packageModel = null;
    }
    int index_createTime = cursor.getColumnIndex("createTime");
    if (index_createTime != -1 && !cursor.isNull(index_createTime)) {
      // The same converter that wrote the Long turns it back into a Date.
      model.createTime = global_typeConverterDateConverter.getModelValue(cursor.getLong(index_createTime));
    } else {
      model.createTime = null;
    }
  }

  @Override
  public final boolean exists(DSendPackage model, DatabaseWrapper wrapper) {
    // Counts the rows whose id equals the model's id; because id is the primary key, the count is
    // 0 or 1, and above zero means the row exists.
    return new Select(Method.count()).from(DSendPackage.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(DSendPackage model) {
    ConditionGroup clause = ConditionGroup.clause();
    // id is the only key column, so the clause holds a single equality condition.
    clause.and(DSendPackage_Table.id.eq(model.id));
    return clause;
  }

  @Override
  public final DSendPackage newInstance() {
    // Returns a blank DSendPackage; loadFromCursor then sets each of its three fields, so no field
    // keeps its initial value after a load.
    return new DSendPackage();
  }

  @Override
  public final BaseProperty getProperty(String name) {
    return DSendPackage_Table.getProperty(name);
  }
}
