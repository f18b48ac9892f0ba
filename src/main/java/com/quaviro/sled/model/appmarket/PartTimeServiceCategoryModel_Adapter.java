/*
 * Maps PartTimeServiceCategoryModel objects to and from the `partTimeServiceCategory` SQLite table
 * for DBFlow's ModelAdapter base class. On the write side, bindToInsertValues and
 * bindToInsertStatement copy the seven fields id, ecode, name, icon, remarks, serviceCount and
 * orderNo in one fixed order, and the other bind methods delegate to them. On the read side,
 * loadFromCursor fills a model column by column from a Cursor. Identity is the pair (id, ecode):
 * getPrimaryConditionClause builds that condition and exists counts the rows matching it. Column
 * metadata comes from the static properties in PartTimeServiceCategoryModel_Table.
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

public final class PartTimeServiceCategoryModel_Adapter extends ModelAdapter<PartTimeServiceCategoryModel> {
  public PartTimeServiceCategoryModel_Adapter(DatabaseHolder holder) {
  }

  @Override
  public final Class<PartTimeServiceCategoryModel> getModelClass() {
    return PartTimeServiceCategoryModel.class;
  }

  @Override
  public final String getTableName() {
    return "`partTimeServiceCategory`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    // The order is id, ecode, name, icon, remarks, serviceCount, orderNo, which is the same order
    // the insert queries list their columns in.
    return PartTimeServiceCategoryModel_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues contentValues,
      PartTimeServiceCategoryModel model) {
    // Each string field goes in under its column's cursor key, and a null field is stored as an
    // explicit NULL so the key is still present in the values.
    if (model.getId() != null) {
      contentValues.put(PartTimeServiceCategoryModel_Table.id.getCursorKey(), model.getId());
    } else {
      contentValues.putNull(PartTimeServiceCategoryModel_Table.id.getCursorKey());
    }
    if (model.getEcode() != null) {
      contentValues.put(PartTimeServiceCategoryModel_Table.ecode.getCursorKey(), model.getEcode());
    } else {
      contentValues.putNull(PartTimeServiceCategoryModel_Table.ecode.getCursorKey());
    }
    if (model.getName() != null) {
      contentValues.put(PartTimeServiceCategoryModel_Table.name.getCursorKey(), model.getName());
    } else {
      contentValues.putNull(PartTimeServiceCategoryModel_Table.name.getCursorKey());
    }
    if (model.getIcon() != null) {
      contentValues.put(PartTimeServiceCategoryModel_Table.icon.getCursorKey(), model.getIcon());
    } else {
      contentValues.putNull(PartTimeServiceCategoryModel_Table.icon.getCursorKey());
    }
    if (model.getRemarks() != null) {
      contentValues.put(PartTimeServiceCategoryModel_Table.remarks.getCursorKey(), model.getRemarks());
    } else {
      contentValues.putNull(PartTimeServiceCategoryModel_Table.remarks.getCursorKey());
    }
    // The two counters are put with no null check. When loadFromCursor later finds NULL or no such
    // column, it sets them to 0.
    contentValues.put(PartTimeServiceCategoryModel_Table.serviceCount.getCursorKey(), model.getServiceCount());
    contentValues.put(PartTimeServiceCategoryModel_Table.orderNo.getCursorKey(), model.getOrderNo());
  }

  @Override
  public final void bindToContentValues(ContentValues contentValues,
      PartTimeServiceCategoryModel model) {
    // Updates reuse the insert mapping, so the key columns id and ecode are written too, with the
    // same null handling.
    bindToInsertValues(contentValues, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement,
      PartTimeServiceCategoryModel model, int start) {
    // Placeholders are numbered from start + 1, so with start 0 id goes to 1, ecode to 2 and
    // orderNo to 7. This matches the seven ? marks and the column order in
    // getInsertStatementQuery, and reordering either side would put values in the wrong columns.
    if (model.getId() != null) {
      statement.bindString(start + 1, model.getId());
    } else {
      statement.bindNull(start + 1);
    }
    if (model.getEcode() != null) {
      statement.bindString(start + 2, model.getEcode());
    } else {
      statement.bindNull(start + 2);
    }
    if (model.getName() != null) {
      statement.bindString(start + 3, model.getName());
    } else {
      statement.bindNull(start + 3);
    }
    if (model.getIcon() != null) {
      statement.bindString(start + 4, model.getIcon());
    } else {
      statement.bindNull(start + 4);
    }
    if (model.getRemarks() != null) {
      statement.bindString(start + 5, model.getRemarks());
    } else {
      statement.bindNull(start + 5);
    }
    // The int counters are widened to long for binding into the INTEGER columns.
    statement.bindLong(start + 6, model.getServiceCount());
    statement.bindLong(start + 7, model.getOrderNo());
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, PartTimeServiceCategoryModel model) {
    // A start of 0 binds the seven values at positions 1 through 7.
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `partTimeServiceCategory`(`id`,`ecode`,`name`,`icon`,`remarks`,`serviceCount`,`orderNo`) VALUES (?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `partTimeServiceCategory`(`id`,`ecode`,`name`,`icon`,`remarks`,`serviceCount`,`orderNo`) VALUES (?,?,?,?,?,?,?)";
  }

  @Override
  public final String getInsertOrReplaceStatementQuery() {
    // With OR REPLACE, an insert whose (id, ecode) pair already exists replaces that row instead
    // of failing on the key.
    return "INSERT OR REPLACE INTO `partTimeServiceCategory`(`id`,`ecode`,`name`,`icon`,`remarks`,`serviceCount`,`orderNo`) VALUES (?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // The key is the pair (id, ecode), so two rows may share an id as long as their ecode differs.
    return "CREATE TABLE IF NOT EXISTS `partTimeServiceCategory`(`id` TEXT,`ecode` TEXT,`name` TEXT,`icon` TEXT,`remarks` TEXT,`serviceCount` INTEGER,`orderNo` INTEGER, PRIMARY KEY(`id`,`ecode`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, PartTimeServiceCategoryModel model) {
    // getColumnIndex gives -1 when the cursor has no such column. Both that case and a NULL value
    // set the field to null for strings and 0 for the counters, so a cursor with only some columns
    // resets the rest rather than leaving them untouched.
    int index_id = cursor.getColumnIndex("id");
    if (index_id != -1 && !cursor.isNull(index_id)) {
      model.setId(cursor.getString(index_id));
    } else {
      model.setId(null);
    }
    int index_ecode = cursor.getColumnIndex("ecode");
    if (index_ecode != -1 && !cursor.isNull(index_ecode)) {
      model.setEcode(cursor.getString(index_ecode));
    } else {
      model.setEcode(null);
    }
    int index_name = cursor.getColumnIndex("name");
    if (index_name != -1 && !cursor.isNull(index_name)) {
      model.setName(cursor.getString(index_name));
    } else {
      model.setName(null);
    }
    int index_icon = cursor.getColumnIndex("icon");
    if (index_icon != -1 && !cursor.isNull(index_icon)) {
      model.setIcon(cursor.getString(index_icon));
    } else {
      model.setIcon(null);
    }
    int index_remarks = cursor.getColumnIndex("remarks");
    if (index_remarks != -1 && !cursor.isNull(index_remarks)) {
      model.setRemarks(cursor.getString(index_remarks));
    } else {
      model.setRemarks(null);
    }
    int index_serviceCount = cursor.getColumnIndex("serviceCount");
    if (index_serviceCount != -1 && !cursor.isNull(index_serviceCount)) {
      model.setServiceCount(cursor.getInt(index_serviceCount));
    } else {
      model.setServiceCount(0);
    }
    int index_orderNo = cursor.getColumnIndex("orderNo");
    if (index_orderNo != -1 && !cursor.isNull(index_orderNo)) {
      model.setOrderNo(cursor.getInt(index_orderNo));
    } else {
      model.setOrderNo(0);
    }
  }

  @Override
  public final boolean exists(PartTimeServiceCategoryModel model, DatabaseWrapper wrapper) {
    // Runs SELECT COUNT on rows matching both key columns of the model and reports true for a
    // count of one or more.
    return new Select(Method.count()).from(PartTimeServiceCategoryModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(PartTimeServiceCategoryModel model) {
    ConditionGroup clause = ConditionGroup.clause();
    // Both key columns are joined with AND, so a match needs the same id and the same ecode.
    clause.and(PartTimeServiceCategoryModel_Table.id.eq(model.getId()));
    clause.and(PartTimeServiceCategoryModel_Table.ecode.eq(model.getEcode()));
    return clause;
  }

  @Override
  public final PartTimeServiceCategoryModel newInstance() {
    return new PartTimeServiceCategoryModel();
  }

  @Override
  public final BaseProperty getProperty(String name) {
    // Delegates to the table's name lookup, which throws IllegalArgumentException for a name that
    // is not one of the seven columns.
    return PartTimeServiceCategoryModel_Table.getProperty(name);
  }
}
