/*
 * Converts DInteractionNodeModel objects to and from rows of `InteractionNode`. The bind methods
 * copy the four fields into ContentValues or into the ? placeholders of the insert queries, and
 * loadFromCursor copies a row back. The exists method counts the rows that match the nodeId key
 * clause. The query column lists, the bind offsets and the _Table property array must stay in
 * step, because placeholders are filled by position. The adapter keeps no fields of its own, so
 * one instance can serve any number of models.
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
 * Maps DInteractionNodeModel to the `InteractionNode` table. Columns are bound and read in the
 * fixed order nodeId, nodeName, parentId, orderNo.
 */
public final class DInteractionNodeModel_Adapter extends ModelAdapter<DInteractionNodeModel> {

  public DInteractionNodeModel_Adapter(DatabaseHolder holder) {
  }

  @Override
  public final Class<DInteractionNodeModel> getModelClass() {
    return DInteractionNodeModel.class;
  }

  @Override
  public final String getTableName() {
    return "`InteractionNode`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return DInteractionNodeModel_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, DInteractionNodeModel model) {
    // A null string becomes an explicit SQL NULL rather than being left out, so every column key
    // is present in the values.
    if (model.nodeId != null) {
      values.put(DInteractionNodeModel_Table.nodeId.getCursorKey(), model.nodeId);
    } else {
      values.putNull(DInteractionNodeModel_Table.nodeId.getCursorKey());
    }
    if (model.nodeName != null) {
      values.put(DInteractionNodeModel_Table.nodeName.getCursorKey(), model.nodeName);
    } else {
      values.putNull(DInteractionNodeModel_Table.nodeName.getCursorKey());
    }
    if (model.parentId != null) {
      values.put(DInteractionNodeModel_Table.parentId.getCursorKey(), model.parentId);
    } else {
      values.putNull(DInteractionNodeModel_Table.parentId.getCursorKey());
    }
    // orderNo is a primitive int, so it is always written, and an unset model stores 0.
    values.put(DInteractionNodeModel_Table.orderNo.getCursorKey(), model.orderNo);
  }

  @Override
  public final void bindToContentValues(ContentValues values, DInteractionNodeModel model) {
    // Update values reuse the insert binding, so the nodeId key column is written along with the
    // other fields.
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, DInteractionNodeModel model, int start) {
    // Placeholders are start+1..start+4 in the same order as the insert queries.
    if (model.nodeId != null) {
      statement.bindString(start + 1, model.nodeId);
    } else {
      statement.bindNull(start + 1);
    }
    if (model.nodeName != null) {
      statement.bindString(start + 2, model.nodeName);
    } else {
      statement.bindNull(start + 2);
    }
    if (model.parentId != null) {
      statement.bindString(start + 3, model.parentId);
    } else {
      statement.bindNull(start + 3);
    }
    // The int is widened to long for binding; for example, orderNo 7 binds 7 at index start+4.
    statement.bindLong(start + 4, model.orderNo);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, DInteractionNodeModel model) {
    // Offset 0 fills placeholders 1 to 4 of the insert queries directly.
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `InteractionNode`(`nodeId`,`nodeName`,`parentId`,`orderNo`) VALUES (?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // This is the same text as the plain insert query, so one binding order serves both.
    return "INSERT INTO `InteractionNode`(`nodeId`,`nodeName`,`parentId`,`orderNo`) VALUES (?,?,?,?)";
  }

  /**
   * Replaces any existing row with the same nodeId.
   */
  @Override
  public final String getInsertOrReplaceStatementQuery() {
    return "INSERT OR REPLACE INTO `InteractionNode`(`nodeId`,`nodeName`,`parentId`,`orderNo`) VALUES (?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // nodeId alone is the primary key, and both the insert-or-replace query and
    // getPrimaryConditionClause rely on that single column.
    return "CREATE TABLE IF NOT EXISTS `InteractionNode`(`nodeId` TEXT,`nodeName` TEXT,`parentId` TEXT,`orderNo` INTEGER, PRIMARY KEY(`nodeId`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, DInteractionNodeModel model) {
    // Columns are looked up by name, so projection order does not matter. A missing column or SQL
    // NULL gives null, 0 or false.
    int index_nodeId = cursor.getColumnIndex("nodeId");
    if (index_nodeId != -1 && !cursor.isNull(index_nodeId)) {
      model.nodeId = cursor.getString(index_nodeId);
    } else {
      model.nodeId = null;
    }
    int index_nodeName = cursor.getColumnIndex("nodeName");
    if (index_nodeName != -1 && !cursor.isNull(index_nodeName)) {
      model.nodeName = cursor.getString(index_nodeName);
    } else {
      model.nodeName = null;
    }
    int index_parentId = cursor.getColumnIndex("parentId");
    if (index_parentId != -1 && !cursor.isNull(index_parentId)) {
      model.parentId = cursor.getString(index_parentId);
    } else {
      model.parentId = null;
    }
    int index_orderNo = cursor.getColumnIndex("orderNo");
    if (index_orderNo != -1 && !cursor.isNull(index_orderNo)) {
      model.orderNo = cursor.getInt(index_orderNo);
    } else {
      // A missing or NULL orderNo reads as 0, the same value an unset field writes.
      model.orderNo = 0;
    }
  }

  @Override
  public final boolean exists(DInteractionNodeModel model, DatabaseWrapper wrapper) {
    // Counts the rows whose nodeId equals the model's; any count above zero means the row is
    // already stored.
    return new Select(Method.count()).from(DInteractionNodeModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(DInteractionNodeModel model) {
    ConditionGroup clause = ConditionGroup.clause();
    // The clause has one condition because nodeId is the sole primary key column, and it must
    // change if the CREATE TABLE key changes.
    clause.and(DInteractionNodeModel_Table.nodeId.eq(model.nodeId));
    return clause;
  }

  @Override
  public final DInteractionNodeModel newInstance() {
    return new DInteractionNodeModel();
  }

  @Override
  public final BaseProperty getProperty(String name) {
    // Delegates to the _Table lookup, which throws IllegalArgumentException for an unknown column
    // name.
    return DInteractionNodeModel_Table.getProperty(name);
  }
}
