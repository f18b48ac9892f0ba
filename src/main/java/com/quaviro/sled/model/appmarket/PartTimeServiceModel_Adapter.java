/*
 * Maps PartTimeServiceModel objects to and from rows of the `partTimeServiceModel` SQLite table
 * through the DBFlow ModelAdapter contract. On the write path, a model's fields go either into
 * ContentValues keyed by column name or into positional statement parameters. Those positions must
 * follow the column order of the three INSERT strings. On the read path, loadFromCursor copies
 * named columns back onto a model and falls back to null, 0 or false. A row's identity is the
 * composite key (id, ecode), which drives both getPrimaryConditionClause and exists. Booleans are
 * stored as INTEGER 1 or 0, and column metadata and property lookup are delegated to
 * PartTimeServiceModel_Table.
 */
package com.quaviro.sled.model.appmarket;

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
 * Declares no fields, so an instance carries no state between calls, and the constructor ignores
 * the DatabaseHolder it receives.
 */
public final class PartTimeServiceModel_Adapter extends ModelAdapter<PartTimeServiceModel> {
  /**
   * Creates an instance of adapter for {@link PartTimeServiceModel}
   */
  public PartTimeServiceModel_Adapter(DatabaseHolder holder) {
  }

  /**
   * Tells the base adapter which model type this adapter serves.
   */
  @Override
  public final Class<PartTimeServiceModel> getModelClass() {
    return PartTimeServiceModel.class;
  }

  /**
   * Backticks quote the identifier in SQL, and the queries below use the same quoted form.
   */
  @Override
  public final String getTableName() {
    return "`partTimeServiceModel`";
  }

  /**
   * Delegates to the table class so the column list is defined in one place.
   */
  @Override
  public final IProperty[] getAllColumnProperties() {
    return PartTimeServiceModel_Table.getAllColumnProperties();
  }

