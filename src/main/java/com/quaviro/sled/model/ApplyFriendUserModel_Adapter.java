/*
 * Converts ApplyFriendUserModel objects to and from `ApplyFriendUser` rows for DBFlow. Writes take
 * one of two paths: ContentValues from bindToInsertValues, which bindToContentValues reuses, or a
 * compiled statement from bindToInsertStatement, which bindToStatement calls with offset 0. Reads
 * go through loadFromCursor into an object from newInstance. The row key is targetUserId alone,
 * and exists and getPrimaryConditionClause both build on it, while the shared DateConverter turns
 * createdDate into a long and back on every path.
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
 * Maps ApplyFriendUserModel to the `ApplyFriendUser` table. Columns are bound and read in the
 * fixed order targetUserId, targetUserName, content, isReceiver, createdDate.
 */
public final class ApplyFriendUserModel_Adapter extends ModelAdapter<ApplyFriendUserModel> {
  /**
   * Fetched once in the constructor and shared by every bind and load call; it turns a Date into
   * its millisecond value and back, passing null through as null.
   */
  private final DateConverter global_typeConverterDateConverter;

  public ApplyFriendUserModel_Adapter(DatabaseHolder holder) {
    // The holder must have a DateConverter registered for Date, or this cast throws and the
    // adapter cannot be built.
    global_typeConverterDateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final Class<ApplyFriendUserModel> getModelClass() {
    return ApplyFriendUserModel.class;
  }

  @Override
  public final String getTableName() {
    return "`ApplyFriendUser`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ApplyFriendUserModel_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, ApplyFriendUserModel model) {
    // A null string is stored as SQL NULL rather than left out, so an update through these values
    // clears the column.
    if (model.targetUserId != null) {
      values.put(ApplyFriendUserModel_Table.targetUserId.getCursorKey(), model.targetUserId);
    } else {
      values.putNull(ApplyFriendUserModel_Table.targetUserId.getCursorKey());
    }
    if (model.targetUserName != null) {
      values.put(ApplyFriendUserModel_Table.targetUserName.getCursorKey(), model.targetUserName);
    } else {
      values.putNull(ApplyFriendUserModel_Table.targetUserName.getCursorKey());
    }
    if (model.content != null) {
      values.put(ApplyFriendUserModel_Table.content.getCursorKey(), model.content);
    } else {
      values.putNull(ApplyFriendUserModel_Table.content.getCursorKey());
    }
    // Booleans go in as 1 or 0 in an INTEGER column; loadFromCursor counts only 1 as true.
    values.put(ApplyFriendUserModel_Table.isReceiver.getCursorKey(), model.isReceiver ? 1 : 0);
    // For example, a Date holding 1000 ms is stored as 1000; a null date gives null and the column
    // is set to NULL.
    Long refcreatedDate = global_typeConverterDateConverter.getDBValue(model.createdDate);
    if (refcreatedDate != null) {
      values.put(ApplyFriendUserModel_Table.createdDate.getCursorKey(), refcreatedDate);
    } else {
      values.putNull(ApplyFriendUserModel_Table.createdDate.getCursorKey());
    }
  }

  @Override
  public final void bindToContentValues(ContentValues values, ApplyFriendUserModel model) {
    // Updates use the same values as inserts, so every column, the key included, is rewritten.
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, ApplyFriendUserModel model, int start) {
    // Placeholders are start+1..start+5 in the same order as the insert queries.
    if (model.targetUserId != null) {
      // Positions are 1-based as SQLite requires: with start 0, targetUserId goes to placeholder 1
      // and createdDate to 5.
      statement.bindString(start + 1, model.targetUserId);
    } else {
      statement.bindNull(start + 1);
    }
    if (model.targetUserName != null) {
      statement.bindString(start + 2, model.targetUserName);
    } else {
      statement.bindNull(start + 2);
    }
    if (model.content != null) {
      statement.bindString(start + 3, model.content);
    } else {
      statement.bindNull(start + 3);
    }
    statement.bindLong(start + 4, model.isReceiver ? 1 : 0);
    Long refcreatedDate = global_typeConverterDateConverter.getDBValue(model.createdDate);
    if (refcreatedDate != null) {
      statement.bindLong(start + 5, refcreatedDate);
    } else {
      statement.bindNull(start + 5);
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, ApplyFriendUserModel model) {
    // Offset 0 fits the five placeholders of the insert queries below.
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `ApplyFriendUser`(`targetUserId`,`targetUserName`,`content`,`isReceiver`,`createdDate`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Same text as the plain insert query, so both paths bind with the same positions.
    return "INSERT INTO `ApplyFriendUser`(`targetUserId`,`targetUserName`,`content`,`isReceiver`,`createdDate`) VALUES (?,?,?,?,?)";
  }

  /**
   * Replaces any existing row with the same targetUserId.
   */
  @Override
  public final String getInsertOrReplaceStatementQuery() {
    return "INSERT OR REPLACE INTO `ApplyFriendUser`(`targetUserId`,`targetUserName`,`content`,`isReceiver`,`createdDate`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // targetUserId is the primary key, which is what lets INSERT OR REPLACE and
    // getPrimaryConditionClause treat one user as one row. isReceiver and createdDate are INTEGER
    // to hold the 1/0 and millisecond values bound above.
    return "CREATE TABLE IF NOT EXISTS `ApplyFriendUser`(`targetUserId` TEXT,`targetUserName` TEXT,`content` TEXT,`isReceiver` INTEGER,`createdDate` INTEGER, PRIMARY KEY(`targetUserId`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, ApplyFriendUserModel model) {
    // Columns are looked up by name, so projection order does not matter. A missing column or SQL
    // NULL gives null, 0 or false.
    int index_targetUserId = cursor.getColumnIndex("targetUserId");
    if (index_targetUserId != -1 && !cursor.isNull(index_targetUserId)) {
      model.targetUserId = cursor.getString(index_targetUserId);
    } else {
      model.targetUserId = null;
    }
    int index_targetUserName = cursor.getColumnIndex("targetUserName");
    if (index_targetUserName != -1 && !cursor.isNull(index_targetUserName)) {
      model.targetUserName = cursor.getString(index_targetUserName);
    } else {
      model.targetUserName = null;
    }
    int index_content = cursor.getColumnIndex("content");
    if (index_content != -1 && !cursor.isNull(index_content)) {
      model.content = cursor.getString(index_content);
    } else {
      model.content = null;
    }
    int index_isReceiver = cursor.getColumnIndex("isReceiver");
    if (index_isReceiver != -1 && !cursor.isNull(index_isReceiver)) {
      // Any stored value other than 1, such as 2, reads as false.
      model.isReceiver = cursor.getInt(index_isReceiver) == 1;
    } else {
      model.isReceiver = false;
    }
    int index_createdDate = cursor.getColumnIndex("createdDate");
    if (index_createdDate != -1 && !cursor.isNull(index_createdDate)) {
      // The stored milliseconds become a Date again through the same converter.
      model.createdDate = global_typeConverterDateConverter.getModelValue(cursor.getLong(index_createdDate));
    } else {
      model.createdDate = null;
    }
  }

  @Override
  public final boolean exists(ApplyFriendUserModel model, DatabaseWrapper wrapper) {
    // Counts rows with the model's targetUserId through the given wrapper; any count above zero
    // means the row exists.
    return new Select(Method.count()).from(ApplyFriendUserModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(ApplyFriendUserModel model) {
    ConditionGroup clause = ConditionGroup.clause();
    // Only targetUserId is matched, since it is the whole primary key.
    clause.and(ApplyFriendUserModel_Table.targetUserId.eq(model.targetUserId));
    return clause;
  }

  @Override
  public final ApplyFriendUserModel newInstance() {
    // Gives an empty object that loadFromCursor then fills.
    return new ApplyFriendUserModel();
  }

  @Override
  public final BaseProperty getProperty(String name) {
    // Unknown names throw IllegalArgumentException from the table's lookup.
    return ApplyFriendUserModel_Table.getProperty(name);
  }
}
