/*
 * Maps login cookie models to rows of `LoginCookie`. The bind methods write the five fields as
 * insert values or statement parameters, loadFromCursor reads them back by column name, and the
 * query strings define the table and its inserts. The table's key is the trio name, domain and
 * path. It is set in the creation query and matched again by getPrimaryConditionClause, which
 * exists uses to count matching rows. Lookups of columns by name are handed to
 * DLoginCookieModel_Table, so the names there, the query strings and the bind positions have to
 * stay in step.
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
 * Maps DLoginCookieModel to the `LoginCookie` table. Columns are bound and read in the fixed order
 * name, value, domain, path, expiresIn.
 */
public final class DLoginCookieModel_Adapter extends ModelAdapter<DLoginCookieModel> {

  public DLoginCookieModel_Adapter(DatabaseHolder holder) {
  }

  @Override
  public final Class<DLoginCookieModel> getModelClass() {
    return DLoginCookieModel.class;
  }

  @Override
  public final String getTableName() {
    return "`LoginCookie`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return DLoginCookieModel_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, DLoginCookieModel model) {
    // Each string field becomes SQL NULL when it is null, so every column appears in the values.
    // expiresIn is a primitive long and always gets a value.
    if (model.name != null) {
      values.put(DLoginCookieModel_Table.name.getCursorKey(), model.name);
    } else {
      values.putNull(DLoginCookieModel_Table.name.getCursorKey());
    }
    if (model.value != null) {
      values.put(DLoginCookieModel_Table.value.getCursorKey(), model.value);
    } else {
      values.putNull(DLoginCookieModel_Table.value.getCursorKey());
    }
    if (model.domain != null) {
      values.put(DLoginCookieModel_Table.domain.getCursorKey(), model.domain);
    } else {
      values.putNull(DLoginCookieModel_Table.domain.getCursorKey());
    }
    if (model.path != null) {
      values.put(DLoginCookieModel_Table.path.getCursorKey(), model.path);
    } else {
      values.putNull(DLoginCookieModel_Table.path.getCursorKey());
    }
    values.put(DLoginCookieModel_Table.expiresIn.getCursorKey(), model.expiresIn);
  }

  /**
   * Update values are the same five columns as insert, the key columns included.
   */
  @Override
  public final void bindToContentValues(ContentValues values, DLoginCookieModel model) {
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, DLoginCookieModel model, int start) {
    // Placeholders are start+1..start+5 in the same order as the insert queries.
    if (model.name != null) {
      statement.bindString(start + 1, model.name);
    } else {
      statement.bindNull(start + 1);
    }
    if (model.value != null) {
      statement.bindString(start + 2, model.value);
    } else {
      statement.bindNull(start + 2);
    }
    if (model.domain != null) {
      statement.bindString(start + 3, model.domain);
    } else {
      statement.bindNull(start + 3);
    }
    if (model.path != null) {
      statement.bindString(start + 4, model.path);
    } else {
      statement.bindNull(start + 4);
    }
    // A value of 0 is written as is; the model treats 0 or less as a cookie without an expiry
    // date.
    statement.bindLong(start + 5, model.expiresIn);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, DLoginCookieModel model) {
    bindToInsertStatement(statement, model, 0);
  }

  /**
   * A plain INSERT is rejected with a constraint error when a row with the same name, domain and
   * path already exists, since those three form the primary key.
   */
  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `LoginCookie`(`name`,`value`,`domain`,`path`,`expiresIn`) VALUES (?,?,?,?,?)";
  }

  /**
   * Same text as the insert query, so compiled statements use the placeholder order that
   * bindToInsertStatement fills.
   */
  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `LoginCookie`(`name`,`value`,`domain`,`path`,`expiresIn`) VALUES (?,?,?,?,?)";
  }

  /**
   * Replaces any existing row with the same name and domain and path.
   */
  @Override
  public final String getInsertOrReplaceStatementQuery() {
    return "INSERT OR REPLACE INTO `LoginCookie`(`name`,`value`,`domain`,`path`,`expiresIn`) VALUES (?,?,?,?,?)";
  }

  /**
   * The column order here sets the order of getAllColumnProperties and of the bind positions.
   * There is no autoincrement column, so every column, the key included, comes from the model.
   */
  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `LoginCookie`(`name` TEXT,`value` TEXT,`domain` TEXT,`path` TEXT,`expiresIn` INTEGER, PRIMARY KEY(`name`,`domain`,`path`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, DLoginCookieModel model) {
    // Columns are looked up by name, so projection order does not matter. A missing column or SQL
    // NULL gives null, 0 or false.
    int index_name = cursor.getColumnIndex("name");
    if (index_name != -1 && !cursor.isNull(index_name)) {
      model.name = cursor.getString(index_name);
    } else {
      model.name = null;
    }
    int index_value = cursor.getColumnIndex("value");
    if (index_value != -1 && !cursor.isNull(index_value)) {
      model.value = cursor.getString(index_value);
    } else {
      model.value = null;
    }
    int index_domain = cursor.getColumnIndex("domain");
    if (index_domain != -1 && !cursor.isNull(index_domain)) {
      model.domain = cursor.getString(index_domain);
    } else {
      model.domain = null;
    }
    int index_path = cursor.getColumnIndex("path");
    if (index_path != -1 && !cursor.isNull(index_path)) {
      model.path = cursor.getString(index_path);
    } else {
      model.path = null;
    }
    int index_expiresIn = cursor.getColumnIndex("expiresIn");
    if (index_expiresIn != -1 && !cursor.isNull(index_expiresIn)) {
      // The 0 used for a NULL or missing column is what getExpires reports as no expiry date
      // (null).
      model.expiresIn = cursor.getLong(index_expiresIn);
    } else {
      model.expiresIn = 0;
    }
  }

  /**
   * Counts rows with the same name, domain and path; a count above 0 means the cookie is already
   * stored.
   */
  @Override
  public final boolean exists(DLoginCookieModel model, DatabaseWrapper wrapper) {
    return new Select(Method.count()).from(DLoginCookieModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(DLoginCookieModel model) {
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(DLoginCookieModel_Table.name.eq(model.name));
    clause.and(DLoginCookieModel_Table.domain.eq(model.domain));
    clause.and(DLoginCookieModel_Table.path.eq(model.path));
    return clause;
  }

  /**
   * Returns a model with null strings and expiresIn 0, because DLoginCookieModel gives its fields
   * no initial values.
   */
  @Override
  public final DLoginCookieModel newInstance() {
    return new DLoginCookieModel();
  }

  /**
   * An unknown name makes DLoginCookieModel_Table.getProperty throw IllegalArgumentException;
   * quoted and unquoted names give the same property.
   */
  @Override
  public final BaseProperty getProperty(String name) {
    return DLoginCookieModel_Table.getProperty(name);
  }
}