  /**
   * Fills ContentValues with all 22 columns. Reference-valued fields that are null get putNull, so
   * the key is present with SQL NULL instead of being left out. Flags become 1 or 0.
   */
  @Override
  public final void bindToInsertValues(ContentValues contentValues,
      PartTimeServiceModel model) {
    if (model.getId() != null) {
      contentValues.put(PartTimeServiceModel_Table.id.getCursorKey(), model.getId());
    } else {
      contentValues.putNull(PartTimeServiceModel_Table.id.getCursorKey());
    }
    if (model.getEcode() != null) {
      contentValues.put(PartTimeServiceModel_Table.ecode.getCursorKey(), model.getEcode());
    } else {
      contentValues.putNull(PartTimeServiceModel_Table.ecode.getCursorKey());
    }
    if (model.getCode() != null) {
      contentValues.put(PartTimeServiceModel_Table.code.getCursorKey(), model.getCode());
    } else {
      contentValues.putNull(PartTimeServiceModel_Table.code.getCursorKey());
    }
    if (model.getName() != null) {
      contentValues.put(PartTimeServiceModel_Table.name.getCursorKey(), model.getName());
    } else {
      contentValues.putNull(PartTimeServiceModel_Table.name.getCursorKey());
    }
    // orderNo, type and recommend are put without a null check. On reading back, a NULL or absent
    // column becomes 0.
    contentValues.put(PartTimeServiceModel_Table.orderNo.getCursorKey(), model.getOrderNo());
    contentValues.put(PartTimeServiceModel_Table.type.getCursorKey(), model.getType());
    contentValues.put(PartTimeServiceModel_Table.recommend.getCursorKey(), model.getRecommend());
    if (model.getIcon() != null) {
      contentValues.put(PartTimeServiceModel_Table.icon.getCursorKey(), model.getIcon());
    } else {
      contentValues.putNull(PartTimeServiceModel_Table.icon.getCursorKey());
    }
    if (model.getDescription() != null) {
      contentValues.put(PartTimeServiceModel_Table.description.getCursorKey(), model.getDescription());
    } else {
      contentValues.putNull(PartTimeServiceModel_Table.description.getCursorKey());
    }
    contentValues.put(PartTimeServiceModel_Table.status.getCursorKey(), model.getStatus());
    if (model.getActionParams() != null) {
      contentValues.put(PartTimeServiceModel_Table.actionParams.getCursorKey(), model.getActionParams());
    } else {
      contentValues.putNull(PartTimeServiceModel_Table.actionParams.getCursorKey());
    }
    contentValues.put(PartTimeServiceModel_Table.terminalType.getCursorKey(), model.getTerminalType());
    // Stored as 1 for true and 0 for false. loadFromCursor treats only an exact 1 as true.
    contentValues.put(PartTimeServiceModel_Table.isTrial.getCursorKey(), model.isTrial() ? 1 : 0);
    contentValues.put(PartTimeServiceModel_Table.authType.getCursorKey(), model.getAuthType());
    contentValues.put(PartTimeServiceModel_Table.openMode.getCursorKey(), model.getOpenMode());
    if (model.getCategory() != null) {
      contentValues.put(PartTimeServiceModel_Table.category.getCursorKey(), model.getCategory());
    } else {
      contentValues.putNull(PartTimeServiceModel_Table.category.getCursorKey());
    }
    contentValues.put(PartTimeServiceModel_Table.isHidden.getCursorKey(), model.isHidden() ? 1 : 0);
    if (model.getCategoryName() != null) {
      contentValues.put(PartTimeServiceModel_Table.categoryName.getCursorKey(), model.getCategoryName());
    } else {
      contentValues.putNull(PartTimeServiceModel_Table.categoryName.getCursorKey());
    }
    if (model.getAppId() != null) {
      contentValues.put(PartTimeServiceModel_Table.appId.getCursorKey(), model.getAppId());
    } else {
      contentValues.putNull(PartTimeServiceModel_Table.appId.getCursorKey());
    }
    contentValues.put(PartTimeServiceModel_Table.isSupportParams.getCursorKey(), model.isSupportParams() ? 1 : 0);
    contentValues.put(PartTimeServiceModel_Table.isFavorite.getCursorKey(), model.isFavorite() ? 1 : 0);
    // transferLevel is the last column here and matches parameter 22 in bindToInsertStatement.
    contentValues.put(PartTimeServiceModel_Table.transferLevel.getCursorKey(), model.getTransferLevel());
  }

  /**
   * Update values are identical to insert values, so the key columns id and ecode are written as
   * well.
   */
  @Override
  public final void bindToContentValues(ContentValues contentValues,
      PartTimeServiceModel model) {
    // Reuses the insert binding so the two column sets cannot drift apart.
    bindToInsertValues(contentValues, model);
  }

