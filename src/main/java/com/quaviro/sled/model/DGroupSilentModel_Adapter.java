/*
 * Translates DGroupSilentModel objects to and from rows of the GroupSilentModel table. The
 * constructor takes the Date converter from the database holder, and every bind and read of
 * lastUpdatedDate goes through it: a Date becomes a Long when written and turns back into a Date
 * when read. Rows are keyed by groupId alone, so the insert-or-replace query keeps at most one
 * silence row per group. exists and getPrimaryConditionClause look up a row by that single column.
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
 * Maps DGroupSilentModel to the `GroupSilentModel` table. Columns are bound and read in the fixed
 * order groupId, silentStatus, lastUpdatedDate.
 */
public final class DGroupSilentModel_Adapter extends ModelAdapter<DGroupSilentModel> {
  private final DateConverter global_typeConverterDateConverter;

  public DGroupSilentModel_Adapter(DatabaseHolder holder) {
    // The cast throws ClassCastException if the converter registered for Date is not a
    // DateConverter; the field is final and set once, so every bind and read below uses the same
    // converter.
    global_typeConverterDateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final Class<DGroupSilentModel> getModelClass() {
    return DGroupSilentModel.class;
  }

  @Override
  public final String getTableName() {
    return "`GroupSilentModel`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return DGroupSilentModel_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, DGroupSilentModel model) {
    if (model.groupId != null) {
      values.put(DGroupSilentModel_Table.groupId.getCursorKey(), model.groupId);
    } else {
      values.putNull(DGroupSilentModel_Table.groupId.getCursorKey());
    }
    // silentStatus is a primitive int, so it is always written and an unset status is stored as 0.
    values.put(DGroupSilentModel_Table.silentStatus.getCursorKey(), model.silentStatus);
    // The converter maps the Date to a Long; when it returns null, as for a missing date, the
    // column is written as SQL NULL below.
    Long reflastUpdatedDate = global_typeConverterDateConverter.getDBValue(model.lastUpdatedDate);
    if (reflastUpdatedDate != null) {
      values.put(DGroupSilentModel_Table.lastUpdatedDate.getCursorKey(), reflastUpdatedDate);
    } else {
      values.putNull(DGroupSilentModel_Table.lastUpdatedDate.getCursorKey());
    }
  }

  @Override
  public final void bindToContentValues(ContentValues values, DGroupSilentModel model) {
    // Updates write the same three columns as inserts, groupId included.
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, DGroupSilentModel model, int start) {
    // Placeholders are start+1..start+3 in the same order as the insert queries.
    if (model.groupId != null) {
      statement.bindString(start + 1, model.groupId);
    } else {
      statement.bindNull(start + 1);
    }
    // silentStatus widens from int to long for bindLong and fills placeholder start+2.
    statement.bindLong(start + 2, model.silentStatus);
    // This is the same conversion as in bindToInsertValues; with start 0, the Long lands on
    // placeholder 3.
    Long reflastUpdatedDate = global_typeConverterDateConverter.getDBValue(model.lastUpdatedDate);
    if (reflastUpdatedDate != null) {
      statement.bindLong(start + 3, reflastUpdatedDate);
    } else {
      statement.bindNull(start + 3);
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, DGroupSilentModel model) {
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `GroupSilentModel`(`groupId`,`silentStatus`,`lastUpdatedDate`) VALUES (?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `GroupSilentModel`(`groupId`,`silentStatus`,`lastUpdatedDate`) VALUES (?,?,?)";
  }

  /**
   * Replaces any existing row with the same groupId.
   */
  @Override
  public final String getInsertOrReplaceStatementQuery() {
    return "INSERT OR REPLACE INTO `GroupSilentModel`(`groupId`,`silentStatus`,`lastUpdatedDate`) VALUES (?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // Because groupId is the primary key, a second row for the same group fails with the plain
    // insert query and replaces the first row with the insert-or-replace query.
    return "CREATE TABLE IF NOT EXISTS `GroupSilentModel`(`groupId` TEXT,`silentStatus` INTEGER,`lastUpdatedDate` INTEGER, PRIMARY KEY(`groupId`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, DGroupSilentModel model) {
    // Columns are looked up by name, so projection order does not matter. A missing column or SQL
    // NULL gives null, 0 or false.
    int index_groupId = cursor.getColumnIndex("groupId");
    if (index_groupId != -1 && !cursor.isNull(index_groupId)) {
      model.groupId = cursor.getString(index_groupId);
    } else {
      model.groupId = null;
    }
    int index_silentStatus = cursor.getColumnIndex("silentStatus");
    if (index_silentStatus != -1 && !cursor.isNull(index_silentStatus)) {
      model.silentStatus = cursor.getInt(index_silentStatus);
    } else {
      model.silentStatus = 0;
    }
    int index_lastUpdatedDate = cursor.getColumnIndex("lastUpdatedDate");
    if (index_lastUpdatedDate != -1 && !cursor.isNull(index_lastUpdatedDate)) {
      // The stored long goes back through the same converter that produced it on write.
      model.lastUpdatedDate = global_typeConverterDateConverter.getModelValue(cursor.getLong(index_lastUpdatedDate));
    } else {
      model.lastUpdatedDate = null;
    }
  }

  @Override
  public final boolean exists(DGroupSilentModel model, DatabaseWrapper wrapper) {
    // Counts rows with this groupId and reports true for any count above zero.
    return new Select(Method.count()).from(DGroupSilentModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(DGroupSilentModel model) {
    ConditionGroup clause = ConditionGroup.clause();
    // The clause has one condition because groupId is the whole key.
    clause.and(DGroupSilentModel_Table.groupId.eq(model.groupId));
    return clause;
  }

  @Override
  public final DGroupSilentModel newInstance() {
    return new DGroupSilentModel();
  }

  @Override
  public final BaseProperty getProperty(String name) {
    // Unknown names make the table class throw IllegalArgumentException.
    return DGroupSilentModel_Table.getProperty(name);
  }
}
