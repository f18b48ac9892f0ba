/*
 * Converts DOrganizationModel objects to and from rows of the Organization table for the DBFlow
 * runtime. Writes go either through ContentValues keyed by column name or through a prepared
 * statement whose nineteen placeholders follow the column list of the insert queries; reads map
 * cursor columns back onto the model's fields by name. Dates pass through the DateConverter
 * fetched once in the constructor, booleans are stored as 1 or 0, and orgId alone identifies a row
 * for existence checks and replace-style inserts.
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
 * Maps DOrganizationModel to the `Organization` table. Columns are bound and read in the fixed
 * order orgId, parentId, name, fullName, code, fullcode, orgNum, keyword, email, telephone, notes,
 * eCode, orderNo, bulletinCount, userCount, childOrgCount, childUserCount, isEnableChat,
 * lastUpdatedDate.
 */
public final class DOrganizationModel_Adapter extends ModelAdapter<DOrganizationModel> {
  /**
   * Shared by the ContentValues, statement and cursor paths; it turns a Date into the Long stored
   * in lastUpdatedDate and back.
   */
  private final DateConverter global_typeConverterDateConverter;

  public DOrganizationModel_Adapter(DatabaseHolder holder) {
    // Fetched from the holder once per adapter; if the holder's converter for Date is not a
    // DateConverter, the cast throws ClassCastException and the adapter cannot be built.
    global_typeConverterDateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final Class<DOrganizationModel> getModelClass() {
    return DOrganizationModel.class;
  }

  @Override
  public final String getTableName() {
    // Backquoted so the name can be placed directly into generated SQL.
    return "`Organization`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    // Delegates to the table class, so the adapter and query builders share one column list and
    // one order.
    return DOrganizationModel_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, DOrganizationModel model) {
    // Each nullable String column is either put or explicitly put as null, so all nineteen keys
    // appear in the values even when a field is unset.
    if (model.orgId != null) {
      values.put(DOrganizationModel_Table.orgId.getCursorKey(), model.orgId);
    } else {
      values.putNull(DOrganizationModel_Table.orgId.getCursorKey());
    }
    if (model.parentId != null) {
      values.put(DOrganizationModel_Table.parentId.getCursorKey(), model.parentId);
    } else {
      values.putNull(DOrganizationModel_Table.parentId.getCursorKey());
    }
    if (model.name != null) {
      values.put(DOrganizationModel_Table.name.getCursorKey(), model.name);
    } else {
      values.putNull(DOrganizationModel_Table.name.getCursorKey());
    }
    if (model.fullName != null) {
      values.put(DOrganizationModel_Table.fullName.getCursorKey(), model.fullName);
    } else {
      values.putNull(DOrganizationModel_Table.fullName.getCursorKey());
    }
    if (model.code != null) {
      values.put(DOrganizationModel_Table.code.getCursorKey(), model.code);
    } else {
      values.putNull(DOrganizationModel_Table.code.getCursorKey());
    }
    if (model.fullcode != null) {
      values.put(DOrganizationModel_Table.fullcode.getCursorKey(), model.fullcode);
    } else {
      values.putNull(DOrganizationModel_Table.fullcode.getCursorKey());
    }
    if (model.orgNum != null) {
      values.put(DOrganizationModel_Table.orgNum.getCursorKey(), model.orgNum);
    } else {
      values.putNull(DOrganizationModel_Table.orgNum.getCursorKey());
    }
    if (model.keyword != null) {
      values.put(DOrganizationModel_Table.keyword.getCursorKey(), model.keyword);
    } else {
      values.putNull(DOrganizationModel_Table.keyword.getCursorKey());
    }
    if (model.email != null) {
      values.put(DOrganizationModel_Table.email.getCursorKey(), model.email);
    } else {
      values.putNull(DOrganizationModel_Table.email.getCursorKey());
    }
    if (model.telephone != null) {
      values.put(DOrganizationModel_Table.telephone.getCursorKey(), model.telephone);
    } else {
      values.putNull(DOrganizationModel_Table.telephone.getCursorKey());
    }
    if (model.notes != null) {
      values.put(DOrganizationModel_Table.notes.getCursorKey(), model.notes);
    } else {
      values.putNull(DOrganizationModel_Table.notes.getCursorKey());
    }
    if (model.eCode != null) {
      values.put(DOrganizationModel_Table.eCode.getCursorKey(), model.eCode);
    } else {
      values.putNull(DOrganizationModel_Table.eCode.getCursorKey());
    }
    // Primitive ints cannot be null and are always written; an unset count is stored as 0.
    values.put(DOrganizationModel_Table.orderNo.getCursorKey(), model.orderNo);
    values.put(DOrganizationModel_Table.bulletinCount.getCursorKey(), model.bulletinCount);
    values.put(DOrganizationModel_Table.userCount.getCursorKey(), model.userCount);
    values.put(DOrganizationModel_Table.childOrgCount.getCursorKey(), model.childOrgCount);
    values.put(DOrganizationModel_Table.childUserCount.getCursorKey(), model.childUserCount);
    // SQLite has no boolean type, so the flag becomes 1 or 0; loadFromCursor reads it back by
    // comparing with 1.
    values.put(DOrganizationModel_Table.isEnableChat.getCursorKey(), model.isEnableChat ? 1 : 0);
    // A null Date gives a null Long here, which becomes SQL NULL in the else branch.
    Long reflastUpdatedDate = global_typeConverterDateConverter.getDBValue(model.lastUpdatedDate);
    if (reflastUpdatedDate != null) {
      values.put(DOrganizationModel_Table.lastUpdatedDate.getCursorKey(), reflastUpdatedDate);
    } else {
      values.putNull(DOrganizationModel_Table.lastUpdatedDate.getCursorKey());
    }
  }

  @Override
  public final void bindToContentValues(ContentValues values, DOrganizationModel model) {
    // Updates reuse the insert mapping, so the key column orgId is written on update as well.
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, DOrganizationModel model, int start) {
    // Placeholders are start+1..start+19 in the same order as the insert queries.
    if (model.orgId != null) {
      statement.bindString(start + 1, model.orgId);
    } else {
      statement.bindNull(start + 1);
    }
    if (model.parentId != null) {
      statement.bindString(start + 2, model.parentId);
    } else {
      statement.bindNull(start + 2);
    }
    if (model.name != null) {
      statement.bindString(start + 3, model.name);
    } else {
      statement.bindNull(start + 3);
    }
    if (model.fullName != null) {
      statement.bindString(start + 4, model.fullName);
    } else {
      statement.bindNull(start + 4);
    }
    if (model.code != null) {
      statement.bindString(start + 5, model.code);
    } else {
      statement.bindNull(start + 5);
    }
    if (model.fullcode != null) {
      statement.bindString(start + 6, model.fullcode);
    } else {
      statement.bindNull(start + 6);
    }
    if (model.orgNum != null) {
      statement.bindString(start + 7, model.orgNum);
    } else {
      statement.bindNull(start + 7);
    }
    if (model.keyword != null) {
      statement.bindString(start + 8, model.keyword);
    } else {
      statement.bindNull(start + 8);
    }
    if (model.email != null) {
      statement.bindString(start + 9, model.email);
    } else {
      statement.bindNull(start + 9);
    }
    if (model.telephone != null) {
      statement.bindString(start + 10, model.telephone);
    } else {
      statement.bindNull(start + 10);
    }
    if (model.notes != null) {
      statement.bindString(start + 11, model.notes);
    } else {
      statement.bindNull(start + 11);
    }
    if (model.eCode != null) {
      statement.bindString(start + 12, model.eCode);
    } else {
      statement.bindNull(start + 12);
    }
    // The five counts and the flag are bound with bindLong; each int widens to long without loss.
    statement.bindLong(start + 13, model.orderNo);
    statement.bindLong(start + 14, model.bulletinCount);
    statement.bindLong(start + 15, model.userCount);
    statement.bindLong(start + 16, model.childOrgCount);
    statement.bindLong(start + 17, model.childUserCount);
    statement.bindLong(start + 18, model.isEnableChat ? 1 : 0);
    // Same conversion as in the ContentValues path, so both write paths store the same value for a
    // given Date.
    Long reflastUpdatedDate = global_typeConverterDateConverter.getDBValue(model.lastUpdatedDate);
    if (reflastUpdatedDate != null) {
      // Unboxes the Long, which is reached only when it is non-null.
      statement.bindLong(start + 19, reflastUpdatedDate);
    } else {
      statement.bindNull(start + 19);
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, DOrganizationModel model) {
    // With start 0 the placeholders are 1 through 19, matching the nineteen question marks in the
    // insert queries.
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    // The column list and placeholder count must stay in step with bindToInsertStatement; adding a
    // field means editing this, both other insert queries, the creation query, the binders and
    // loadFromCursor together.
    return "INSERT INTO `Organization`(`orgId`,`parentId`,`name`,`fullName`,`code`,`fullcode`,`orgNum`,`keyword`,`email`,`telephone`,`notes`,`eCode`,`orderNo`,`bulletinCount`,`userCount`,`childOrgCount`,`childUserCount`,`isEnableChat`,`lastUpdatedDate`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Same text as the plain insert query, so the compiled statement binds the same way.
    return "INSERT INTO `Organization`(`orgId`,`parentId`,`name`,`fullName`,`code`,`fullcode`,`orgNum`,`keyword`,`email`,`telephone`,`notes`,`eCode`,`orderNo`,`bulletinCount`,`userCount`,`childOrgCount`,`childUserCount`,`isEnableChat`,`lastUpdatedDate`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  /**
   * Replaces any existing row with the same orgId.
   */
  @Override
  public final String getInsertOrReplaceStatementQuery() {
    // Relies on the primary key on orgId declared in the creation query; without it there would be
    // no conflict to trigger a replace, and a second row with the same orgId would be added.
    return "INSERT OR REPLACE INTO `Organization`(`orgId`,`parentId`,`name`,`fullName`,`code`,`fullcode`,`orgNum`,`keyword`,`email`,`telephone`,`notes`,`eCode`,`orderNo`,`bulletinCount`,`userCount`,`childOrgCount`,`childUserCount`,`isEnableChat`,`lastUpdatedDate`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS makes repeated creation harmless but leaves an existing table unchanged, so
    // adding a column here does not alter tables already on a device. Dates use INTEGER to hold
    // the converter's Long.
    return "CREATE TABLE IF NOT EXISTS `Organization`(`orgId` TEXT,`parentId` TEXT,`name` TEXT,`fullName` TEXT,`code` TEXT,`fullcode` TEXT,`orgNum` TEXT,`keyword` TEXT,`email` TEXT,`telephone` TEXT,`notes` TEXT,`eCode` TEXT,`orderNo` INTEGER,`bulletinCount` INTEGER,`userCount` INTEGER,`childOrgCount` INTEGER,`childUserCount` INTEGER,`isEnableChat` INTEGER,`lastUpdatedDate` INTEGER, PRIMARY KEY(`orgId`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, DOrganizationModel model) {
    // Columns are looked up by name, so projection order does not matter. A missing column or SQL
    // NULL gives null, 0 or false.
    int index_orgId = cursor.getColumnIndex("orgId");
    // getColumnIndex returns -1 for an absent column, and that check comes first, so isNull is
    // never called with -1.
    if (index_orgId != -1 && !cursor.isNull(index_orgId)) {
      model.orgId = cursor.getString(index_orgId);
    } else {
      // Null is assigned explicitly rather than the field being skipped, so a reused model does
      // not keep a value from an earlier row.
      model.orgId = null;
    }
    int index_parentId = cursor.getColumnIndex("parentId");
    if (index_parentId != -1 && !cursor.isNull(index_parentId)) {
      model.parentId = cursor.getString(index_parentId);
    } else {
      model.parentId = null;
    }
    int index_name = cursor.getColumnIndex("name");
    if (index_name != -1 && !cursor.isNull(index_name)) {
      model.name = cursor.getString(index_name);
    } else {
      model.name = null;
    }
    int index_fullName = cursor.getColumnIndex("fullName");
    if (index_fullName != -1 && !cursor.isNull(index_fullName)) {
      model.fullName = cursor.getString(index_fullName);
    } else {
      model.fullName = null;
    }
    int index_code = cursor.getColumnIndex("code");
    if (index_code != -1 && !cursor.isNull(index_code)) {
      model.code = cursor.getString(index_code);
    } else {
      model.code = null;
    }
    int index_fullcode = cursor.getColumnIndex("fullcode");
    if (index_fullcode != -1 && !cursor.isNull(index_fullcode)) {
      model.fullcode = cursor.getString(index_fullcode);
    } else {
      model.fullcode = null;
    }
    int index_orgNum = cursor.getColumnIndex("orgNum");
    if (index_orgNum != -1 && !cursor.isNull(index_orgNum)) {
      model.orgNum = cursor.getString(index_orgNum);
    } else {
      model.orgNum = null;
    }
    int index_keyword = cursor.getColumnIndex("keyword");
    if (index_keyword != -1 && !cursor.isNull(index_keyword)) {
      model.keyword = cursor.getString(index_keyword);
    } else {
      model.keyword = null;
    }
    int index_email = cursor.getColumnIndex("email");
    if (index_email != -1 && !cursor.isNull(index_email)) {
      model.email = cursor.getString(index_email);
    } else {
      model.email = null;
    }
    int index_telephone = cursor.getColumnIndex("telephone");
    if (index_telephone != -1 && !cursor.isNull(index_telephone)) {
      model.telephone = cursor.getString(index_telephone);
    } else {
      model.telephone = null;
    }
    int index_notes = cursor.getColumnIndex("notes");
    if (index_notes != -1 && !cursor.isNull(index_notes)) {
      model.notes = cursor.getString(index_notes);
    } else {
      model.notes = null;
    }
    int index_eCode = cursor.getColumnIndex("eCode");
    if (index_eCode != -1 && !cursor.isNull(index_eCode)) {
      model.eCode = cursor.getString(index_eCode);
    } else {
      model.eCode = null;
    }
    int index_orderNo = cursor.getColumnIndex("orderNo");
    if (index_orderNo != -1 && !cursor.isNull(index_orderNo)) {
      // A missing or NULL column resets the count to 0 instead of leaving the old value.
      model.orderNo = cursor.getInt(index_orderNo);
    } else {
      model.orderNo = 0;
    }
    int index_bulletinCount = cursor.getColumnIndex("bulletinCount");
    if (index_bulletinCount != -1 && !cursor.isNull(index_bulletinCount)) {
      model.bulletinCount = cursor.getInt(index_bulletinCount);
    } else {
      model.bulletinCount = 0;
    }
    int index_userCount = cursor.getColumnIndex("userCount");
    if (index_userCount != -1 && !cursor.isNull(index_userCount)) {
      model.userCount = cursor.getInt(index_userCount);
    } else {
      model.userCount = 0;
    }
    int index_childOrgCount = cursor.getColumnIndex("childOrgCount");
    if (index_childOrgCount != -1 && !cursor.isNull(index_childOrgCount)) {
      model.childOrgCount = cursor.getInt(index_childOrgCount);
    } else {
      model.childOrgCount = 0;
    }
    int index_childUserCount = cursor.getColumnIndex("childUserCount");
    if (index_childUserCount != -1 && !cursor.isNull(index_childUserCount)) {
      model.childUserCount = cursor.getInt(index_childUserCount);
    } else {
      model.childUserCount = 0;
    }
    int index_isEnableChat = cursor.getColumnIndex("isEnableChat");
    if (index_isEnableChat != -1 && !cursor.isNull(index_isEnableChat)) {
      // Only a stored 1 reads as true; a stored 2, for example, reads as false.
      model.isEnableChat = cursor.getInt(index_isEnableChat) == 1;
    } else {
      model.isEnableChat = false;
    }
    int index_lastUpdatedDate = cursor.getColumnIndex("lastUpdatedDate");
    if (index_lastUpdatedDate != -1 && !cursor.isNull(index_lastUpdatedDate)) {
      // The stored Long is turned back into a Date through the same converter used when writing.
      model.lastUpdatedDate = global_typeConverterDateConverter.getModelValue(cursor.getLong(index_lastUpdatedDate));
    } else {
      model.lastUpdatedDate = null;
    }
  }

  @Override
  public final boolean exists(DOrganizationModel model, DatabaseWrapper wrapper) {
    // Runs a COUNT query restricted by the primary key clause on the given wrapper; any count
    // above zero means the row exists.
    return new Select(Method.count()).from(DOrganizationModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(DOrganizationModel model) {
    // The clause holds only the orgId equality, so rows are matched on orgId alone, whatever the
    // other fields hold.
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(DOrganizationModel_Table.orgId.eq(model.orgId));
    return clause;
  }

  @Override
  public final DOrganizationModel newInstance() {
    // A new empty model for the runtime to fill through loadFromCursor.
    return new DOrganizationModel();
  }

  @Override
  public final BaseProperty getProperty(String name) {
    // Uses the same name resolution as the table class, so an unknown column name raises
    // IllegalArgumentException.
    return DOrganizationModel_Table.getProperty(name);
  }
}
