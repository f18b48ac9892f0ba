/*
 * Binds MultiThreadDownloadModel to SQLite for DBFlow. A save goes through bindToInsertValues for
 * ContentValues or bindToInsertStatement for prepared statements, a load goes through newInstance
 * and then loadFromCursor, and exists and getPrimaryConditionClause find a row by its url and
 * threadId. Column handles and name lookups come from MultiThreadDownloadModel_Table, whose column
 * order must match the insert queries here.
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
 * Maps MultiThreadDownloadModel to the `MultiThreadDownload` table. Columns are bound and read in
 * the fixed order url, threadId, startPos, endPos, completeSize, localPath.
 */
public final class MultiThreadDownloadModel_Adapter extends ModelAdapter<MultiThreadDownloadModel> {

  /**
   * The holder is not used; every column is a string or a number, so no type converter has to be
   * fetched from it.
   */
  public MultiThreadDownloadModel_Adapter(DatabaseHolder holder) {
  }

  @Override
  public final Class<MultiThreadDownloadModel> getModelClass() {
    return MultiThreadDownloadModel.class;
  }

  @Override
  public final String getTableName() {
    return "`MultiThreadDownload`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return MultiThreadDownloadModel_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, MultiThreadDownloadModel model) {
    // ContentValues needs putNull for a null string, so a missing url is written as SQL NULL
    // rather than skipped.
    if (model.url != null) {
      values.put(MultiThreadDownloadModel_Table.url.getCursorKey(), model.url);
    } else {
      values.putNull(MultiThreadDownloadModel_Table.url.getCursorKey());
    }
    // The int threadId is written as it is; SQLite stores it as an INTEGER, like the long columns
    // after it.
    values.put(MultiThreadDownloadModel_Table.threadId.getCursorKey(), model.threadId);
    values.put(MultiThreadDownloadModel_Table.startPos.getCursorKey(), model.startPos);
    values.put(MultiThreadDownloadModel_Table.endPos.getCursorKey(), model.endPos);
    values.put(MultiThreadDownloadModel_Table.completeSize.getCursorKey(), model.completeSize);
    if (model.localPath != null) {
      values.put(MultiThreadDownloadModel_Table.localPath.getCursorKey(), model.localPath);
    } else {
      values.putNull(MultiThreadDownloadModel_Table.localPath.getCursorKey());
    }
  }

  @Override
  public final void bindToContentValues(ContentValues values, MultiThreadDownloadModel model) {
    // An update writes the same six columns as an insert because none of them is generated by the
    // database.
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, MultiThreadDownloadModel model, int start) {
    // Placeholders are start+1..start+6 in the same order as the insert queries.
    if (model.url != null) {
      statement.bindString(start + 1, model.url);
    } else {
      statement.bindNull(start + 1);
    }
    statement.bindLong(start + 2, model.threadId);
    statement.bindLong(start + 3, model.startPos);
    statement.bindLong(start + 4, model.endPos);
    statement.bindLong(start + 5, model.completeSize);
    if (model.localPath != null) {
      statement.bindString(start + 6, model.localPath);
    } else {
      statement.bindNull(start + 6);
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, MultiThreadDownloadModel model) {
    // A start of 0 puts the values on placeholders 1 to 6 of the insert queries below.
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `MultiThreadDownload`(`url`,`threadId`,`startPos`,`endPos`,`completeSize`,`localPath`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Identical to the insert query, so a compiled statement and a plain insert bind the same way.
    return "INSERT INTO `MultiThreadDownload`(`url`,`threadId`,`startPos`,`endPos`,`completeSize`,`localPath`) VALUES (?,?,?,?,?,?)";
  }

  /**
   * Replaces any existing row with the same url and threadId.
   */
  @Override
  public final String getInsertOrReplaceStatementQuery() {
    return "INSERT OR REPLACE INTO `MultiThreadDownload`(`url`,`threadId`,`startPos`,`endPos`,`completeSize`,`localPath`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // The composite key allows one row per url and threadId pair; saving url "u" with threadId 2
    // twice under insert-or-replace leaves a single row. IF NOT EXISTS lets this run on every
    // start without failing.
    return "CREATE TABLE IF NOT EXISTS `MultiThreadDownload`(`url` TEXT,`threadId` INTEGER,`startPos` INTEGER,`endPos` INTEGER,`completeSize` INTEGER,`localPath` TEXT, PRIMARY KEY(`url`,`threadId`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, MultiThreadDownloadModel model) {
    // Columns are looked up by name, so projection order does not matter. A missing column or SQL
    // NULL gives null, 0 or false.
    int index_url = cursor.getColumnIndex("url");
    if (index_url != -1 && !cursor.isNull(index_url)) {
      model.url = cursor.getString(index_url);
    } else {
      model.url = null;
    }
    int index_threadId = cursor.getColumnIndex("threadId");
    if (index_threadId != -1 && !cursor.isNull(index_threadId)) {
      // The stored INTEGER is read back with getInt because threadId is an int field; the position
      // columns use getLong.
      model.threadId = cursor.getInt(index_threadId);
    } else {
      model.threadId = 0;
    }
    int index_startPos = cursor.getColumnIndex("startPos");
    if (index_startPos != -1 && !cursor.isNull(index_startPos)) {
      model.startPos = cursor.getLong(index_startPos);
    } else {
      model.startPos = 0;
    }
    int index_endPos = cursor.getColumnIndex("endPos");
    if (index_endPos != -1 && !cursor.isNull(index_endPos)) {
      model.endPos = cursor.getLong(index_endPos);
    } else {
      model.endPos = 0;
    }
    int index_completeSize = cursor.getColumnIndex("completeSize");
    if (index_completeSize != -1 && !cursor.isNull(index_completeSize)) {
      model.completeSize = cursor.getLong(index_completeSize);
    } else {
      model.completeSize = 0;
    }
    int index_localPath = cursor.getColumnIndex("localPath");
    if (index_localPath != -1 && !cursor.isNull(index_localPath)) {
      model.localPath = cursor.getString(index_localPath);
    } else {
      model.localPath = null;
    }
  }

  @Override
  public final boolean exists(MultiThreadDownloadModel model, DatabaseWrapper wrapper) {
    // Counts the rows matching the url and threadId key, so the answer is true when at least one
    // such row is stored.
    return new Select(Method.count()).from(MultiThreadDownloadModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(MultiThreadDownloadModel model) {
    ConditionGroup clause = ConditionGroup.clause();
    // Both conditions are joined with AND, so a row matches only when url and threadId are both
    // equal.
    clause.and(MultiThreadDownloadModel_Table.url.eq(model.url));
    clause.and(MultiThreadDownloadModel_Table.threadId.eq(model.threadId));
    return clause;
  }

  @Override
  public final MultiThreadDownloadModel newInstance() {
    // Gives an empty model for loadFromCursor to fill; it needs MultiThreadDownloadModel's
    // no-argument constructor.
    return new MultiThreadDownloadModel();
  }

  @Override
  public final BaseProperty getProperty(String name) {
    // Delegates to MultiThreadDownloadModel_Table, which throws IllegalArgumentException for a
    // name that is not one of the six columns.
    return MultiThreadDownloadModel_Table.getProperty(name);
  }
}
