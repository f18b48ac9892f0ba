/*
 * Translates each DReadReceiptMessage to and from SQLite for DBFlow. Field values are written into
 * ContentValues or bound to the six placeholders of the insert queries, and they are read back
 * from a Cursor by column name. Dates pass through the Date converter taken from the database
 * holder at construction, booleans become 1 or 0, and null references become SQL NULL. Row
 * identity is the pair msgId and userId, which the primary-key clause and exists both use.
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
 * Maps DReadReceiptMessage to the `ReadReceiptMessage` table. Columns are bound and read in the
 * fixed order msgId, userId, userName, isReaded, createTime, readTime.
 */
public final class DReadReceiptMessage_Adapter extends ModelAdapter<DReadReceiptMessage> {
  /**
   * Shared by every bind and load method; it turns a Date into epoch milliseconds as a Long and
   * back again.
   */
  private final DateConverter global_typeConverterDateConverter;

  public DReadReceiptMessage_Adapter(DatabaseHolder holder) {
    // The cast assumes the holder's converter registered for Date is a DateConverter; any other
    // type there makes construction fail with ClassCastException.
    global_typeConverterDateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final Class<DReadReceiptMessage> getModelClass() {
    return DReadReceiptMessage.class;
  }

  @Override
  public final String getTableName() {
    return "`ReadReceiptMessage`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return DReadReceiptMessage_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, DReadReceiptMessage model) {
    // Each nullable field is written explicitly as NULL rather than left out, so the ContentValues
    // always carries all six keys.
    if (model.msgId != null) {
      values.put(DReadReceiptMessage_Table.msgId.getCursorKey(), model.msgId);
    } else {
      values.putNull(DReadReceiptMessage_Table.msgId.getCursorKey());
    }
    if (model.userId != null) {
      values.put(DReadReceiptMessage_Table.userId.getCursorKey(), model.userId);
    } else {
      values.putNull(DReadReceiptMessage_Table.userId.getCursorKey());
    }
    if (model.userName != null) {
      values.put(DReadReceiptMessage_Table.userName.getCursorKey(), model.userName);
    } else {
      values.putNull(DReadReceiptMessage_Table.userName.getCursorKey());
    }
    // Booleans are stored as 1 or 0, since the column is declared INTEGER.
    values.put(DReadReceiptMessage_Table.isReaded.getCursorKey(), model.isReaded ? 1 : 0);
    // A null Date converts to a null Long and is stored as NULL. Otherwise the value is
    // milliseconds since the epoch; for example, the epoch itself is stored as 0.
    Long refcreateTime = global_typeConverterDateConverter.getDBValue(model.createTime);
    if (refcreateTime != null) {
      values.put(DReadReceiptMessage_Table.createTime.getCursorKey(), refcreateTime);
    } else {
      values.putNull(DReadReceiptMessage_Table.createTime.getCursorKey());
    }
    Long refreadTime = global_typeConverterDateConverter.getDBValue(model.readTime);
    if (refreadTime != null) {
      values.put(DReadReceiptMessage_Table.readTime.getCursorKey(), refreadTime);
    } else {
      values.putNull(DReadReceiptMessage_Table.readTime.getCursorKey());
    }
  }

  @Override
  public final void bindToContentValues(ContentValues values, DReadReceiptMessage model) {
    // Updates write the same six columns as inserts, key columns included.
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, DReadReceiptMessage model, int start) {
    // Placeholders are start+1..start+6 in the same order as the insert queries.
    if (model.msgId != null) {
      statement.bindString(start + 1, model.msgId);
    } else {
      statement.bindNull(start + 1);
    }
    if (model.userId != null) {
      statement.bindString(start + 2, model.userId);
    } else {
      statement.bindNull(start + 2);
    }
    if (model.userName != null) {
      statement.bindString(start + 3, model.userName);
    } else {
      statement.bindNull(start + 3);
    }
    statement.bindLong(start + 4, model.isReaded ? 1 : 0);
    Long refcreateTime = global_typeConverterDateConverter.getDBValue(model.createTime);
    if (refcreateTime != null) {
      statement.bindLong(start + 5, refcreateTime);
    } else {
      statement.bindNull(start + 5);
    }
    Long refreadTime = global_typeConverterDateConverter.getDBValue(model.readTime);
    if (refreadTime != null) {
      statement.bindLong(start + 6, refreadTime);
    } else {
      statement.bindNull(start + 6);
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, DReadReceiptMessage model) {
    // With start 0 the placeholders bound are 1 through 6, matching the six question marks of the
    // insert queries.
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `ReadReceiptMessage`(`msgId`,`userId`,`userName`,`isReaded`,`createTime`,`readTime`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `ReadReceiptMessage`(`msgId`,`userId`,`userName`,`isReaded`,`createTime`,`readTime`) VALUES (?,?,?,?,?,?)";
  }

  /**
   * Replaces any existing row with the same msgId and userId.
   */
  @Override
  public final String getInsertOrReplaceStatementQuery() {
    return "INSERT OR REPLACE INTO `ReadReceiptMessage`(`msgId`,`userId`,`userName`,`isReaded`,`createTime`,`readTime`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // Neither key column is unique on its own: one message has a row per receiver, and one
    // receiver has a row per message.
    return "CREATE TABLE IF NOT EXISTS `ReadReceiptMessage`(`msgId` TEXT,`userId` TEXT,`userName` TEXT,`isReaded` INTEGER,`createTime` INTEGER,`readTime` INTEGER, PRIMARY KEY(`msgId`,`userId`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, DReadReceiptMessage model) {
    // Columns are looked up by name, so projection order does not matter. A missing column or SQL
    // NULL gives null, 0 or false.
    int index_msgId = cursor.getColumnIndex("msgId");
    if (index_msgId != -1 && !cursor.isNull(index_msgId)) {
      model.msgId = cursor.getString(index_msgId);
    } else {
      model.msgId = null;
    }
    int index_userId = cursor.getColumnIndex("userId");
    if (index_userId != -1 && !cursor.isNull(index_userId)) {
      model.userId = cursor.getString(index_userId);
    } else {
      model.userId = null;
    }
    int index_userName = cursor.getColumnIndex("userName");
    if (index_userName != -1 && !cursor.isNull(index_userName)) {
      model.userName = cursor.getString(index_userName);
    } else {
      model.userName = null;
    }
    int index_isReaded = cursor.getColumnIndex("isReaded");
    if (index_isReaded != -1 && !cursor.isNull(index_isReaded)) {
      // Only the exact value 1 reads as true; 0, or any other integer such as 2, reads as false.
      model.isReaded = cursor.getInt(index_isReaded) == 1;
    } else {
      model.isReaded = false;
    }
    int index_createTime = cursor.getColumnIndex("createTime");
    if (index_createTime != -1 && !cursor.isNull(index_createTime)) {
      // The stored millisecond count goes back through the same converter, so a value written from
      // a Date reads back as an equal Date.
      model.createTime = global_typeConverterDateConverter.getModelValue(cursor.getLong(index_createTime));
    } else {
      model.createTime = null;
    }
    int index_readTime = cursor.getColumnIndex("readTime");
    if (index_readTime != -1 && !cursor.isNull(index_readTime)) {
      model.readTime = global_typeConverterDateConverter.getModelValue(cursor.getLong(index_readTime));
    } else {
      model.readTime = null;
    }
  }

  @Override
  public final boolean exists(DReadReceiptMessage model, DatabaseWrapper wrapper) {
    // Counts the rows matching the key pair and reports true for any count above zero.
    return new Select(Method.count()).from(DReadReceiptMessage.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(DReadReceiptMessage model) {
    // Both key conditions are joined with AND, so a row must match msgId and userId together.
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(DReadReceiptMessage_Table.msgId.eq(model.msgId));
    clause.and(DReadReceiptMessage_Table.userId.eq(model.userId));
    return clause;
  }

  @Override
  public final DReadReceiptMessage newInstance() {
    return new DReadReceiptMessage();
  }

  @Override
  public final BaseProperty getProperty(String name) {
    // Delegates to the table class, so its quoting rules and its exception for unknown names apply
    // unchanged.
    return DReadReceiptMessage_Table.getProperty(name);
  }
}
