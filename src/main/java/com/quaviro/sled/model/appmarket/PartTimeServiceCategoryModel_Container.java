/*
 * Does the same table mapping as the model adapter, but for ModelContainer values, where each
 * column is read and written by its name string instead of through model getters and setters. The
 * constructor fills columnMap with each column's Java type. The bind methods look values up by
 * those same names in the fixed order id, ecode, name, icon, remarks, serviceCount, orderNo.
 * loadFromCursor fills a container from a Cursor, toModel copies a container into a new
 * PartTimeServiceCategoryModel, and toForeignKeyContainer goes the other way but carries only the
 * key pair. Existence checks and the primary condition use id and ecode together, as in the
 * adapter.
 */
package com.quaviro.sled.model.appmarket;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.container.ForeignKeyContainer;
import com.raizlabs.android.dbflow.structure.container.ModelContainer;
import com.raizlabs.android.dbflow.structure.container.ModelContainerAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public class PartTimeServiceCategoryModel_Container extends ModelContainerAdapter<PartTimeServiceCategoryModel> {
  public PartTimeServiceCategoryModel_Container(DatabaseHolder holder) {
    // These keys are the same strings used with getStringValue, getIntValue and put below, so
    // renaming a column means changing every one of them. The two counters are registered as the
    // primitive int type.
    columnMap.put("id", String.class);
    columnMap.put("ecode", String.class);
    columnMap.put("name", String.class);
    columnMap.put("icon", String.class);
    columnMap.put("remarks", String.class);
    columnMap.put("serviceCount", int.class);
    columnMap.put("orderNo", int.class);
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
  public final void bindToInsertValues(ContentValues contentValues,
      ModelContainer<PartTimeServiceCategoryModel, ?> model) {
    // Each string column is fetched from the container by name, and a null result is written as an
    // explicit NULL.
    String __object_id = model.getStringValue("id");
    if (__object_id != null) {
      contentValues.put(PartTimeServiceCategoryModel_Table.id.getCursorKey(), __object_id);
    } else {
      contentValues.putNull(PartTimeServiceCategoryModel_Table.id.getCursorKey());
    }
    String __object_ecode = model.getStringValue("ecode");
    if (__object_ecode != null) {
      contentValues.put(PartTimeServiceCategoryModel_Table.ecode.getCursorKey(), __object_ecode);
    } else {
      contentValues.putNull(PartTimeServiceCategoryModel_Table.ecode.getCursorKey());
    }
    String __object_name = model.getStringValue("name");
    if (__object_name != null) {
      contentValues.put(PartTimeServiceCategoryModel_Table.name.getCursorKey(), __object_name);
    } else {
      contentValues.putNull(PartTimeServiceCategoryModel_Table.name.getCursorKey());
    }
    String __object_icon = model.getStringValue("icon");
    if (__object_icon != null) {
      contentValues.put(PartTimeServiceCategoryModel_Table.icon.getCursorKey(), __object_icon);
    } else {
      contentValues.putNull(PartTimeServiceCategoryModel_Table.icon.getCursorKey());
    }
    String __object_remarks = model.getStringValue("remarks");
    if (__object_remarks != null) {
      contentValues.put(PartTimeServiceCategoryModel_Table.remarks.getCursorKey(), __object_remarks);
    } else {
      contentValues.putNull(PartTimeServiceCategoryModel_Table.remarks.getCursorKey());
    }
    // The counters have no null branch; the value stored is whatever int getIntValue returns for
    // that name.
    contentValues.put(PartTimeServiceCategoryModel_Table.serviceCount.getCursorKey(), model.getIntValue("serviceCount"));
    contentValues.put(PartTimeServiceCategoryModel_Table.orderNo.getCursorKey(), model.getIntValue("orderNo"));
  }

  @Override
  public final void bindToContentValues(ContentValues contentValues,
      ModelContainer<PartTimeServiceCategoryModel, ?> model) {
    // Updates reuse the insert mapping, so the key pair is written as well.
    bindToInsertValues(contentValues, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement,
      ModelContainer<PartTimeServiceCategoryModel, ?> model, int start) {
    // Positions start + 1 to start + 7 follow the order id, ecode, name, icon, remarks,
    // serviceCount, orderNo, which is the order of the table's insert queries. For example, with
    // start 0 remarks is bound at 5, and a null string is bound as NULL.
    String __object_id = model.getStringValue("id");
    if (__object_id != null) {
      statement.bindString(start + 1, __object_id);
    } else {
      statement.bindNull(start + 1);
    }
    String __object_ecode = model.getStringValue("ecode");
    if (__object_ecode != null) {
      statement.bindString(start + 2, __object_ecode);
    } else {
      statement.bindNull(start + 2);
    }
    String __object_name = model.getStringValue("name");
    if (__object_name != null) {
      statement.bindString(start + 3, __object_name);
    } else {
      statement.bindNull(start + 3);
    }
    String __object_icon = model.getStringValue("icon");
    if (__object_icon != null) {
      statement.bindString(start + 4, __object_icon);
    } else {
      statement.bindNull(start + 4);
    }
    String __object_remarks = model.getStringValue("remarks");
    if (__object_remarks != null) {
      statement.bindString(start + 5, __object_remarks);
    } else {
      statement.bindNull(start + 5);
    }
    // The counters are bound as longs through getIntValue, again without a null check.
    statement.bindLong(start + 6, model.getIntValue("serviceCount"));
    statement.bindLong(start + 7, model.getIntValue("orderNo"));
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement,
      ModelContainer<PartTimeServiceCategoryModel, ?> model) {
    // A start of 0 puts the values at positions 1 through 7.
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final boolean exists(ModelContainer<PartTimeServiceCategoryModel, ?> model,
      DatabaseWrapper wrapper) {
    // Counts rows whose id and ecode equal the container's values and returns true when at least
    // one exists.
    return new Select(Method.count()).from(PartTimeServiceCategoryModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(
      ModelContainer<PartTimeServiceCategoryModel, ?> model) {
    ConditionGroup clause = ConditionGroup.clause();
    // Both key values are read from the container by column name and joined with AND.
    clause.and(PartTimeServiceCategoryModel_Table.id.eq(model.getStringValue("id")));
    clause.and(PartTimeServiceCategoryModel_Table.ecode.eq(model.getStringValue("ecode")));
    return clause;
  }

  @Override
  public final PartTimeServiceCategoryModel toModel(
      ModelContainer<PartTimeServiceCategoryModel, ?> modelContainer) {
    // Builds a fresh model and copies all seven columns into it through the setters, leaving the
    // container itself unchanged.
    PartTimeServiceCategoryModel model = new PartTimeServiceCategoryModel();
    model.setId(modelContainer.getStringValue("id"));
    model.setEcode(modelContainer.getStringValue("ecode"));
    model.setName(modelContainer.getStringValue("name"));
    model.setIcon(modelContainer.getStringValue("icon"));
    model.setRemarks(modelContainer.getStringValue("remarks"));
    model.setServiceCount(modelContainer.getIntValue("serviceCount"));
    model.setOrderNo(modelContainer.getIntValue("orderNo"));
    return model;
  }

  @Override
  public final void loadFromCursor(Cursor cursor,
      ModelContainer<PartTimeServiceCategoryModel, ?> modelContainer) {
    // A missing column (index -1) or a NULL value calls putDefault with the column name instead of
    // storing a value, so the container, not this method, decides the fallback. Unlike the
    // adapter, no null or 0 is written here.
    int index_id = cursor.getColumnIndex("id");
    if (index_id != -1 && !cursor.isNull(index_id)) {
      modelContainer.put("id",cursor.getString(index_id));
    } else  {
      modelContainer.putDefault("id");
    }
    int index_ecode = cursor.getColumnIndex("ecode");
    if (index_ecode != -1 && !cursor.isNull(index_ecode)) {
      modelContainer.put("ecode",cursor.getString(index_ecode));
    } else  {
      modelContainer.putDefault("ecode");
    }
    int index_name = cursor.getColumnIndex("name");
    if (index_name != -1 && !cursor.isNull(index_name)) {
      modelContainer.put("name",cursor.getString(index_name));
    } else  {
      modelContainer.putDefault("name");
    }
    int index_icon = cursor.getColumnIndex("icon");
    if (index_icon != -1 && !cursor.isNull(index_icon)) {
      modelContainer.put("icon",cursor.getString(index_icon));
    } else  {
      modelContainer.putDefault("icon");
    }
    int index_remarks = cursor.getColumnIndex("remarks");
    if (index_remarks != -1 && !cursor.isNull(index_remarks)) {
      modelContainer.put("remarks",cursor.getString(index_remarks));
    } else  {
      modelContainer.putDefault("remarks");
    }
    int index_serviceCount = cursor.getColumnIndex("serviceCount");
    if (index_serviceCount != -1 && !cursor.isNull(index_serviceCount)) {
      modelContainer.put("serviceCount",cursor.getInt(index_serviceCount));
    } else  {
      modelContainer.putDefault("serviceCount");
    }
    int index_orderNo = cursor.getColumnIndex("orderNo");
    if (index_orderNo != -1 && !cursor.isNull(index_orderNo)) {
      modelContainer.put("orderNo",cursor.getInt(index_orderNo));
    } else  {
      modelContainer.putDefault("orderNo");
    }
  }

  @Override
  public final ForeignKeyContainer<PartTimeServiceCategoryModel> toForeignKeyContainer(
      PartTimeServiceCategoryModel model) {
    // Only the two key columns are copied, keyed by their table properties; name, icon, remarks
    // and the counters are left out of the container.
    ForeignKeyContainer<PartTimeServiceCategoryModel> foreignKeyContainer = new ForeignKeyContainer<PartTimeServiceCategoryModel>(PartTimeServiceCategoryModel.class);
    foreignKeyContainer.put(PartTimeServiceCategoryModel_Table.id, model.getId());
    foreignKeyContainer.put(PartTimeServiceCategoryModel_Table.ecode, model.getEcode());
    return foreignKeyContainer;
  }
}