  /**
   * Binds the 22 fields to placeholder indexes start+1 through start+22, in the column order of
   * the INSERT strings. The +1 is needed because SQLite statement parameters are 1-based. With
   * start 0, id is bound to ?1 and transferLevel to ?22. Adding, removing or reordering a column
   * means changing these offsets, the query strings and getCreationQuery together, or values land
   * in the wrong columns.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement databaseStatement,
      PartTimeServiceModel model, int start) {
    // A null reference is bound with bindNull instead of bindString, keeping the placeholder count
    // at 22.
    if (model.getId() != null) {
      databaseStatement.bindString(start + 1, model.getId());
    } else {
      databaseStatement.bindNull(start + 1);
    }
    if (model.getEcode() != null) {
      databaseStatement.bindString(start + 2, model.getEcode());
    } else {
      databaseStatement.bindNull(start + 2);
    }
    if (model.getCode() != null) {
      databaseStatement.bindString(start + 3, model.getCode());
    } else {
      databaseStatement.bindNull(start + 3);
    }
    if (model.getName() != null) {
      databaseStatement.bindString(start + 4, model.getName());
    } else {
      databaseStatement.bindNull(start + 4);
    }
    // Integer columns go through bindLong, which widens the value to a long.
    databaseStatement.bindLong(start + 5, model.getOrderNo());
    databaseStatement.bindLong(start + 6, model.getType());
    databaseStatement.bindLong(start + 7, model.getRecommend());
    if (model.getIcon() != null) {
      databaseStatement.bindString(start + 8, model.getIcon());
    } else {
      databaseStatement.bindNull(start + 8);
    }
    if (model.getDescription() != null) {
      databaseStatement.bindString(start + 9, model.getDescription());
    } else {
      databaseStatement.bindNull(start + 9);
    }
    databaseStatement.bindLong(start + 10, model.getStatus());
    if (model.getActionParams() != null) {
      databaseStatement.bindString(start + 11, model.getActionParams());
    } else {
      databaseStatement.bindNull(start + 11);
    }
    databaseStatement.bindLong(start + 12, model.getTerminalType());
    // Booleans are bound as 1 or 0, matching the encoding used in bindToInsertValues.
    databaseStatement.bindLong(start + 13, model.isTrial() ? 1 : 0);
    databaseStatement.bindLong(start + 14, model.getAuthType());
    databaseStatement.bindLong(start + 15, model.getOpenMode());
    if (model.getCategory() != null) {
      databaseStatement.bindString(start + 16, model.getCategory());
    } else {
      databaseStatement.bindNull(start + 16);
    }
    databaseStatement.bindLong(start + 17, model.isHidden() ? 1 : 0);
    if (model.getCategoryName() != null) {
      databaseStatement.bindString(start + 18, model.getCategoryName());
    } else {
      databaseStatement.bindNull(start + 18);
    }
    if (model.getAppId() != null) {
      databaseStatement.bindString(start + 19, model.getAppId());
    } else {
      databaseStatement.bindNull(start + 19);
    }
    databaseStatement.bindLong(start + 20, model.isSupportParams() ? 1 : 0);
    databaseStatement.bindLong(start + 21, model.isFavorite() ? 1 : 0);
    // Index 22 is the final placeholder, so no parameter is left unbound.
    databaseStatement.bindLong(start + 22, model.getTransferLevel());
  }

  /**
   * A start offset of 0 binds the model's parameters as the first 22 of the statement.
   */
  @Override
  public final void bindToStatement(DatabaseStatement databaseStatement,
      PartTimeServiceModel model) {
    // Delegates with offset 0 so the full-row binding has a single implementation.
    bindToInsertStatement(databaseStatement, model, 0);
  }

