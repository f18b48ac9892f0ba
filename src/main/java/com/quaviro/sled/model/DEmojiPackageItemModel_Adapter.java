/*
 * Maps DEmojiPackageItemModel objects to and from rows of the emoji_package_item_model table
 * through DBFlow's ModelAdapter contract. Writes go through either a ContentValues map or a
 * positional statement bound against the INSERT strings here, and reads copy cursor columns back
 * onto the model's fields. The two key columns, packageId and itemId, form the composite primary
 * key that exists() and getPrimaryConditionClause filter on. Column names, statement parameter
 * positions and the cursor keys from DEmojiPackageItemModel_Table must stay in the same six-column
 * order everywhere.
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

public final class DEmojiPackageItemModel_Adapter extends ModelAdapter<DEmojiPackageItemModel> {
  /**
   * Creates an instance of adapter with the specified {@link DatabaseHolder}.
   */
  public DEmojiPackageItemModel_Adapter(DatabaseHolder databaseHolder) {
  }

  @Override
  public final Class<DEmojiPackageItemModel> getModelClass() {
    return DEmojiPackageItemModel.class;
  }

  @Override
  public final String getTableName() {
    // The name carries backquotes so it can be spliced straight into SQL; the same quoted literal
    // is repeated in every query string below and must change with it.
    return "`emoji_package_item_model`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return DEmojiPackageItemModel_Table.getAllColumnProperties();
  }

  /**
   * Each string column is written as its value or as an explicit SQL NULL, so the ContentValues
   * always holds all six keys.
   */
  @Override
  public final void bindToInsertValues(ContentValues values, DEmojiPackageItemModel model) {
    if (model.packageId!= null) {
      values.put(DEmojiPackageItemModel_Table.packageId.getCursorKey(), model.packageId);
    } else {
      values.putNull(DEmojiPackageItemModel_Table.packageId.getCursorKey());
    }
    if (model.itemId!= null) {
      values.put(DEmojiPackageItemModel_Table.itemId.getCursorKey(), model.itemId);
    } else {
      values.putNull(DEmojiPackageItemModel_Table.itemId.getCursorKey());
    }
    if (model.fileId!= null) {
      values.put(DEmojiPackageItemModel_Table.fileId.getCursorKey(), model.fileId);
    } else {
      values.putNull(DEmojiPackageItemModel_Table.fileId.getCursorKey());
    }
    if (model.title!= null) {
      values.put(DEmojiPackageItemModel_Table.title.getCursorKey(), model.title);
    } else {
      values.putNull(DEmojiPackageItemModel_Table.title.getCursorKey());
    }
    if (model.type!= null) {
      values.put(DEmojiPackageItemModel_Table.type.getCursorKey(), model.type);
    } else {
      values.putNull(DEmojiPackageItemModel_Table.type.getCursorKey());
    }
    // orderNo has no null branch: whatever getOrderNo() returns is always written, so an unset
    // order is stored as a number, not NULL.
    values.put(DEmojiPackageItemModel_Table.orderNo.getCursorKey(), model.getOrderNo());
  }

  /**
   * Delegating here means an update writes the same six columns as an insert, including both
   * primary-key columns.
   */
  @Override
  public final void bindToContentValues(ContentValues values, DEmojiPackageItemModel model) {
    bindToInsertValues(values, model);
  }

  /**
   * SQLite parameters are 1-based, so with start = 0 packageId binds to ?1 and orderNo to ?6. A
   * non-zero start shifts the whole block, so these six values can follow earlier parameters in
   * one statement.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement sqLiteStatement,
      DEmojiPackageItemModel model, int start) {
    if (model.packageId!= null) {
      sqLiteStatement.bindString(start + 1, model.packageId);
    } else {
      sqLiteStatement.bindNull(start + 1);
    }
    if (model.itemId!= null) {
      sqLiteStatement.bindString(start + 2, model.itemId);
    } else {
      sqLiteStatement.bindNull(start + 2);
    }
    if (model.fileId!= null) {
      sqLiteStatement.bindString(start + 3, model.fileId);
    } else {
      sqLiteStatement.bindNull(start + 3);
    }
    if (model.title!= null) {
      sqLiteStatement.bindString(start + 4, model.title);
    } else {
      sqLiteStatement.bindNull(start + 4);
    }
    if (model.type!= null) {
      sqLiteStatement.bindString(start + 5, model.type);
    } else {
      sqLiteStatement.bindNull(start + 5);
    }
    sqLiteStatement.bindLong(start + 6, model.getOrderNo());
  }

  @Override
  public final void bindToStatement(DatabaseStatement sqLiteStatement,
      DEmojiPackageItemModel model) {
    bindToInsertStatement(sqLiteStatement, model, 0);
  }

  /**
   * The column list must keep the same order as the start+1..start+6 bindings above, or values
   * land in the wrong columns.
   */
  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `emoji_package_item_model`(`packageId`,`itemId`,`fileId`,`title`,`type`,`orderNo`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `emoji_package_item_model`(`packageId`,`itemId`,`fileId`,`title`,`type`,`orderNo`) VALUES (?,?,?,?,?,?)";
  }

  /**
   * Because (packageId, itemId) is the primary key, inserting a row whose pair already exists
   * replaces the old row instead of failing.
   */
  @Override
  public final String getInsertOrReplaceStatementQuery() {
    return "INSERT OR REPLACE INTO `emoji_package_item_model`(`packageId`,`itemId`,`fileId`,`title`,`type`,`orderNo`) VALUES (?,?,?,?,?,?)";
  }

  /**
   * IF NOT EXISTS makes repeated runs harmless. The composite key allows one itemId to appear
   * under several packageIds.
   */
  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `emoji_package_item_model`(`packageId` TEXT,`itemId` TEXT,`fileId` TEXT,`title` TEXT,`type` TEXT,`orderNo` INTEGER, PRIMARY KEY(`packageId`,`itemId`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, DEmojiPackageItemModel model) {
    // getColumnIndex returns -1 when the cursor's projection lacks the column, so a partial
    // projection still loads without throwing.
    int index_packageId = cursor.getColumnIndex("packageId");
    if (index_packageId != -1 && !cursor.isNull(index_packageId)) {
      model.packageId = cursor.getString(index_packageId);
    } else {
      model.packageId = null;
    }
    int index_itemId = cursor.getColumnIndex("itemId");
    if (index_itemId != -1 && !cursor.isNull(index_itemId)) {
      model.itemId = cursor.getString(index_itemId);
    } else {
      model.itemId = null;
    }
    int index_fileId = cursor.getColumnIndex("fileId");
    if (index_fileId != -1 && !cursor.isNull(index_fileId)) {
      model.fileId = cursor.getString(index_fileId);
    } else {
      model.fileId = null;
    }
    int index_title = cursor.getColumnIndex("title");
    if (index_title != -1 && !cursor.isNull(index_title)) {
      model.title = cursor.getString(index_title);
    } else {
      model.title = null;
    }
    int index_type = cursor.getColumnIndex("type");
    if (index_type != -1 && !cursor.isNull(index_type)) {
      model.type = cursor.getString(index_type);
    } else {
      model.type = null;
    }
    int index_orderNo = cursor.getColumnIndex("orderNo");
    // An absent or NULL orderNo becomes 0, not left unchanged, so a reused model object never
    // keeps a stale order.
    if (index_orderNo != -1 && !cursor.isNull(index_orderNo)) {
      model.setOrderNo(cursor.getInt(index_orderNo));
    } else {
      model.setOrderNo(0);
    }
  }

  /**
   * Runs SELECT COUNT(*) filtered on both key columns; any count above zero counts as existing.
   */
  @Override
  public final boolean exists(DEmojiPackageItemModel model, DatabaseWrapper wrapper) {
    return new Select(Method.count()).from(DEmojiPackageItemModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(DEmojiPackageItemModel model) {
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(DEmojiPackageItemModel_Table.packageId.eq(model.packageId));
    clause.and(DEmojiPackageItemModel_Table.itemId.eq(model.itemId));
    return clause;
  }

  @Override
  public final DEmojiPackageItemModel newInstance() {
    return new DEmojiPackageItemModel();
  }

  /**
   * Delegates to the table class, which backquotes the name before matching; an unknown column
   * throws IllegalArgumentException.
   */
  @Override
  public final BaseProperty getProperty(String columnName) {
    return DEmojiPackageItemModel_Table.getProperty(columnName);
  }
}
