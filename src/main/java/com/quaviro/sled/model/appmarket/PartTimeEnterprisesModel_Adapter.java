/*
 * Maps PartTimeEnterprisesModel to and from the enterprisesPartTime SQLite table for DBFlow.
 * Writes go through one of two binders: bindToInsertValues fills ContentValues by column name, and
 * bindToInsertStatement binds positional parameters for the INSERT and INSERT OR REPLACE strings,
 * whose column order it must follow. Reads run the other way in loadFromCursor, which finds each
 * column by name. Row identity, used by exists and the primary clause, rests on enterpriseId
 * alone, matching the PRIMARY KEY in the creation query.
 */
package com.quaviro.sled.model.appmarket;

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

public final class PartTimeEnterprisesModel_Adapter extends ModelAdapter<PartTimeEnterprisesModel> {
  public PartTimeEnterprisesModel_Adapter(DatabaseHolder holder) {
  }

  @Override
  public final Class<PartTimeEnterprisesModel> getModelClass() {
    return PartTimeEnterprisesModel.class;
  }

  @Override
  public final String getTableName() {
    // Backtick-quoted so it can be spliced straight into SQL; it must match the table name written
    // into every query string below.
    return "`enterprisesPartTime`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return PartTimeEnterprisesModel_Table.getAllColumnProperties();
  }

  /**
   * Each string column is written with put when set and putNull when null, so a null field is
   * stored explicitly as SQL NULL instead of being left out of the values. orderNo is a primitive
   * int and is always put, as 0 when never set.
   */
  @Override
  public final void bindToInsertValues(ContentValues values, PartTimeEnterprisesModel model) {
    if (model.getEnterpriseId() != null) {
      values.put(PartTimeEnterprisesModel_Table.enterpriseId.getCursorKey(), model.getEnterpriseId());
    } else {
      values.putNull(PartTimeEnterprisesModel_Table.enterpriseId.getCursorKey());
    }
    if (model.getEnterpriseName() != null) {
      values.put(PartTimeEnterprisesModel_Table.enterpriseName.getCursorKey(), model.getEnterpriseName());
    } else {
      values.putNull(PartTimeEnterprisesModel_Table.enterpriseName.getCursorKey());
    }
    if (model.getShortName() != null) {
      values.put(PartTimeEnterprisesModel_Table.shortName.getCursorKey(), model.getShortName());
    } else {
      values.putNull(PartTimeEnterprisesModel_Table.shortName.getCursorKey());
    }
    if (model.getEnterpriseLogo() != null) {
      values.put(PartTimeEnterprisesModel_Table.enterpriseLogo.getCursorKey(), model.getEnterpriseLogo());
    } else {
      values.putNull(PartTimeEnterprisesModel_Table.enterpriseLogo.getCursorKey());
    }
    if (model.getEnterpriseMail() != null) {
      values.put(PartTimeEnterprisesModel_Table.enterpriseMail.getCursorKey(), model.getEnterpriseMail());
    } else {
      values.putNull(PartTimeEnterprisesModel_Table.enterpriseMail.getCursorKey());
    }
    if (model.getEnterpriseIntroduction() != null) {
      values.put(PartTimeEnterprisesModel_Table.enterpriseIntroduction.getCursorKey(), model.getEnterpriseIntroduction());
    } else {
      values.putNull(PartTimeEnterprisesModel_Table.enterpriseIntroduction.getCursorKey());
    }
    if (model.getEcode() != null) {
      values.put(PartTimeEnterprisesModel_Table.ecode.getCursorKey(), model.getEcode());
    } else {
      values.putNull(PartTimeEnterprisesModel_Table.ecode.getCursorKey());
    }
    values.put(PartTimeEnterprisesModel_Table.orderNo.getCursorKey(), model.getOrderNo());
  }

  @Override
  public final void bindToContentValues(ContentValues values, PartTimeEnterprisesModel model) {
    // Reuses the insert mapping, so enterpriseId is part of these values as well.
    bindToInsertValues(values, model);
  }