  /**
   * Plain INSERT: with SQLite's default conflict handling, a second row with an existing (id,
   * ecode) key fails instead of overwriting.
   */
  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `partTimeServiceModel`(`id`,`ecode`,`code`,`name`,`orderNo`,`type`,`recommend`,`icon`,`description`,`status`,`actionParams`,`terminalType`,`isTrial`,`authType`,`openMode`,`category`,`isHidden`,`categoryName`,`appId`,`isSupportParams`,`isFavorite`,`transferLevel`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  /**
   * Same text as getInsertStatementQuery, so a statement compiled from either string accepts the
   * same bindings.
   */
  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `partTimeServiceModel`(`id`,`ecode`,`code`,`name`,`orderNo`,`type`,`recommend`,`icon`,`description`,`status`,`actionParams`,`terminalType`,`isTrial`,`authType`,`openMode`,`category`,`isHidden`,`categoryName`,`appId`,`isSupportParams`,`isFavorite`,`transferLevel`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  /**
   * With OR REPLACE, SQLite deletes any existing row with the same (id, ecode) key before
   * inserting. Omitted columns are not kept, because all 22 are always supplied.
   */
  @Override
  public final String getInsertOrReplaceStatementQuery() {
    return "INSERT OR REPLACE INTO `partTimeServiceModel`(`id`,`ecode`,`code`,`name`,`orderNo`,`type`,`recommend`,`icon`,`description`,`status`,`actionParams`,`terminalType`,`isTrial`,`authType`,`openMode`,`category`,`isHidden`,`categoryName`,`appId`,`isSupportParams`,`isFavorite`,`transferLevel`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  /**
   * IF NOT EXISTS makes repeated creation calls leave an existing table untouched. The composite
   * PRIMARY KEY(id, ecode) is what exists and getPrimaryConditionClause match against. Flags use
   * INTEGER columns.
   */
  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `partTimeServiceModel`(`id` TEXT,`ecode` TEXT,`code` TEXT,`name` TEXT,`orderNo` INTEGER,`type` INTEGER,`recommend` INTEGER,`icon` TEXT,`description` TEXT,`status` INTEGER,`actionParams` TEXT,`terminalType` INTEGER,`isTrial` INTEGER,`authType` INTEGER,`openMode` INTEGER,`category` TEXT,`isHidden` INTEGER,`categoryName` TEXT,`appId` TEXT,`isSupportParams` INTEGER,`isFavorite` INTEGER,`transferLevel` INTEGER, PRIMARY KEY(`id`,`ecode`));";
  }

  /**
   * Looks up each column by name, so the cursor may carry only some columns or a different order.
   * An absent column (index -1) or a SQL NULL resets the field to null, 0 or false instead of
   * keeping the old value. A reused model instance therefore never keeps stale data from a
   * previous row. The cursor must already be positioned on a row.
   */
  @Override
  public final void loadFromCursor(Cursor cursor, PartTimeServiceModel model) {
    int index_id = cursor.getColumnIndex("id");
    if(index_id != -1 && !cursor.isNull(index_id)) {
      model.setId(cursor.getString(index_id));
    } else {
      model.setId(null);
    }
    int index_ecode = cursor.getColumnIndex("ecode");
    if(index_ecode != -1 && !cursor.isNull(index_ecode)) {
      model.setEcode(cursor.getString(index_ecode));
    } else {
      model.setEcode(null);
    }
    int index_code = cursor.getColumnIndex("code");
    if(index_code != -1 && !cursor.isNull(index_code)) {
      model.setCode(cursor.getString(index_code));
    } else {
      model.setCode(null);
    }
    int index_name = cursor.getColumnIndex("name");
    if(index_name != -1 && !cursor.isNull(index_name)) {
      model.setName(cursor.getString(index_name));
    } else {
      model.setName(null);
    }
    int index_orderNo = cursor.getColumnIndex("orderNo");
    if(index_orderNo != -1 && !cursor.isNull(index_orderNo)) {
      // Read with getInt, so the value is truncated to the int range when the field is set.
      model.setOrderNo(cursor.getInt(index_orderNo));
    } else {
      model.setOrderNo(0);
    }
    int index_type = cursor.getColumnIndex("type");
    if(index_type != -1 && !cursor.isNull(index_type)) {
      model.setType(cursor.getInt(index_type));
    } else {
      model.setType(0);
    }
    int index_recommend = cursor.getColumnIndex("recommend");
    if(index_recommend != -1 && !cursor.isNull(index_recommend)) {
      model.setRecommend(cursor.getInt(index_recommend));
    } else {
      model.setRecommend(0);
    }
    int index_icon = cursor.getColumnIndex("icon");
    if(index_icon != -1 && !cursor.isNull(index_icon)) {
      model.setIcon(cursor.getString(index_icon));
    } else {
      model.setIcon(null);
    }
    int index_description = cursor.getColumnIndex("description");
    if(index_description != -1 && !cursor.isNull(index_description)) {
      model.setDescription(cursor.getString(index_description));
    } else {
      model.setDescription(null);
    }
    int index_status = cursor.getColumnIndex("status");
    if(index_status != -1 && !cursor.isNull(index_status)) {
      model.setStatus(cursor.getInt(index_status));
    } else {
      model.setStatus(0);
    }
    int index_actionParams = cursor.getColumnIndex("actionParams");
    if(index_actionParams != -1 && !cursor.isNull(index_actionParams)) {
      model.setActionParams(cursor.getString(index_actionParams));
    } else {
      model.setActionParams(null);
    }
    int index_terminalType = cursor.getColumnIndex("terminalType");
    if(index_terminalType != -1 && !cursor.isNull(index_terminalType)) {
      model.setTerminalType(cursor.getInt(index_terminalType));
    } else {
      model.setTerminalType(0);
    }
    int index_isTrial = cursor.getColumnIndex("isTrial");
    if(index_isTrial != -1 && !cursor.isNull(index_isTrial)) {
      // Only 1 maps to true; a stored 2, for example, would load as false.
      model.setTrial(cursor.getInt(index_isTrial) == 1);
    } else {
      model.setTrial(false);
    }
    int index_authType = cursor.getColumnIndex("authType");
    if(index_authType != -1 && !cursor.isNull(index_authType)) {
      model.setAuthType(cursor.getInt(index_authType));
    } else {
      model.setAuthType(0);
    }
    int index_openMode = cursor.getColumnIndex("openMode");
    if(index_openMode != -1 && !cursor.isNull(index_openMode)) {
      model.setOpenMode(cursor.getInt(index_openMode));
    } else {
      model.setOpenMode(0);
    }
    int index_category = cursor.getColumnIndex("category");
    if(index_category != -1 && !cursor.isNull(index_category)) {
      model.setCategory(cursor.getString(index_category));
    } else {
      model.setCategory(null);
    }
    int index_isHidden = cursor.getColumnIndex("isHidden");
    if(index_isHidden != -1 && !cursor.isNull(index_isHidden)) {
      // Uses the same 1 or 0 decoding as the other flags.
      model.setHidden(cursor.getInt(index_isHidden) == 1);
    } else {
      model.setHidden(false);
    }
    int index_categoryName = cursor.getColumnIndex("categoryName");
    if(index_categoryName != -1 && !cursor.isNull(index_categoryName)) {
      model.setCategoryName(cursor.getString(index_categoryName));
    } else {
      model.setCategoryName(null);
    }
    int index_appId = cursor.getColumnIndex("appId");
    if(index_appId != -1 && !cursor.isNull(index_appId)) {
      model.setAppId(cursor.getString(index_appId));
    } else {
      model.setAppId(null);
    }
    int index_isSupportParams = cursor.getColumnIndex("isSupportParams");
    if(index_isSupportParams != -1 && !cursor.isNull(index_isSupportParams)) {
      // A missing isSupportParams column yields false, just like a stored 0.
      model.setSupportParams(cursor.getInt(index_isSupportParams) == 1);
    } else {
      model.setSupportParams(false);
    }
    int index_isFavorite = cursor.getColumnIndex("isFavorite");
    if(index_isFavorite != -1 && !cursor.isNull(index_isFavorite)) {
      model.setFavorite(cursor.getInt(index_isFavorite) == 1);
    } else {
      model.setFavorite(false);
    }
    int index_transferLevel = cursor.getColumnIndex("transferLevel");
    if(index_transferLevel != -1 && !cursor.isNull(index_transferLevel)) {
      // A missing or NULL transferLevel becomes 0, the same default as the other integer fields.
      model.setTransferLevel(cursor.getInt(index_transferLevel));
    } else {
      model.setTransferLevel(0);
    }
  }

  /**
   * Runs SELECT COUNT(*) filtered by the composite key on the given wrapper. Any count above zero
   * means the row exists.
   */
  @Override
  public final boolean exists(PartTimeServiceModel model, DatabaseWrapper wrapper) {
    // Because it matches on the primary key, a table can hold at most one matching row for a given
    // key pair.
    return new Select(Method.count()).from(PartTimeServiceModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  /**
   * Builds the row identity from both key columns joined by AND. A row matches only when id and
   * ecode are both equal, so two models sharing an id but differing in ecode are distinct.
   */
  @Override
  public final ConditionGroup getPrimaryConditionClause(PartTimeServiceModel model) {
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(PartTimeServiceModel_Table.id.eq(model.getId()));
    clause.and(PartTimeServiceModel_Table.ecode.eq(model.getEcode()));
    return clause;
  }

  /**
   * Returns an empty model that loadFromCursor can then fill field by field.
   */
  @Override
  public final PartTimeServiceModel newInstance() {
    return new PartTimeServiceModel();
  }

  /**
   * Resolves a column property by name through the table class. The result for an unknown name is
   * decided there, not here.
   */
  @Override
  public final BaseProperty getProperty(String name) {
    return PartTimeServiceModel_Table.getProperty(name);
  }
}
