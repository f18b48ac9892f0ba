/*
 * Translates between DUserOrgRelationModel and SQLite rows of `UserOrgRelation`. The binders copy
 * the four fields into ContentValues or into a prepared statement's numbered placeholders, and
 * loadFromCursor copies a row back into a model. getPrimaryConditionClause builds the
 * userId-and-orgId match that exists uses to look a row up. The table's key is the pair (userId,
 * orgId), so each user–department pair occupies at most one row. Column handles and name lookup
 * come from DUserOrgRelationModel_Table, whose order must stay in step with the binders and the
 * query strings here.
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
 * Maps DUserOrgRelationModel to the `UserOrgRelation` table. Columns are bound and read in the
 * fixed order userId, orgId, orderNo, postDescription.
 */
public final class DUserOrgRelationModel_Adapter extends ModelAdapter<DUserOrgRelationModel> {

  /**
   * The holder is not kept, since none of these columns needs a type converter.
   */
  public DUserOrgRelationModel_Adapter(DatabaseHolder holder) {
  }

  @Override
  public final Class<DUserOrgRelationModel> getModelClass() {
    return DUserOrgRelationModel.class;
  }

  @Override
  public final String getTableName() {
    return "`UserOrgRelation`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return DUserOrgRelationModel_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, DUserOrgRelationModel model) {
    // A null String is written as an explicit NULL, so every column is present in the values; e.g.
    // userId "u1", orgId null, orderNo 3 and a null postDescription give {userId=u1, orgId=NULL,
    // orderNo=3, postDescription=NULL}.
    if (model.userId != null) {
      values.put(DUserOrgRelationModel_Table.userId.getCursorKey(), model.userId);
    } else {
      values.putNull(DUserOrgRelationModel_Table.userId.getCursorKey());
    }
    if (model.orgId != null) {
      values.put(DUserOrgRelationModel_Table.orgId.getCursorKey(), model.orgId);
    } else {
      values.putNull(DUserOrgRelationModel_Table.orgId.getCursorKey());
    }
    // orderNo is a primitive int and is always written, so an unset value is stored as 0 rather
    // than NULL.
    values.put(DUserOrgRelationModel_Table.orderNo.getCursorKey(), model.orderNo);
    if (model.postDescription != null) {
      values.put(DUserOrgRelationModel_Table.postDescription.getCursorKey(), model.postDescription);
    } else {
      values.putNull(DUserOrgRelationModel_Table.postDescription.getCursorKey());
    }
  }

  @Override
  public final void bindToContentValues(ContentValues values, DUserOrgRelationModel model) {
    // Updates reuse the insert values, so all four columns, including the two key columns, are
    // written.
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, DUserOrgRelationModel model, int start) {
    // Placeholders are start+1..start+4 in the same order as the insert queries.
    if (model.userId != null) {
      statement.bindString(start + 1, model.userId);
    } else {
      statement.bindNull(start + 1);
    }
    if (model.orgId != null) {
      statement.bindString(start + 2, model.orgId);
    } else {
      statement.bindNull(start + 2);
    }
    // The int widens to the long that bindLong takes, so no value is lost.
    statement.bindLong(start + 3, model.orderNo);
    if (model.postDescription != null) {
      statement.bindString(start + 4, model.postDescription);
    } else {
      statement.bindNull(start + 4);
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, DUserOrgRelationModel model) {
    // Starting at 0 puts the fields at placeholders 1 to 4.
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `UserOrgRelation`(`userId`,`orgId`,`orderNo`,`postDescription`) VALUES (?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `UserOrgRelation`(`userId`,`orgId`,`orderNo`,`postDescription`) VALUES (?,?,?,?)";
  }

  /**
   * Replaces any existing row with the same userId and orgId.
   */
  @Override
  public final String getInsertOrReplaceStatementQuery() {
    return "INSERT OR REPLACE INTO `UserOrgRelation`(`userId`,`orgId`,`orderNo`,`postDescription`) VALUES (?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // The composite key makes a second plain INSERT with the same userId and orgId fail with a
    // constraint error, while the insert-or-replace query overwrites the old row.
    return "CREATE TABLE IF NOT EXISTS `UserOrgRelation`(`userId` TEXT,`orgId` TEXT,`orderNo` INTEGER,`postDescription` TEXT, PRIMARY KEY(`userId`,`orgId`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, DUserOrgRelationModel model) {
    // Columns are looked up by name, so projection order does not matter. A missing column or SQL
    // NULL gives null, 0 or false.
    int index_userId = cursor.getColumnIndex("userId");
    if (index_userId != -1 && !cursor.isNull(index_userId)) {
      model.userId = cursor.getString(index_userId);
    } else {
      model.userId = null;
    }
    int index_orgId = cursor.getColumnIndex("orgId");
    if (index_orgId != -1 && !cursor.isNull(index_orgId)) {
      model.orgId = cursor.getString(index_orgId);
    } else {
      model.orgId = null;
    }
    int index_orderNo = cursor.getColumnIndex("orderNo");
    if (index_orderNo != -1 && !cursor.isNull(index_orderNo)) {
      model.orderNo = cursor.getInt(index_orderNo);
    } else {
      model.orderNo = 0;
    }
    int index_postDescription = cursor.getColumnIndex("postDescription");
    if (index_postDescription != -1 && !cursor.isNull(index_postDescription)) {
      model.postDescription = cursor.getString(index_postDescription);
    } else {
      model.postDescription = null;
    }
  }

  @Override
  public final boolean exists(DUserOrgRelationModel model, DatabaseWrapper wrapper) {
    // Counts rows matching both key columns; any count above zero means the row is present.
    return new Select(Method.count()).from(DUserOrgRelationModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(DUserOrgRelationModel model) {
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(DUserOrgRelationModel_Table.userId.eq(model.userId));
    // Both conditions are joined with AND, so a row matches only when user and department are both
    // equal.
    clause.and(DUserOrgRelationModel_Table.orgId.eq(model.orgId));
    return clause;
  }

  @Override
  public final DUserOrgRelationModel newInstance() {
    return new DUserOrgRelationModel();
  }

  @Override
  public final BaseProperty getProperty(String name) {
    // Names not among the four columns make DUserOrgRelationModel_Table.getProperty throw
    // IllegalArgumentException.
    return DUserOrgRelationModel_Table.getProperty(name);
  }
}
