/*
 * Converts DLocationShareMemberModel objects to and from `LocationShareMember` rows, using a Date
 * converter from the database holder to store lastUpdatedDate as a Long. The bind methods feed the
 * insert queries by position, while loadFromCursor reads columns by name. The exists method and
 * the key clause identify a row by the pair of sessionId and userId. The converter is the only
 * state and is fixed at construction, so the converter the holder returns for Date at that moment
 * serves every later bind and read.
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
 * Maps DLocationShareMemberModel to the `LocationShareMember` table. Columns are bound and read in
 * the fixed order sessionId, userId, userName, latitude, longitude, lastUpdatedDate.
 */
public final class DLocationShareMemberModel_Adapter extends ModelAdapter<DLocationShareMemberModel> {
  /**
   * Shared by the insert binders and loadFromCursor, so writes and reads use the same Date-to-Long
   * conversion.
   */
  private final DateConverter global_typeConverterDateConverter;

  public DLocationShareMemberModel_Adapter(DatabaseHolder holder) {
    // The cast throws ClassCastException if the holder's converter for Date is of another class.
    global_typeConverterDateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final Class<DLocationShareMemberModel> getModelClass() {
    return DLocationShareMemberModel.class;
  }

  @Override
  public final String getTableName() {
    return "`LocationShareMember`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return DLocationShareMemberModel_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, DLocationShareMemberModel model) {
    // A null string becomes an explicit SQL NULL, so every column key is present in the values.
    if (model.sessionId != null) {
      values.put(DLocationShareMemberModel_Table.sessionId.getCursorKey(), model.sessionId);
    } else {
      values.putNull(DLocationShareMemberModel_Table.sessionId.getCursorKey());
    }
    if (model.userId != null) {
      values.put(DLocationShareMemberModel_Table.userId.getCursorKey(), model.userId);
    } else {
      values.putNull(DLocationShareMemberModel_Table.userId.getCursorKey());
    }
    if (model.userName != null) {
      values.put(DLocationShareMemberModel_Table.userName.getCursorKey(), model.userName);
    } else {
      values.putNull(DLocationShareMemberModel_Table.userName.getCursorKey());
    }
    // The coordinates are primitives and are always written, so an unset position stores 0.0 for
    // both.
    values.put(DLocationShareMemberModel_Table.latitude.getCursorKey(), model.latitude);
    values.put(DLocationShareMemberModel_Table.longitude.getCursorKey(), model.longitude);
    // The Date goes through the converter first, and a null result is stored as SQL NULL below.
    Long reflastUpdatedDate = global_typeConverterDateConverter.getDBValue(model.lastUpdatedDate);
    if (reflastUpdatedDate != null) {
      values.put(DLocationShareMemberModel_Table.lastUpdatedDate.getCursorKey(), reflastUpdatedDate);
    } else {
      values.putNull(DLocationShareMemberModel_Table.lastUpdatedDate.getCursorKey());
    }
  }

  @Override
  public final void bindToContentValues(ContentValues values, DLocationShareMemberModel model) {
    // Update values reuse the insert binding, so both key columns are written as well.
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, DLocationShareMemberModel model, int start) {
    // Placeholders are start+1..start+6 in the same order as the insert queries.
    if (model.sessionId != null) {
      statement.bindString(start + 1, model.sessionId);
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
    // Latitude and longitude take placeholders 4 and 5, matching their place in the query column
    // list.
    statement.bindDouble(start + 4, model.latitude);
    statement.bindDouble(start + 5, model.longitude);
    Long reflastUpdatedDate = global_typeConverterDateConverter.getDBValue(model.lastUpdatedDate);
    if (reflastUpdatedDate != null) {
      statement.bindLong(start + 6, reflastUpdatedDate);
    } else {
      statement.bindNull(start + 6);
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, DLocationShareMemberModel model) {
    // Offset 0 fills placeholders 1 to 6 of the insert queries directly.
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `LocationShareMember`(`sessionId`,`userId`,`userName`,`latitude`,`longitude`,`lastUpdatedDate`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // This is identical to the plain insert text, so the same six-slot binding serves both.
    return "INSERT INTO `LocationShareMember`(`sessionId`,`userId`,`userName`,`latitude`,`longitude`,`lastUpdatedDate`) VALUES (?,?,?,?,?,?)";
  }

  /**
   * Replaces any existing row with the same sessionId and userId.
   */
  @Override
  public final String getInsertOrReplaceStatementQuery() {
    return "INSERT OR REPLACE INTO `LocationShareMember`(`sessionId`,`userId`,`userName`,`latitude`,`longitude`,`lastUpdatedDate`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // The key spans sessionId and userId, so one user can belong to many sessions and one session
    // can hold many users; both values are needed to find a row.
    return "CREATE TABLE IF NOT EXISTS `LocationShareMember`(`sessionId` TEXT,`userId` TEXT,`userName` TEXT,`latitude` REAL,`longitude` REAL,`lastUpdatedDate` INTEGER, PRIMARY KEY(`sessionId`,`userId`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, DLocationShareMemberModel model) {
    // Columns are looked up by name, so projection order does not matter. A missing column or SQL
    // NULL gives null, 0 or false.
    int index_sessionId = cursor.getColumnIndex("sessionId");
    if (index_sessionId != -1 && !cursor.isNull(index_sessionId)) {
      model.sessionId = cursor.getString(index_sessionId);
    } else {
      model.sessionId = null;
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
    int index_latitude = cursor.getColumnIndex("latitude");
    if (index_latitude != -1 && !cursor.isNull(index_latitude)) {
      model.latitude = cursor.getDouble(index_latitude);
    } else {
      // A NULL or missing latitude reads as 0, the same value an unset field writes.
      model.latitude = 0;
    }
    int index_longitude = cursor.getColumnIndex("longitude");
    if (index_longitude != -1 && !cursor.isNull(index_longitude)) {
      model.longitude = cursor.getDouble(index_longitude);
    } else {
      model.longitude = 0;
    }
    int index_lastUpdatedDate = cursor.getColumnIndex("lastUpdatedDate");
    if (index_lastUpdatedDate != -1 && !cursor.isNull(index_lastUpdatedDate)) {
      // The stored Long is turned back into a Date by the same converter that wrote it.
      model.lastUpdatedDate = global_typeConverterDateConverter.getModelValue(cursor.getLong(index_lastUpdatedDate));
    } else {
      model.lastUpdatedDate = null;
    }
  }

  @Override
  public final boolean exists(DLocationShareMemberModel model, DatabaseWrapper wrapper) {
    // Counts the rows that match both key columns; a count above zero means the member is stored.
    return new Select(Method.count()).from(DLocationShareMemberModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(DLocationShareMemberModel model) {
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(DLocationShareMemberModel_Table.sessionId.eq(model.sessionId));
    // Both conditions are joined with AND; dropping one would match every member of a session or
    // every session of a user.
    clause.and(DLocationShareMemberModel_Table.userId.eq(model.userId));
    return clause;
  }

  @Override
  public final DLocationShareMemberModel newInstance() {
    return new DLocationShareMemberModel();
  }

  @Override
  public final BaseProperty getProperty(String name) {
    // Delegates to the _Table lookup, which throws IllegalArgumentException for an unknown column
    // name.
    return DLocationShareMemberModel_Table.getProperty(name);
  }
}