  /**
   * SQLite parameters are 1-based, hence start + 1 for the first column: with start 0,
   * enterpriseId binds to the first placeholder and orderNo to the eighth, matching the column
   * list in the query strings. Changing the order here without changing those strings would put
   * values into the wrong columns.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement,
      PartTimeEnterprisesModel model, int start) {
    if (model.getEnterpriseId() != null) {
      statement.bindString(start + 1, model.getEnterpriseId());
    } else {
      statement.bindNull(start + 1);
    }
    if (model.getEnterpriseName() != null) {
      statement.bindString(start + 2, model.getEnterpriseName());
    } else {
      statement.bindNull(start + 2);
    }
    if (model.getShortName() != null) {
      statement.bindString(start + 3, model.getShortName());
    } else {
      statement.bindNull(start + 3);
    }
    if (model.getEnterpriseLogo() != null) {
      statement.bindString(start + 4, model.getEnterpriseLogo());
    } else {
      statement.bindNull(start + 4);
    }
    if (model.getEnterpriseMail() != null) {
      statement.bindString(start + 5, model.getEnterpriseMail());
    } else {
      statement.bindNull(start + 5);
    }
    if (model.getEnterpriseIntroduction() != null) {
      statement.bindString(start + 6, model.getEnterpriseIntroduction());
    } else {
      statement.bindNull(start + 6);
    }
    if (model.getEcode() != null) {
      statement.bindString(start + 7, model.getEcode());
    } else {
      statement.bindNull(start + 7);
    }
    // Bound as a long; any int value fits.
    statement.bindLong(start + 8, model.getOrderNo());
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, PartTimeEnterprisesModel model) {
    // Passes start 0 so the eight indices line up with the eight placeholders of the statement
    // queries.
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `enterprisesPartTime`(`enterpriseId`,`enterpriseName`,`shortName`,`enterpriseLogo`,`enterpriseMail`,`enterpriseIntroduction`,`ecode`,`orderNo`) VALUES (?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Same text as the plain insert query, so both statements take the same bindings.
    return "INSERT INTO `enterprisesPartTime`(`enterpriseId`,`enterpriseName`,`shortName`,`enterpriseLogo`,`enterpriseMail`,`enterpriseIntroduction`,`ecode`,`orderNo`) VALUES (?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getInsertOrReplaceStatementQuery() {
    // Because enterpriseId is the PRIMARY KEY, inserting an id that already exists replaces that
    // row instead of failing.
    return "INSERT OR REPLACE INTO `enterprisesPartTime`(`enterpriseId`,`enterpriseName`,`shortName`,`enterpriseLogo`,`enterpriseMail`,`enterpriseIntroduction`,`ecode`,`orderNo`) VALUES (?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS makes repeated creation a no-op. Only enterpriseId is keyed, so two rows may
    // share an orderNo, and getList then has no defined order between them.
    return "CREATE TABLE IF NOT EXISTS `enterprisesPartTime`(`enterpriseId` TEXT,`enterpriseName` TEXT,`shortName` TEXT,`enterpriseLogo` TEXT,`enterpriseMail` TEXT,`enterpriseIntroduction` TEXT,`ecode` TEXT,`orderNo` INTEGER, PRIMARY KEY(`enterpriseId`));";
  }

  /**
   * Looks each column up by name rather than position, so the cursor may come from a query with
   * fewer or reordered columns. A missing column (index -1) or a SQL NULL resets the field to
   * null, or to 0 for orderNo, so a reused model never keeps a stale value.
   */
  @Override
  public final void loadFromCursor(Cursor cursor, PartTimeEnterprisesModel model) {
    int index_enterpriseId = cursor.getColumnIndex("enterpriseId");
    if (index_enterpriseId != -1 && !cursor.isNull(index_enterpriseId)) {
      model.setEnterpriseId(cursor.getString(index_enterpriseId));
    } else {
      model.setEnterpriseId(null);
    }
    int index_enterpriseName = cursor.getColumnIndex("enterpriseName");
    if (index_enterpriseName != -1 && !cursor.isNull(index_enterpriseName)) {
      model.setEnterpriseName(cursor.getString(index_enterpriseName));
    } else {
      model.setEnterpriseName(null);
    }
    int index_shortName = cursor.getColumnIndex("shortName");
    if (index_shortName != -1 && !cursor.isNull(index_shortName)) {
      model.setShortName(cursor.getString(index_shortName));
    } else {
      model.setShortName(null);
    }
    int index_enterpriseLogo = cursor.getColumnIndex("enterpriseLogo");
    if (index_enterpriseLogo != -1 && !cursor.isNull(index_enterpriseLogo)) {
      model.setEnterpriseLogo(cursor.getString(index_enterpriseLogo));
    } else {
      model.setEnterpriseLogo(null);
    }
    int index_enterpriseMail = cursor.getColumnIndex("enterpriseMail");
    if (index_enterpriseMail != -1 && !cursor.isNull(index_enterpriseMail)) {
      model.setEnterpriseMail(cursor.getString(index_enterpriseMail));
    } else {
      model.setEnterpriseMail(null);
    }
    int index_enterpriseIntroduction = cursor.getColumnIndex("enterpriseIntroduction");
    if (index_enterpriseIntroduction != -1 && !cursor.isNull(index_enterpriseIntroduction)) {
      model.setEnterpriseIntroduction(cursor.getString(index_enterpriseIntroduction));
    } else {
      model.setEnterpriseIntroduction(null);
    }
    int index_ecode = cursor.getColumnIndex("ecode");
    if (index_ecode != -1 && !cursor.isNull(index_ecode)) {
      model.setEcode(cursor.getString(index_ecode));
    } else {
      model.setEcode(null);
    }
    int index_orderNo = cursor.getColumnIndex("orderNo");
    if (index_orderNo != -1 && !cursor.isNull(index_orderNo)) {
      model.setOrderNo(cursor.getInt(index_orderNo));
    } else {
      model.setOrderNo(0);
    }
  }

  @Override
  public final boolean exists(PartTimeEnterprisesModel model, DatabaseWrapper wrapper) {
    // Runs a count query with the primary clause, so the answer depends only on enterpriseId: a
    // model whose other fields differ from the stored row still reports true.
    return new Select(Method.count()).from(PartTimeEnterprisesModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(PartTimeEnterprisesModel model) {
    ConditionGroup clause = ConditionGroup.clause();
    // Only enterpriseId identifies a row, mirroring the PRIMARY KEY; unlike the model's equals,
    // the other seven fields play no part.
    clause.and(PartTimeEnterprisesModel_Table.enterpriseId.eq(model.getEnterpriseId()));
    return clause;
  }

  @Override
  public final PartTimeEnterprisesModel newInstance() {
    // Returns a blank model with null strings and orderNo 0.
    return new PartTimeEnterprisesModel();
  }

  @Override
  public final BaseProperty getProperty(String columnName) {
    return PartTimeEnterprisesModel_Table.getProperty(columnName);
  }
}
