/*
 * Converts DLocationShareSessionModel objects to and from `LocationShareSession` rows. The two
 * booleans are stored as INTEGER 1 or 0, and createdDate is stored as the Long produced by the
 * holder's Date converter. The constructor fetches that converter once, and every bind and read
 * reuses it. The insert binders fill the queries' placeholders by position, loadFromCursor reads
 * columns by name, and exists together with the key clause finds a row by talkWithType and
 * sessionId.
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
 * Maps DLocationShareSessionModel to the `LocationShareSession` table. Columns are bound and read
 * in the fixed order talkWithType, sessionId, running, joined, createdDate.
 */
public final class DLocationShareSessionModel_Adapter extends ModelAdapter<DLocationShareSessionModel> {
  private final DateConverter global_typeConverterDateConverter;

  public DLocationShareSessionModel_Adapter(DatabaseHolder holder) {
    // The cast throws ClassCastException if the holder's converter for Date is of another class.
    global_typeConverterDateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final Class<DLocationShareSessionModel> getModelClass() {
    return DLocationShareSessionModel.class;
  }

  @Override
  public final String getTableName() {
    return "`LocationShareSession`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return DLocationShareSessionModel_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, DLocationShareSessionModel model) {
    // talkWithType is a primitive int and is always written, so an unset model stores 0, which is
    // also part of the key.
    values.put(DLocationShareSessionModel_Table.talkWithType.getCursorKey(), model.talkWithType);
    if (model.sessionId != null) {
      values.put(DLocationShareSessionModel_Table.sessionId.getCursorKey(), model.sessionId);
    } else {
      values.putNull(DLocationShareSessionModel_Table.sessionId.getCursorKey());
    }
    // true is stored as 1 and false as 0, and loadFromCursor reads only 1 as true.
    values.put(DLocationShareSessionModel_Table.running.getCursorKey(), model.running ? 1 : 0);
    values.put(DLocationShareSessionModel_Table.joined.getCursorKey(), model.joined ? 1 : 0);
    // A null result from the converter is stored as SQL NULL.
    Long refcreatedDate = global_typeConverterDateConverter.getDBValue(model.createdDate);
    if (refcreatedDate != null) {
      values.put(DLocationShareSessionModel_Table.createdDate.getCursorKey(), refcreatedDate);
    } else {
      values.putNull(DLocationShareSessionModel_Table.createdDate.getCursorKey());
    }
  }

  @Override
  public final void bindToContentValues(ContentValues values, DLocationShareSessionModel model) {
    // Update values reuse the insert binding, so both key columns are written as well.
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, DLocationShareSessionModel model, int start) {
    // Placeholders are start+1..start+5 in the same order as the insert queries.
    statement.bindLong(start + 1, model.talkWithType);
    if (model.sessionId != null) {
      statement.bindString(start + 2, model.sessionId);
    } else {
      statement.bindNull(start + 2);
    }
    // The booleans are bound as the longs 1 or 0 at placeholders 3 and 4.
    statement.bindLong(start + 3, model.running ? 1 : 0);
    statement.bindLong(start + 4, model.joined ? 1 : 0);
    Long refcreatedDate = global_typeConverterDateConverter.getDBValue(model.createdDate);
    if (refcreatedDate != null) {
      statement.bindLong(start + 5, refcreatedDate);
    } else {
      statement.bindNull(start + 5);
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, DLocationShareSessionModel model) {
    // Offset 0 fills placeholders 1 to 5.
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `LocationShareSession`(`talkWithType`,`sessionId`,`running`,`joined`,`createdDate`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // This is identical to the plain insert text, so one five-slot binding serves both.
    return "INSERT INTO `LocationShareSession`(`talkWithType`,`sessionId`,`running`,`joined`,`createdDate`) VALUES (?,?,?,?,?)";
  }

  /**
   * Replaces any existing row with the same talkWithType and sessionId.
   */
  @Override
  public final String getInsertOrReplaceStatementQuery() {
    return "INSERT OR REPLACE INTO `LocationShareSession`(`talkWithType`,`sessionId`,`running`,`joined`,`createdDate`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // With the composite key, a sessionId is only unique within one talkWithType, which is why the
    // model's static get filters on both columns.
    return "CREATE TABLE IF NOT EXISTS `LocationShareSession`(`talkWithType` INTEGER,`sessionId` TEXT,`running` INTEGER,`joined` INTEGER,`createdDate` INTEGER, PRIMARY KEY(`talkWithType`,`sessionId`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, DLocationShareSessionModel model) {
    // Columns are looked up by name, so projection order does not matter. A missing column or SQL
    // NULL gives null, 0 or false.
    int index_talkWithType = cursor.getColumnIndex("talkWithType");
    if (index_talkWithType != -1 && !cursor.isNull(index_talkWithType)) {
      model.talkWithType = cursor.getInt(index_talkWithType);
    } else {
      // A missing or NULL talkWithType reads as 0.
      model.talkWithType = 0;
    }
    int index_sessionId = cursor.getColumnIndex("sessionId");
    if (index_sessionId != -1 && !cursor.isNull(index_sessionId)) {
      model.sessionId = cursor.getString(index_sessionId);
    } else {
      model.sessionId = null;
    }
    int index_running = cursor.getColumnIndex("running");
    if (index_running != -1 && !cursor.isNull(index_running)) {
      // Only exactly 1 reads as true; for example, a stored 2 or 0 gives false.
      model.running = cursor.getInt(index_running) == 1;
    } else {
      model.running = false;
    }
    int index_joined = cursor.getColumnIndex("joined");
    if (index_joined != -1 && !cursor.isNull(index_joined)) {
      model.joined = cursor.getInt(index_joined) == 1;
    } else {
      model.joined = false;
    }
    int index_createdDate = cursor.getColumnIndex("createdDate");
    if (index_createdDate != -1 && !cursor.isNull(index_createdDate)) {
      // The same converter that wrote the Long turns it back into a Date.
      model.createdDate = global_typeConverterDateConverter.getModelValue(cursor.getLong(index_createdDate));
    } else {
      model.createdDate = null;
    }
  }

  @Override
  public final boolean exists(DLocationShareSessionModel model, DatabaseWrapper wrapper) {
    // Counts the rows that match talkWithType and sessionId; a count above zero means the session
    // is stored.
    return new Select(Method.count()).from(DLocationShareSessionModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(DLocationShareSessionModel model) {
    ConditionGroup clause = ConditionGroup.clause();
    // talkWithType is compared as an int, so the 0 of an unset model matches rows stored with 0.
    clause.and(DLocationShareSessionModel_Table.talkWithType.eq(model.talkWithType));
    clause.and(DLocationShareSessionModel_Table.sessionId.eq(model.sessionId));
    return clause;
  }

  @Override
  public final DLocationShareSessionModel newInstance() {
    return new DLocationShareSessionModel();
  }

  @Override
  public final BaseProperty getProperty(String name) {
    // Delegates to the _Table lookup, which throws IllegalArgumentException for an unknown column
    // name.
    return DLocationShareSessionModel_Table.getProperty(name);
  }
}
