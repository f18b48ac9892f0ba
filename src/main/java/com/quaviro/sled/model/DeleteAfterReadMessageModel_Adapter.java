/*
 * Translates between DeleteAfterReadMessageModel and rows of `DeleteAfterReadMessage`, keyed by
 * msgId. The binders copy msgId, talkWithId and readTime into ContentValues or statement
 * placeholders, converting readTime to a Long through the holder's DateConverter; loadFromCursor
 * reverses this with the same converter. Because readTime is stored as that Long in an INTEGER
 * column, the readTime ordering used by DeleteAfterReadMessageModel.getList sorts by the encoded
 * value. exists and getPrimaryConditionClause find a row by msgId alone.
 */
package com.quaviro.sled.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.converter.DateConverter;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.Date;

/**
 * Maps DeleteAfterReadMessageModel to the `DeleteAfterReadMessage` table. Columns are bound and
 * read in the fixed order msgId, talkWithId, readTime.
 */
public final class DeleteAfterReadMessageModel_Adapter extends ModelAdapter<DeleteAfterReadMessageModel> {
  /**
   * Shared by the binders and loadFromCursor, so readTime is encoded and decoded the same way on
   * every path.
   */
  private final DateConverter global_typeConverterDateConverter;

  public DeleteAfterReadMessageModel_Adapter(DatabaseHolder holder) {
    // The cast needs the holder's converter for Date to be a DateConverter; another type throws
    // ClassCastException here.
    global_typeConverterDateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final Class<DeleteAfterReadMessageModel> getModelClass() {
    return DeleteAfterReadMessageModel.class;
  }

  @Override
  public final String getTableName() {
    return "`DeleteAfterReadMessage`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return DeleteAfterReadMessageModel_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, DeleteAfterReadMessageModel model) {
    // Null strings become explicit NULLs; e.g. msgId "m1", talkWithId null and readTime null give
    // {msgId=m1, talkWithId=NULL, readTime=NULL}.
    if (model.msgId != null) {
      values.put(DeleteAfterReadMessageModel_Table.msgId.getCursorKey(), model.msgId);
    } else {
      values.putNull(DeleteAfterReadMessageModel_Table.msgId.getCursorKey());
    }
    if (model.talkWithId != null) {
      values.put(DeleteAfterReadMessageModel_Table.talkWithId.getCursorKey(), model.talkWithId);
    } else {
      values.putNull(DeleteAfterReadMessageModel_Table.talkWithId.getCursorKey());
    }
    // readTime is stored as the converter's Long; a null result writes NULL.
    Long refreadTime = global_typeConverterDateConverter.getDBValue(model.readTime);
    if (refreadTime != null) {
      values.put(DeleteAfterReadMessageModel_Table.readTime.getCursorKey(), refreadTime);
    } else {
      values.putNull(DeleteAfterReadMessageModel_Table.readTime.getCursorKey());
    }
  }

  @Override
  public final void bindToContentValues(ContentValues values, DeleteAfterReadMessageModel model) {
    // Updates rewrite all three columns, the msgId key included.
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, DeleteAfterReadMessageModel model, int start) {
    // Placeholders are start+1..start+3 in the same order as the insert queries.
    if (model.msgId != null) {
      statement.bindString(start + 1, model.msgId);
    } else {
      statement.bindNull(start + 1);
    }
    if (model.talkWithId != null) {
      statement.bindString(start + 2, model.talkWithId);
    } else {
      statement.bindNull(start + 2);
    }
    Long refreadTime = global_typeConverterDateConverter.getDBValue(model.readTime);
    if (refreadTime != null) {
      // bindLong fits the INTEGER readTime column declared in the creation query.
      statement.bindLong(start + 3, refreadTime);
    } else {
      statement.bindNull(start + 3);
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, DeleteAfterReadMessageModel model) {
    // start 0 binds msgId, talkWithId and readTime to placeholders 1, 2 and 3.
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `DeleteAfterReadMessage`(`msgId`,`talkWithId`,`readTime`) VALUES (?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `DeleteAfterReadMessage`(`msgId`,`talkWithId`,`readTime`) VALUES (?,?,?)";
  }

  /**
   * Replaces any existing row with the same msgId.
   */
  @Override
  public final String getInsertOrReplaceStatementQuery() {
    return "INSERT OR REPLACE INTO `DeleteAfterReadMessage`(`msgId`,`talkWithId`,`readTime`) VALUES (?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // msgId alone is the key, so a message has at most one row whatever its talkWithId; a plain
    // INSERT of an existing msgId fails on the key, while the insert-or-replace query overwrites
    // talkWithId and readTime.
    return "CREATE TABLE IF NOT EXISTS `DeleteAfterReadMessage`(`msgId` TEXT,`talkWithId` TEXT,`readTime` INTEGER, PRIMARY KEY(`msgId`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, DeleteAfterReadMessageModel model) {
    // Columns are looked up by name, so projection order does not matter. A missing column or SQL
    // NULL gives null, 0 or false.
    int index_msgId = cursor.getColumnIndex("msgId");
    if (index_msgId != -1 && !cursor.isNull(index_msgId)) {
      model.msgId = cursor.getString(index_msgId);
    } else {
      model.msgId = null;
    }
    int index_talkWithId = cursor.getColumnIndex("talkWithId");
    if (index_talkWithId != -1 && !cursor.isNull(index_talkWithId)) {
      model.talkWithId = cursor.getString(index_talkWithId);
    } else {
      model.talkWithId = null;
    }
    int index_readTime = cursor.getColumnIndex("readTime");
    if (index_readTime != -1 && !cursor.isNull(index_readTime)) {
      // The stored long is decoded with the same converter that encoded it, giving back a Date.
      model.readTime = global_typeConverterDateConverter.getModelValue(cursor.getLong(index_readTime));
    } else {
      model.readTime = null;
    }
  }

  @Override
  public final boolean exists(DeleteAfterReadMessageModel model, DatabaseWrapper wrapper) {
    // Present when at least one row has this msgId; talkWithId and readTime are not compared.
    return new Select(Method.count()).from(DeleteAfterReadMessageModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(DeleteAfterReadMessageModel model) {
    ConditionGroup clause = ConditionGroup.clause();
    // Matching on msgId alone mirrors the table's primary key.
    clause.and(DeleteAfterReadMessageModel_Table.msgId.eq(model.msgId));
    return clause;
  }

  @Override
  public final DeleteAfterReadMessageModel newInstance() {
    // A fresh model has every field null until loadFromCursor or the setters fill it.
    return new DeleteAfterReadMessageModel();
  }

  @Override
  public final BaseProperty getProperty(String name) {
    // Unknown column names make DeleteAfterReadMessageModel_Table.getProperty throw
    // IllegalArgumentException.
    return DeleteAfterReadMessageModel_Table.getProperty(name);
  }
}
