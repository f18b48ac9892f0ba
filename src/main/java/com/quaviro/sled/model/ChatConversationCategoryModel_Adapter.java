/*
 * Turns ChatConversationCategoryModel objects into rows of `ChatConversationCategory` and back for
 * DBFlow. Writes go through bindToInsertValues or bindToInsertStatement, and their column order
 * must match the insert query strings and the Table class's property list. Reads go through
 * loadFromCursor, which finds each column by name. A row is identified by categoryId alone:
 * getPrimaryConditionClause builds the WHERE that exists uses, and INSERT OR REPLACE keys on the
 * same column.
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
 * Maps ChatConversationCategoryModel to the `ChatConversationCategory` table. Columns are bound
 * and read in the fixed order categoryId, name, orderNo.
 */
public final class ChatConversationCategoryModel_Adapter extends ModelAdapter<ChatConversationCategoryModel> {

  /**
   * No type converter is fetched from the holder; the three columns are text and integer and bind
   * without conversion.
   */
  public ChatConversationCategoryModel_Adapter(DatabaseHolder holder) {
  }

  @Override
  public final Class<ChatConversationCategoryModel> getModelClass() {
    return ChatConversationCategoryModel.class;
  }

  @Override
  public final String getTableName() {
    return "`ChatConversationCategory`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ChatConversationCategoryModel_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, ChatConversationCategoryModel model) {
    // A null String is written as an explicit SQL NULL rather than skipped, so the key is always
    // present in the ContentValues and an update clears the stored value.
    if (model.categoryId != null) {
      values.put(ChatConversationCategoryModel_Table.categoryId.getCursorKey(), model.categoryId);
    } else {
      values.putNull(ChatConversationCategoryModel_Table.categoryId.getCursorKey());
    }
    if (model.name != null) {
      values.put(ChatConversationCategoryModel_Table.name.getCursorKey(), model.name);
    } else {
      values.putNull(ChatConversationCategoryModel_Table.name.getCursorKey());
    }
    // orderNo is a primitive int, so it is always written; a field never set goes in as 0.
    values.put(ChatConversationCategoryModel_Table.orderNo.getCursorKey(), model.orderNo);
  }

  @Override
  public final void bindToContentValues(ContentValues values, ChatConversationCategoryModel model) {
    // Update values are the same as insert values, so an update rewrites every column, categoryId
    // included.
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, ChatConversationCategoryModel model, int start) {
    // Placeholders are start+1..start+3 in the same order as the insert queries.
    if (model.categoryId != null) {
      statement.bindString(start + 1, model.categoryId);
    } else {
      statement.bindNull(start + 1);
    }
    if (model.name != null) {
      statement.bindString(start + 2, model.name);
    } else {
      statement.bindNull(start + 2);
    }
    // bindLong widens the int, so every int value fits without loss.
    statement.bindLong(start + 3, model.orderNo);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, ChatConversationCategoryModel model) {
    // With start 0 the positions are 1, 2 and 3, matching the three ? of the insert queries.
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `ChatConversationCategory`(`categoryId`,`name`,`orderNo`) VALUES (?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Same text as getInsertStatementQuery, so the compiled statement takes the same three
    // bindings in the same order.
    return "INSERT INTO `ChatConversationCategory`(`categoryId`,`name`,`orderNo`) VALUES (?,?,?)";
  }

  /**
   * Replaces any existing row with the same categoryId.
   */
  @Override
  public final String getInsertOrReplaceStatementQuery() {
    return "INSERT OR REPLACE INTO `ChatConversationCategory`(`categoryId`,`name`,`orderNo`) VALUES (?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // categoryId is the only key column; IF NOT EXISTS makes the call harmless when the table is
    // already there.
    return "CREATE TABLE IF NOT EXISTS `ChatConversationCategory`(`categoryId` TEXT,`name` TEXT,`orderNo` INTEGER, PRIMARY KEY(`categoryId`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, ChatConversationCategoryModel model) {
    // Columns are looked up by name, so projection order does not matter. A missing column or SQL
    // NULL gives null, 0 or false.
    int index_categoryId = cursor.getColumnIndex("categoryId");
    // getColumnIndex gives -1 when the cursor has no such column, and the check keeps isNull and
    // getString from being called with that index.
    if (index_categoryId != -1 && !cursor.isNull(index_categoryId)) {
      model.categoryId = cursor.getString(index_categoryId);
    } else {
      model.categoryId = null;
    }
    int index_name = cursor.getColumnIndex("name");
    if (index_name != -1 && !cursor.isNull(index_name)) {
      model.name = cursor.getString(index_name);
    } else {
      model.name = null;
    }
    int index_orderNo = cursor.getColumnIndex("orderNo");
    if (index_orderNo != -1 && !cursor.isNull(index_orderNo)) {
      model.orderNo = cursor.getInt(index_orderNo);
    } else {
      // Reset to 0 rather than left alone, so a model object reused across rows keeps no value
      // from an earlier row.
      model.orderNo = 0;
    }
  }

  @Override
  public final boolean exists(ChatConversationCategoryModel model, DatabaseWrapper wrapper) {
    // Counts rows that have the model's categoryId; a count of 1 gives true and 0 gives false.
    return new Select(Method.count()).from(ChatConversationCategoryModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(ChatConversationCategoryModel model) {
    ConditionGroup clause = ConditionGroup.clause();
    // Only categoryId goes into the clause, so two models with the same id but a different name or
    // orderNo match the same row.
    clause.and(ChatConversationCategoryModel_Table.categoryId.eq(model.categoryId));
    return clause;
  }

  @Override
  public final ChatConversationCategoryModel newInstance() {
    return new ChatConversationCategoryModel();
  }

  @Override
  public final BaseProperty getProperty(String name) {
    // The Table class quotes the name before matching it, so "name" and "`name`" both resolve, and
    // an unknown column throws IllegalArgumentException.
    return ChatConversationCategoryModel_Table.getProperty(name);
  }
}
