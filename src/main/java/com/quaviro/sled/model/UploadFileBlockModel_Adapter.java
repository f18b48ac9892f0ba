/*
 * Connects UploadFileBlockModel to DBFlow. It supplies the UploadFileBlock table name, the create
 * and insert SQL, statement and ContentValues binding, and cursor loading. Rows are identified by
 * the composite key (localPath, localOrder), which the key clause, the existence check and INSERT
 * OR REPLACE all depend on. The seven column positions in the binding methods must stay in step
 * with the column lists of the three insert queries. Primitive fields are always written as
 * numbers, while the four string fields can be stored as SQL NULL.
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
 * Maps UploadFileBlockModel to the `UploadFileBlock` table. Columns are bound and read in the
 * fixed order localPath, localOrder, uploadId, uploadBlockId, size, tempFilePath, state.
 */
public final class UploadFileBlockModel_Adapter extends ModelAdapter<UploadFileBlockModel> {

  /**
   * The holder argument is not used.
   */
  public UploadFileBlockModel_Adapter(DatabaseHolder holder) {
  }

  @Override
  public final Class<UploadFileBlockModel> getModelClass() {
    return UploadFileBlockModel.class;
  }

  @Override
  public final String getTableName() {
    // Backtick-quoted so that it can be placed directly into generated SQL.
    return "`UploadFileBlock`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return UploadFileBlockModel_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, UploadFileBlockModel model) {
    if (model.localPath != null) {
      values.put(UploadFileBlockModel_Table.localPath.getCursorKey(), model.localPath);
    } else {
      values.putNull(UploadFileBlockModel_Table.localPath.getCursorKey());
    }
    // localOrder is a primitive, so it is always written; a part that never had its order set is
    // stored as 0.
    values.put(UploadFileBlockModel_Table.localOrder.getCursorKey(), model.localOrder);
    if (model.uploadId != null) {
      values.put(UploadFileBlockModel_Table.uploadId.getCursorKey(), model.uploadId);
    } else {
      values.putNull(UploadFileBlockModel_Table.uploadId.getCursorKey());
    }
    if (model.uploadBlockId != null) {
      values.put(UploadFileBlockModel_Table.uploadBlockId.getCursorKey(), model.uploadBlockId);
    } else {
      values.putNull(UploadFileBlockModel_Table.uploadBlockId.getCursorKey());
    }
    // The size is stored as a long, so parts larger than the int range are kept exactly.
    values.put(UploadFileBlockModel_Table.size.getCursorKey(), model.size);
    if (model.tempFilePath != null) {
      values.put(UploadFileBlockModel_Table.tempFilePath.getCursorKey(), model.tempFilePath);
    } else {
      values.putNull(UploadFileBlockModel_Table.tempFilePath.getCursorKey());
    }
    // state has no null branch; an unset state is written as 0.
    values.put(UploadFileBlockModel_Table.state.getCursorKey(), model.state);
  }

  @Override
  public final void bindToContentValues(ContentValues values, UploadFileBlockModel model) {
    // Updates write all seven columns, the key columns localPath and localOrder included.
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, UploadFileBlockModel model, int start) {
    // Placeholders are start+1..start+7 in the same order as the insert queries.
    if (model.localPath != null) {
      statement.bindString(start + 1, model.localPath);
    } else {
      statement.bindNull(start + 1);
    }
    // The int part number is widened to long for binding; SQLite keeps it as INTEGER.
    statement.bindLong(start + 2, model.localOrder);
    if (model.uploadId != null) {
      statement.bindString(start + 3, model.uploadId);
    } else {
      statement.bindNull(start + 3);
    }
    if (model.uploadBlockId != null) {
      statement.bindString(start + 4, model.uploadBlockId);
    } else {
      statement.bindNull(start + 4);
    }
    statement.bindLong(start + 5, model.size);
    if (model.tempFilePath != null) {
      statement.bindString(start + 6, model.tempFilePath);
    } else {
      statement.bindNull(start + 6);
    }
    // Example: with start 0, localPath binds to 1, size to 5 and state to 7.
    statement.bindLong(start + 7, model.state);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, UploadFileBlockModel model) {
    // Start 0 matches the seven placeholders of the insert queries directly.
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    // A plain insert; a second row with the same localPath and localOrder breaks the primary key,
    // which the replace query avoids by removing the old row.
    return "INSERT INTO `UploadFileBlock`(`localPath`,`localOrder`,`uploadId`,`uploadBlockId`,`size`,`tempFilePath`,`state`) VALUES (?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `UploadFileBlock`(`localPath`,`localOrder`,`uploadId`,`uploadBlockId`,`size`,`tempFilePath`,`state`) VALUES (?,?,?,?,?,?,?)";
  }

