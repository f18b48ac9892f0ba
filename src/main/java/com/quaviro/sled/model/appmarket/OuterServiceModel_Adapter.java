/*
 * DBFlow `ModelAdapter` that maps `OuterServiceModel` onto the `outerServiceModel` SQLite table
 * with 22 columns. The column order is shared by the insert queries, the 1-based positions in
 * `bindToInsertStatement` and the creation query, so a change to one must be mirrored in all
 * three. Strings become TEXT and SQL NULL when null; ints and booleans become INTEGER, with
 * booleans stored as 1/0. Reading back goes by column name. The composite primary key (`id`,
 * `ecode`) drives `exists`, `getPrimaryConditionClause` and the replace-on-insert path.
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

public final class OuterServiceModel_Adapter extends ModelAdapter<OuterServiceModel> {
  /**
   * The holder is ignored; the adapter keeps no state of its own.
   */
  public OuterServiceModel_Adapter(DatabaseHolder holder) {
  }

  @Override
  public final Class<OuterServiceModel> getModelClass() {
    return OuterServiceModel.class;
  }

  @Override
  public final String getTableName() {
    return "`outerServiceModel`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    // Column metadata comes from `OuterServiceModel_Table`, the same source used for cursor keys
    // and property lookup here.
    return OuterServiceModel_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, OuterServiceModel model) {
    if (model.getId() != null) {
      values.put(OuterServiceModel_Table.id.getCursorKey(), model.getId());
    } else {
      values.putNull( OuterServiceModel_Table.id.getCursorKey());
    }
    if (model.getEcode() != null) {
      values.put(OuterServiceModel_Table.ecode.getCursorKey(), model.getEcode());
    } else {
      values.putNull( OuterServiceModel_Table.ecode.getCursorKey());
    }
    if (model.getCode() != null) {
      values.put(OuterServiceModel_Table.code.getCursorKey(), model.getCode());
    } else {
      values.putNull( OuterServiceModel_Table.code.getCursorKey());
    }
    if (model.getName() != null) {
      values.put(OuterServiceModel_Table.name.getCursorKey(), model.getName());
    } else {
      values.putNull( OuterServiceModel_Table.name.getCursorKey());
    }
    // Primitive int getters cannot be null, so these columns are written unconditionally and
    // default to 0.
    values.put(OuterServiceModel_Table.orderNo.getCursorKey(), model.getOrderNo());
    values.put(OuterServiceModel_Table.type.getCursorKey(), model.getType());
    values.put(OuterServiceModel_Table.recommend.getCursorKey(), model.getRecommend());
    if (model.getIcon() != null) {
      values.put(OuterServiceModel_Table.icon.getCursorKey(), model.getIcon());
    } else {
      values.putNull( OuterServiceModel_Table.icon.getCursorKey());
    }
    if (model.getDescription() != null) {
      values.put(OuterServiceModel_Table.description.getCursorKey(), model.getDescription());
    } else {
      values.putNull( OuterServiceModel_Table.description.getCursorKey());
    }
    values.put(OuterServiceModel_Table.status.getCursorKey(), model.getStatus());
    if (model.getActionParams() != null) {
      values.put(OuterServiceModel_Table.actionParams.getCursorKey(), model.getActionParams());
    } else {
      values.putNull( OuterServiceModel_Table.actionParams.getCursorKey());
    }
    values.put(OuterServiceModel_Table.terminalType.getCursorKey(), model.getTerminalType());
    // Booleans are encoded as 1 or 0; `loadFromCursor` decodes them by comparing with 1.
    values.put(OuterServiceModel_Table.isTrial.getCursorKey(), model.isTrial() ? 1 : 0);
    values.put(OuterServiceModel_Table.authType.getCursorKey(), model.getAuthType());
    values.put(OuterServiceModel_Table.openMode.getCursorKey(), model.getOpenMode());
    if (model.getCategory() != null) {
      values.put(OuterServiceModel_Table.category.getCursorKey(), model.getCategory());
    } else {
      values.putNull( OuterServiceModel_Table.category.getCursorKey());
    }
    values.put(OuterServiceModel_Table.isHidden.getCursorKey(), model.isHidden() ? 1 : 0);
    if (model.getCategoryName() != null) {
      values.put(OuterServiceModel_Table.categoryName.getCursorKey(), model.getCategoryName());
    } else {
      values.putNull( OuterServiceModel_Table.categoryName.getCursorKey());
    }
    if (model.getAppId() != null) {
      values.put(OuterServiceModel_Table.appId.getCursorKey(), model.getAppId());
    } else {
      values.putNull( OuterServiceModel_Table.appId.getCursorKey());
    }
    values.put(OuterServiceModel_Table.isSupportParams.getCursorKey(), model.isSupportParams() ? 1 : 0);
    values.put(OuterServiceModel_Table.isFavorite.getCursorKey(), model.isFavorite() ? 1 : 0);
    values.put(OuterServiceModel_Table.transferLevel.getCursorKey(), model.getTransferLevel());
  }

  @Override
  public final void bindToContentValues(ContentValues values, OuterServiceModel model) {
    // Updates reuse the insert mapping, so the primary-key columns `id` and `ecode` are written
    // too.
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, OuterServiceModel model,
      int start) {
    if (model.getId() != null) {
      statement.bindString(start + 1, model.getId());
    } else {
      statement.bindNull( start + 1);
    }
    if (model.getEcode() != null) {
      statement.bindString(start + 2, model.getEcode());
    } else {
      statement.bindNull( start + 2);
    }
    if (model.getCode() != null) {
      statement.bindString(start + 3, model.getCode());
    } else {
      statement.bindNull( start + 3);
    }
    if (model.getName() != null) {
      statement.bindString(start + 4, model.getName());
    } else {
      statement.bindNull( start + 4);
    }
    // Int values are widened to long for `bindLong`.
    statement.bindLong(start + 5, model.getOrderNo());
    statement.bindLong(start + 6, model.getType());
    statement.bindLong(start + 7, model.getRecommend());
    if (model.getIcon() != null) {
      statement.bindString(start + 8, model.getIcon());
    } else {
      statement.bindNull( start + 8);
    }
    if (model.getDescription() != null) {
      statement.bindString(start + 9, model.getDescription());
    } else {
      statement.bindNull( start + 9);
    }
    statement.bindLong(start + 10, model.getStatus());
    if (model.getActionParams() != null) {
      statement.bindString(start + 11, model.getActionParams());
    } else {
      statement.bindNull( start + 11);
    }
    statement.bindLong(start + 12, model.getTerminalType());
    statement.bindLong(start + 13, model.isTrial() ? 1 : 0);
    statement.bindLong(start + 14, model.getAuthType());
    statement.bindLong(start + 15, model.getOpenMode());
    if (model.getCategory() != null) {
      statement.bindString(start + 16, model.getCategory());
    } else {
      statement.bindNull( start + 16);
    }
    statement.bindLong(start + 17, model.isHidden() ? 1 : 0);
    if (model.getCategoryName() != null) {
      statement.bindString(start + 18, model.getCategoryName());
    } else {
      statement.bindNull( start + 18);
    }
    if (model.getAppId() != null) {
      statement.bindString(start + 19, model.getAppId());
    } else {
      statement.bindNull( start + 19);
    }
    statement.bindLong(start + 20, model.isSupportParams() ? 1 : 0);
    statement.bindLong(start + 21, model.isFavorite() ? 1 : 0);
    statement.bindLong(start + 22, model.getTransferLevel());
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, OuterServiceModel model) {
    // Offset 0 aligns the binds with the first placeholder of the statement.
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    // Lists all 22 columns in the same order as the bind positions, with one placeholder each.
    return "INSERT INTO `outerServiceModel`(`id`,`ecode`,`code`,`name`,`orderNo`,`type`,`recommend`,`icon`,`description`,`status`,`actionParams`,`terminalType`,`isTrial`,`authType`,`openMode`,`category`,`isHidden`,`categoryName`,`appId`,`isSupportParams`,`isFavorite`,`transferLevel`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Identical to the plain insert query.
    return "INSERT INTO `outerServiceModel`(`id`,`ecode`,`code`,`name`,`orderNo`,`type`,`recommend`,`icon`,`description`,`status`,`actionParams`,`terminalType`,`isTrial`,`authType`,`openMode`,`category`,`isHidden`,`categoryName`,`appId`,`isSupportParams`,`isFavorite`,`transferLevel`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getInsertOrReplaceStatementQuery() {
    // A row whose (`id`, `ecode`) pair already exists is replaced instead of raising a constraint
    // error.
    return "INSERT OR REPLACE INTO `outerServiceModel`(`id`,`ecode`,`code`,`name`,`orderNo`,`type`,`recommend`,`icon`,`description`,`status`,`actionParams`,`terminalType`,`isTrial`,`authType`,`openMode`,`category`,`isHidden`,`categoryName`,`appId`,`isSupportParams`,`isFavorite`,`transferLevel`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS leaves an existing table untouched, so later column changes here do not alter
    // an installed schema. The primary key spans two columns, so the same `id` may appear with
    // different `ecode` values.
    return "CREATE TABLE IF NOT EXISTS `outerServiceModel`(`id` TEXT,`ecode` TEXT,`code` TEXT,`name` TEXT,`orderNo` INTEGER,`type` INTEGER,`recommend` INTEGER,`icon` TEXT,`description` TEXT,`status` INTEGER,`actionParams` TEXT,`terminalType` INTEGER,`isTrial` INTEGER,`authType` INTEGER,`openMode` INTEGER,`category` TEXT,`isHidden` INTEGER,`categoryName` TEXT,`appId` TEXT,`isSupportParams` INTEGER,`isFavorite` INTEGER,`transferLevel` INTEGER, PRIMARY KEY(`id`,`ecode`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, OuterServiceModel model) {
    int index_id = cursor.getColumnIndex("id");
    if (index_id != -1 && !cursor.isNull(index_id)) {
      model.setId(cursor.getString(index_id));
    } else {
      model.setId(null);
    }
    int index_ecode = cursor.getColumnIndex("ecode");
    if (index_ecode != -1 && !cursor.isNull(index_ecode)) {
      model.setEcode(cursor.getString(index_ecode));
    } else {
      model.setEcode(null);
    }
    int index_code = cursor.getColumnIndex("code");
    if (index_code != -1 && !cursor.isNull(index_code)) {
      model.setCode(cursor.getString(index_code));
    } else {
      model.setCode(null);
    }
    int index_name = cursor.getColumnIndex("name");
    if (index_name != -1 && !cursor.isNull(index_name)) {
      model.setName(cursor.getString(index_name));
    } else {
      model.setName(null);
    }
    int index_orderNo = cursor.getColumnIndex("orderNo");
    if (index_orderNo != -1 && !cursor.isNull(index_orderNo)) {
      // `getInt` reads the INTEGER column; NULL is treated separately above, since it would
      // otherwise read as 0 indistinguishably.
      model.setOrderNo(cursor.getInt(index_orderNo));
    } else {
      model.setOrderNo(0);
    }
    int index_type = cursor.getColumnIndex("type");
    if (index_type != -1 && !cursor.isNull(index_type)) {
      model.setType(cursor.getInt(index_type));
    } else {
      model.setType(0);
    }
    int index_recommend = cursor.getColumnIndex("recommend");
    if (index_recommend != -1 && !cursor.isNull(index_recommend)) {
      model.setRecommend(cursor.getInt(index_recommend));
    } else {
      model.setRecommend(0);
    }
    int index_icon = cursor.getColumnIndex("icon");
    if (index_icon != -1 && !cursor.isNull(index_icon)) {
      model.setIcon(cursor.getString(index_icon));
    } else {
      model.setIcon(null);
    }
    int index_description = cursor.getColumnIndex("description");
    if (index_description != -1 && !cursor.isNull(index_description)) {
      model.setDescription(cursor.getString(index_description));
    } else {
      model.setDescription(null);
    }
    int index_status = cursor.getColumnIndex("status");
    if (index_status != -1 && !cursor.isNull(index_status)) {
      model.setStatus(cursor.getInt(index_status));
    } else {
      model.setStatus(0);
    }
    int index_actionParams = cursor.getColumnIndex("actionParams");
    if (index_actionParams != -1 && !cursor.isNull(index_actionParams)) {
      model.setActionParams(cursor.getString(index_actionParams));
    } else {
      model.setActionParams(null);
    }
    int index_terminalType = cursor.getColumnIndex("terminalType");
    if (index_terminalType != -1 && !cursor.isNull(index_terminalType)) {
      model.setTerminalType(cursor.getInt(index_terminalType));
    } else {
      model.setTerminalType(0);
    }
    int index_isTrial = cursor.getColumnIndex("isTrial");
    if (index_isTrial != -1 && !cursor.isNull(index_isTrial)) {
      // Only exactly 1 reads as true; a stored 2 or −1 decodes as false.
      model.setTrial(cursor.getInt(index_isTrial) == 1);
    } else {
      model.setTrial(false);
    }
    int index_authType = cursor.getColumnIndex("authType");
    if (index_authType != -1 && !cursor.isNull(index_authType)) {
      model.setAuthType(cursor.getInt(index_authType));
    } else {
      model.setAuthType(0);
    }
    int index_openMode = cursor.getColumnIndex("openMode");
    if (index_openMode != -1 && !cursor.isNull(index_openMode)) {
      model.setOpenMode(cursor.getInt(index_openMode));
    } else {
      model.setOpenMode(0);
    }
    int index_category = cursor.getColumnIndex("category");
    if (index_category != -1 && !cursor.isNull(index_category)) {
      model.setCategory(cursor.getString(index_category));
    } else {
      model.setCategory(null);
    }
    int index_isHidden = cursor.getColumnIndex("isHidden");
    if (index_isHidden != -1 && !cursor.isNull(index_isHidden)) {
      model.setHidden(cursor.getInt(index_isHidden) == 1);
    } else {
      model.setHidden(false);
    }
    int index_categoryName = cursor.getColumnIndex("categoryName");
    if (index_categoryName != -1 && !cursor.isNull(index_categoryName)) {
      model.setCategoryName(cursor.getString(index_categoryName));
    } else {
      model.setCategoryName(null);
    }
    int index_appId = cursor.getColumnIndex("appId");
    if (index_appId != -1 && !cursor.isNull(index_appId)) {
      model.setAppId(cursor.getString(index_appId));
    } else {
      model.setAppId(null);
    }
    int index_isSupportParams = cursor.getColumnIndex("isSupportParams");
    if (index_isSupportParams != -1 && !cursor.isNull(index_isSupportParams)) {
      model.setSupportParams(cursor.getInt(index_isSupportParams) == 1);
    } else {
      model.setSupportParams(false);
    }
    int index_isFavorite = cursor.getColumnIndex("isFavorite");
    if (index_isFavorite != -1 && !cursor.isNull(index_isFavorite)) {
      model.setFavorite(cursor.getInt(index_isFavorite) == 1);
    } else {
      model.setFavorite(false);
    }
    int index_transferLevel = cursor.getColumnIndex("transferLevel");
    if (index_transferLevel != -1 && !cursor.isNull(index_transferLevel)) {
      model.setTransferLevel(cursor.getInt(index_transferLevel));
    } else {
      model.setTransferLevel(0);
    }
  }

  @Override
  public final boolean exists(OuterServiceModel model, DatabaseWrapper wrapper) {
    // Runs a COUNT query restricted to the row's primary key; any count above zero means the row
    // exists.
    return new Select(Method.count()).from(OuterServiceModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(OuterServiceModel model) {
    // Both key parts must match; a model with a changed `id` or `ecode` no longer addresses its
    // original row.
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(OuterServiceModel_Table.id.eq(model.getId()));
    clause.and(OuterServiceModel_Table.ecode.eq(model.getEcode()));
    return clause;
  }

  @Override
  public final OuterServiceModel newInstance() {
    // Requires `OuterServiceModel` to have an accessible no-argument constructor.
    return new OuterServiceModel();
  }

  @Override
  public final BaseProperty getProperty(String fieldName) {
    // Resolves a field name to its column property through `OuterServiceModel_Table`.
    return OuterServiceModel_Table.getProperty(fieldName);
  }
}
