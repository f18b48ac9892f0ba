/*
 * Tells DBFlow how to store BusinessConfigsModel rows: the table name, the create query with code
 * as primary key, the insert queries, and how fields are bound to statements and read back from
 * cursors. Insert values, content values and both statement binds all run through the same null
 * checks, so a null field is written as SQL NULL. Row identity rests only on code, which exists
 * and getPrimaryConditionClause compare. Column properties and name lookup come from
 * BusinessConfigsModel_Table.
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
 * Maps BusinessConfigsModel to the `BusinessConfigs` table. Columns are bound and read in the
 * fixed order code, value.
 */
public final class BusinessConfigsModel_Adapter extends ModelAdapter<BusinessConfigsModel> {

  public BusinessConfigsModel_Adapter(DatabaseHolder holder) {
  }

  @Override
  public final Class<BusinessConfigsModel> getModelClass() {
    return BusinessConfigsModel.class;
  }

  @Override
  public final String getTableName() {
    return "`BusinessConfigs`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return BusinessConfigsModel_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, BusinessConfigsModel model) {
    // Null fields are stored as explicit NULLs, so both column keys are present in the values
    // either way.
    if (model.code != null) {
      values.put(BusinessConfigsModel_Table.code.getCursorKey(), model.code);
    } else {
      values.putNull(BusinessConfigsModel_Table.code.getCursorKey());
    }
    if (model.value != null) {
      values.put(BusinessConfigsModel_Table.value.getCursorKey(), model.value);
    } else {
      values.putNull(BusinessConfigsModel_Table.value.getCursorKey());
    }
  }

  @Override
  public final void bindToContentValues(ContentValues values, BusinessConfigsModel model) {
    // Updates write the same columns as inserts, the key column code included.
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, BusinessConfigsModel model, int start) {
    // Placeholders are start+1..start+2 in the same order as the insert queries.
    if (model.code != null) {
      statement.bindString(start + 1, model.code);
    } else {
      statement.bindNull(start + 1);
    }
    if (model.value != null) {
      statement.bindString(start + 2, model.value);
    } else {
      statement.bindNull(start + 2);
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, BusinessConfigsModel model) {
    // Start 0 puts code at placeholder 1 and value at 2, matching the two question marks of the
    // insert queries.
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `BusinessConfigs`(`code`,`value`) VALUES (?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `BusinessConfigs`(`code`,`value`) VALUES (?,?)";
  }

  /**
   * Replaces any existing row with the same code.
   */
  @Override
  public final String getInsertOrReplaceStatementQuery() {
    return "INSERT OR REPLACE INTO `BusinessConfigs`(`code`,`value`) VALUES (?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // code is the primary key, so a plain insert of an existing code fails, while the or-replace
    // query swaps the old value out.
    return "CREATE TABLE IF NOT EXISTS `BusinessConfigs`(`code` TEXT,`value` TEXT, PRIMARY KEY(`code`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, BusinessConfigsModel model) {
    // Columns are looked up by name, so projection order does not matter. A missing column or SQL
    // NULL gives null, 0 or false.
    int index_code = cursor.getColumnIndex("code");
    if (index_code != -1 && !cursor.isNull(index_code)) {
      model.code = cursor.getString(index_code);
    } else {
      model.code = null;
    }
    int index_value = cursor.getColumnIndex("value");
    if (index_value != -1 && !cursor.isNull(index_value)) {
      model.value = cursor.getString(index_value);
    } else {
      model.value = null;
    }
  }

  @Override
  public final boolean exists(BusinessConfigsModel model, DatabaseWrapper wrapper) {
    // Counts the rows that match the primary condition; any count above 0 means the model is
    // already stored.
    return new Select(Method.count()).from(BusinessConfigsModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(BusinessConfigsModel model) {
    ConditionGroup clause = ConditionGroup.clause();
    // Only code is compared, so two models with the same code but different values count as the
    // same row.
    clause.and(BusinessConfigsModel_Table.code.eq(model.code));
    return clause;
  }

  @Override
  public final BusinessConfigsModel newInstance() {
    return new BusinessConfigsModel();
  }

  @Override
  public final BaseProperty getProperty(String name) {
    // Delegates to BusinessConfigsModel_Table, which throws IllegalArgumentException for any name
    // other than code or value.
    return BusinessConfigsModel_Table.getProperty(name);
  }
}