  /**
   * Replaces any existing row with the same localPath and localOrder.
   */
  @Override
  public final String getInsertOrReplaceStatementQuery() {
    return "INSERT OR REPLACE INTO `UploadFileBlock`(`localPath`,`localOrder`,`uploadId`,`uploadBlockId`,`size`,`tempFilePath`,`state`) VALUES (?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // The composite primary key lets one file have many parts but only one row per part number; IF
    // NOT EXISTS leaves an older table unchanged.
    return "CREATE TABLE IF NOT EXISTS `UploadFileBlock`(`localPath` TEXT,`localOrder` INTEGER,`uploadId` TEXT,`uploadBlockId` TEXT,`size` INTEGER,`tempFilePath` TEXT,`state` INTEGER, PRIMARY KEY(`localPath`,`localOrder`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, UploadFileBlockModel model) {
    // Columns are looked up by name, so projection order does not matter. A missing column or SQL
    // NULL gives null, 0 or false.
    int index_localPath = cursor.getColumnIndex("localPath");
    if (index_localPath != -1 && !cursor.isNull(index_localPath)) {
      model.localPath = cursor.getString(index_localPath);
    } else {
      model.localPath = null;
    }
    int index_localOrder = cursor.getColumnIndex("localOrder");
    if (index_localOrder != -1 && !cursor.isNull(index_localOrder)) {
      // A missing column or SQL NULL loads as part 0, the same value as a real first part numbered
      // 0.
      model.localOrder = cursor.getInt(index_localOrder);
    } else {
      model.localOrder = 0;
    }
    int index_uploadId = cursor.getColumnIndex("uploadId");
    if (index_uploadId != -1 && !cursor.isNull(index_uploadId)) {
      model.uploadId = cursor.getString(index_uploadId);
    } else {
      model.uploadId = null;
    }
    int index_uploadBlockId = cursor.getColumnIndex("uploadBlockId");
    if (index_uploadBlockId != -1 && !cursor.isNull(index_uploadBlockId)) {
      model.uploadBlockId = cursor.getString(index_uploadBlockId);
    } else {
      model.uploadBlockId = null;
    }
    int index_size = cursor.getColumnIndex("size");
    if (index_size != -1 && !cursor.isNull(index_size)) {
      // A missing size loads as 0.
      model.size = cursor.getLong(index_size);
    } else {
      model.size = 0;
    }
    int index_tempFilePath = cursor.getColumnIndex("tempFilePath");
    if (index_tempFilePath != -1 && !cursor.isNull(index_tempFilePath)) {
      model.tempFilePath = cursor.getString(index_tempFilePath);
    } else {
      model.tempFilePath = null;
    }
    int index_state = cursor.getColumnIndex("state");
    if (index_state != -1 && !cursor.isNull(index_state)) {
      model.state = cursor.getInt(index_state);
    } else {
      model.state = 0;
    }
  }

  @Override
  public final boolean exists(UploadFileBlockModel model, DatabaseWrapper wrapper) {
    // Counts the rows that match both key columns; true when at least one exists.
    return new Select(Method.count()).from(UploadFileBlockModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(UploadFileBlockModel model) {
    ConditionGroup clause = ConditionGroup.clause();
    // Both key columns are required, so a match needs the same path and the same part number.
    clause.and(UploadFileBlockModel_Table.localPath.eq(model.localPath));
    clause.and(UploadFileBlockModel_Table.localOrder.eq(model.localOrder));
    return clause;
  }

  @Override
  public final UploadFileBlockModel newInstance() {
    // Gives the empty object that loadFromCursor fills for each row read.
    return new UploadFileBlockModel();
  }

  @Override
  public final BaseProperty getProperty(String name) {
    // Resolves a column name through UploadFileBlockModel_Table.
    return UploadFileBlockModel_Table.getProperty(name);
  }
}
