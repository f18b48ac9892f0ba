/*
 * Moves DSignInModel records between objects and the SignIn table. Writes go through
 * bindToInsertValues or bindToInsertStatement, which put the eight fields in one fixed order
 * shared by the three insert queries and the Table class's column array. Reads go through
 * loadFromCursor, which looks each column up by name. A row is identified by checkinId alone,
 * which both exists and getPrimaryConditionClause use, and the Date converter is fetched once in
 * the constructor and then shared by every bind and load.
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
 * Maps DSignInModel to the `SignIn` table. Columns are bound and read in the fixed order
 * checkinId, userId, userName, address, longitude, latitude, content, checkinTime.
 */
public final class DSignInModel_Adapter extends ModelAdapter<DSignInModel> {
  /**
   * Taken from the database holder's converter registered for Date, so the stored form of
   * checkinTime follows that converter.
   */
  private final DateConverter global_typeConverterDateConverter;

  public DSignInModel_Adapter(DatabaseHolder holder) {
    // The cast throws ClassCastException here if the converter registered for Date is of another
    // type, and this must run before any bind or load, since each of them dereferences the field.
    global_typeConverterDateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final Class<DSignInModel> getModelClass() {
    return DSignInModel.class;
  }

  @Override
  public final String getTableName() {
    return "`SignIn`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return DSignInModel_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, DSignInModel model) {
    // Strings go in as text or as an explicit NULL, so the values always carry all eight keys and
    // an update built from them clears a column whose field is null.
    if (model.checkinId != null) {
      values.put(DSignInModel_Table.checkinId.getCursorKey(), model.checkinId);
    } else {
      values.putNull(DSignInModel_Table.checkinId.getCursorKey());
    }
    if (model.userId != null) {
      values.put(DSignInModel_Table.userId.getCursorKey(), model.userId);
    } else {
      values.putNull(DSignInModel_Table.userId.getCursorKey());
    }
    if (model.userName != null) {
      values.put(DSignInModel_Table.userName.getCursorKey(), model.userName);
    } else {
      values.putNull(DSignInModel_Table.userName.getCursorKey());
    }
    if (model.address != null) {
      values.put(DSignInModel_Table.address.getCursorKey(), model.address);
    } else {
      values.putNull(DSignInModel_Table.address.getCursorKey());
    }
    // Doubles are primitives and are always written, so an unset coordinate is stored as 0.0
    // rather than NULL.
    values.put(DSignInModel_Table.longitude.getCursorKey(), model.longitude);
    values.put(DSignInModel_Table.latitude.getCursorKey(), model.latitude);
    if (model.content != null) {
      values.put(DSignInModel_Table.content.getCursorKey(), model.content);
    } else {
      values.putNull(DSignInModel_Table.content.getCursorKey());
    }
    // The converter turns the Date into a Long, or null for a null date; a null result is stored
    // as NULL, so loadFromCursor gives back null.
    Long refcheckinTime = global_typeConverterDateConverter.getDBValue(model.checkinTime);
    if (refcheckinTime != null) {
      values.put(DSignInModel_Table.checkinTime.getCursorKey(), refcheckinTime);
    } else {
      values.putNull(DSignInModel_Table.checkinTime.getCursorKey());
    }
  }

  @Override
  public final void bindToContentValues(ContentValues values, DSignInModel model) {
    // Updates bind the same eight columns as inserts, the key checkinId included.
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, DSignInModel model, int start) {
    // Placeholders are start+1..start+8 in the same order as the insert queries.
    if (model.checkinId != null) {
      statement.bindString(start + 1, model.checkinId);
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
    if (model.address != null) {
      statement.bindString(start + 4, model.address);
    } else {
      statement.bindNull(start + 4);
    }
    // Coordinates are bound as doubles at offsets 5 and 6; with start 3 they land on placeholders
    // 8 and 9.
    statement.bindDouble(start + 5, model.longitude);
    statement.bindDouble(start + 6, model.latitude);
    if (model.content != null) {
      statement.bindString(start + 7, model.content);
    } else {
      statement.bindNull(start + 7);
    }
    Long refcheckinTime = global_typeConverterDateConverter.getDBValue(model.checkinTime);
    if (refcheckinTime != null) {
      statement.bindLong(start + 8, refcheckinTime);
    } else {
      statement.bindNull(start + 8);
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, DSignInModel model) {
    // Start 0 puts the values on placeholders 1 to 8, matching the eight question marks of the
    // insert queries.
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `SignIn`(`checkinId`,`userId`,`userName`,`address`,`longitude`,`latitude`,`content`,`checkinTime`) VALUES (?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `SignIn`(`checkinId`,`userId`,`userName`,`address`,`longitude`,`latitude`,`content`,`checkinTime`) VALUES (?,?,?,?,?,?,?,?)";
  }

  /**
   * Replaces any existing row with the same checkinId.
   */
  @Override
  public final String getInsertOrReplaceStatementQuery() {
    // On a checkinId conflict SQLite deletes the stored row and inserts this one, so every column
    // takes the model's value, nulls included.
    return "INSERT OR REPLACE INTO `SignIn`(`checkinId`,`userId`,`userName`,`address`,`longitude`,`latitude`,`content`,`checkinTime`) VALUES (?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // checkinId is the only key column, longitude and latitude are REAL, and checkinTime is an
    // INTEGER holding the converter's Long.
    return "CREATE TABLE IF NOT EXISTS `SignIn`(`checkinId` TEXT,`userId` TEXT,`userName` TEXT,`address` TEXT,`longitude` REAL,`latitude` REAL,`content` TEXT,`checkinTime` INTEGER, PRIMARY KEY(`checkinId`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, DSignInModel model) {
    // Columns are looked up by name, so projection order does not matter. A missing column or SQL
    // NULL gives null, 0 or false.
    int index_checkinId = cursor.getColumnIndex("checkinId");
    // An index of -1 means the projection lacks the column; that case and a NULL value both take
    // the else branch.
    if (index_checkinId != -1 && !cursor.isNull(index_checkinId)) {
      model.checkinId = cursor.getString(index_checkinId);
    } else {
      model.checkinId = null;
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
    int index_address = cursor.getColumnIndex("address");
    if (index_address != -1 && !cursor.isNull(index_address)) {
      model.address = cursor.getString(index_address);
    } else {
      model.address = null;
    }
    int index_longitude = cursor.getColumnIndex("longitude");
    if (index_longitude != -1 && !cursor.isNull(index_longitude)) {
      // Primitive fields fall back to 0 when the column is missing or NULL.
      model.longitude = cursor.getDouble(index_longitude);
    } else {
      model.longitude = 0;
    }
    int index_latitude = cursor.getColumnIndex("latitude");
    if (index_latitude != -1 && !cursor.isNull(index_latitude)) {
      model.latitude = cursor.getDouble(index_latitude);
    } else {
      model.latitude = 0;
    }
    int index_content = cursor.getColumnIndex("content");
    if (index_content != -1 && !cursor.isNull(index_content)) {
      model.content = cursor.getString(index_content);
    } else {
      model.content = null;
    }
    int index_checkinTime = cursor.getColumnIndex("checkinTime");
    if (index_checkinTime != -1 && !cursor.isNull(index_checkinTime)) {
      // The stored Long is turned back into a Date by the same converter that wrote it.
      model.checkinTime = global_typeConverterDateConverter.getModelValue(cursor.getLong(index_checkinTime));
    } else {
      model.checkinTime = null;
    }
  }

  @Override
  public final boolean exists(DSignInModel model, DatabaseWrapper wrapper) {
    // Counts rows whose checkinId equals the model's; any count above zero means the record is
    // stored.
    return new Select(Method.count()).from(DSignInModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(DSignInModel model) {
    ConditionGroup clause = ConditionGroup.clause();
    // Only checkinId takes part, so two objects with the same id match the same row whatever their
    // other fields.
    clause.and(DSignInModel_Table.checkinId.eq(model.checkinId));
    return clause;
  }

  @Override
  public final DSignInModel newInstance() {
    return new DSignInModel();
  }

  @Override
  public final BaseProperty getProperty(String name) {
    // Resolves a column name through the Table class, which throws IllegalArgumentException for an
    // unknown name.
    return DSignInModel_Table.getProperty(name);
  }
}
