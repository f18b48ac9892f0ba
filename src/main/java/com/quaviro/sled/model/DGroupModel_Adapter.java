/*
 * Converts DGroupModel objects to and from rows of the Groups table for DBFlow. Writes take one of
 * two routes: ContentValues keyed by column name, or a prepared statement bound by position, and
 * the positional route must match the column list of the three insert strings. Reads come back
 * through loadFromCursor by column name. Both Date fields go through the converter taken from the
 * DatabaseHolder when the adapter is built, booleans are stored as 1 or 0, and groupId alone is
 * the key used by exists and getPrimaryConditionClause. A new stored field needs the creation
 * query, both bind methods, the insert strings and loadFromCursor changed together.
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
 * Maps DGroupModel to the `Groups` table. Columns are bound and read in the fixed order groupId,
 * name, avatar, type, isPublic, ownerId, notes, lastUpdatedDate, isThirdGroup, maxMemberCount,
 * eCode, isForceReceive, bulletinCount, bulletinShowType, msgReceiveType, keyword, actionParams,
 * lastUpdatedDateOnServer, relatedAccountId, relatedAccountName, isSticky, isEnableFaceMsg,
 * bulletinId, title, showBulletinList, silentStatus, templateId, joinMode, isAllowMemInvite.
 */
public final class DGroupModel_Adapter extends ModelAdapter<DGroupModel> {
  /**
   * One converter instance serves both Date columns in every bind and load.
   */
  private final DateConverter global_typeConverterDateConverter;

  public DGroupModel_Adapter(DatabaseHolder holder) {
    // The cast requires the holder's converter for Date to be a DateConverter; otherwise building
    // the adapter fails with ClassCastException. The lookup happens once here, not once per row.
    global_typeConverterDateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final Class<DGroupModel> getModelClass() {
    return DGroupModel.class;
  }

  @Override
  public final String getTableName() {
    // Quoted with backticks, the same form the query strings below use.
    return "`Groups`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    // Delegates so that the column list and its order come from one place.
    return DGroupModel_Table.getAllColumnProperties();
  }

  /**
   * Fills ContentValues by column key for every stored field; the order of the puts does not
   * matter here, unlike the positional binds below.
   */
  @Override
  public final void bindToInsertValues(ContentValues values, DGroupModel model) {
    // Null object fields are written as explicit NULL rather than left out, so an update through
    // these values clears the column instead of keeping the old value.
    if (model.groupId != null) {
      values.put(DGroupModel_Table.groupId.getCursorKey(), model.groupId);
    } else {
      values.putNull(DGroupModel_Table.groupId.getCursorKey());
    }
    if (model.name != null) {
      values.put(DGroupModel_Table.name.getCursorKey(), model.name);
    } else {
      values.putNull(DGroupModel_Table.name.getCursorKey());
    }
    if (model.avatar != null) {
      values.put(DGroupModel_Table.avatar.getCursorKey(), model.avatar);
    } else {
      values.putNull(DGroupModel_Table.avatar.getCursorKey());
    }
    // Primitive fields have no null case and are always written, as 0 when never set.
    values.put(DGroupModel_Table.type.getCursorKey(), model.type);
    // Booleans become 1 or 0; loadFromCursor reads them back with == 1, so only 1 means true.
    values.put(DGroupModel_Table.isPublic.getCursorKey(), model.isPublic ? 1 : 0);
    if (model.ownerId != null) {
      values.put(DGroupModel_Table.ownerId.getCursorKey(), model.ownerId);
    } else {
      values.putNull(DGroupModel_Table.ownerId.getCursorKey());
    }
    if (model.notes != null) {
      values.put(DGroupModel_Table.notes.getCursorKey(), model.notes);
    } else {
      values.putNull(DGroupModel_Table.notes.getCursorKey());
    }
    // DateConverter turns a Date into its epoch milliseconds and a null Date into null, which is
    // then written as NULL; a Date at 1000 ms is stored as 1000.
    Long reflastUpdatedDate = global_typeConverterDateConverter.getDBValue(model.lastUpdatedDate);
    if (reflastUpdatedDate != null) {
      values.put(DGroupModel_Table.lastUpdatedDate.getCursorKey(), reflastUpdatedDate);
    } else {
      values.putNull(DGroupModel_Table.lastUpdatedDate.getCursorKey());
    }
    values.put(DGroupModel_Table.isThirdGroup.getCursorKey(), model.isThirdGroup ? 1 : 0);
    values.put(DGroupModel_Table.maxMemberCount.getCursorKey(), model.maxMemberCount);
    if (model.eCode != null) {
      values.put(DGroupModel_Table.eCode.getCursorKey(), model.eCode);
    } else {
      values.putNull(DGroupModel_Table.eCode.getCursorKey());
    }
    values.put(DGroupModel_Table.isForceReceive.getCursorKey(), model.isForceReceive ? 1 : 0);
    values.put(DGroupModel_Table.bulletinCount.getCursorKey(), model.bulletinCount);
    values.put(DGroupModel_Table.bulletinShowType.getCursorKey(), model.bulletinShowType);
    values.put(DGroupModel_Table.msgReceiveType.getCursorKey(), model.msgReceiveType);
    if (model.keyword != null) {
      values.put(DGroupModel_Table.keyword.getCursorKey(), model.keyword);
    } else {
      values.putNull(DGroupModel_Table.keyword.getCursorKey());
    }
    if (model.actionParams != null) {
      values.put(DGroupModel_Table.actionParams.getCursorKey(), model.actionParams);
    } else {
      values.putNull(DGroupModel_Table.actionParams.getCursorKey());
    }
    // The server-side date is converted the same way, with the same converter instance.
    Long reflastUpdatedDateOnServer = global_typeConverterDateConverter.getDBValue(model.lastUpdatedDateOnServer);
    if (reflastUpdatedDateOnServer != null) {
      values.put(DGroupModel_Table.lastUpdatedDateOnServer.getCursorKey(), reflastUpdatedDateOnServer);
    } else {
      values.putNull(DGroupModel_Table.lastUpdatedDateOnServer.getCursorKey());
    }
    if (model.relatedAccountId != null) {
      values.put(DGroupModel_Table.relatedAccountId.getCursorKey(), model.relatedAccountId);
    } else {
      values.putNull(DGroupModel_Table.relatedAccountId.getCursorKey());
    }
    if (model.relatedAccountName != null) {
      values.put(DGroupModel_Table.relatedAccountName.getCursorKey(), model.relatedAccountName);
    } else {
      values.putNull(DGroupModel_Table.relatedAccountName.getCursorKey());
    }
    values.put(DGroupModel_Table.isSticky.getCursorKey(), model.isSticky ? 1 : 0);
    values.put(DGroupModel_Table.isEnableFaceMsg.getCursorKey(), model.isEnableFaceMsg ? 1 : 0);
    if (model.bulletinId != null) {
      values.put(DGroupModel_Table.bulletinId.getCursorKey(), model.bulletinId);
    } else {
      values.putNull(DGroupModel_Table.bulletinId.getCursorKey());
    }
    if (model.title != null) {
      values.put(DGroupModel_Table.title.getCursorKey(), model.title);
    } else {
      values.putNull(DGroupModel_Table.title.getCursorKey());
    }
    values.put(DGroupModel_Table.showBulletinList.getCursorKey(), model.showBulletinList ? 1 : 0);
    values.put(DGroupModel_Table.silentStatus.getCursorKey(), model.silentStatus);
    if (model.templateId != null) {
      values.put(DGroupModel_Table.templateId.getCursorKey(), model.templateId);
    } else {
      values.putNull(DGroupModel_Table.templateId.getCursorKey());
    }
    values.put(DGroupModel_Table.joinMode.getCursorKey(), model.joinMode);
    values.put(DGroupModel_Table.isAllowMemInvite.getCursorKey(), model.isAllowMemInvite ? 1 : 0);
  }

  @Override
  public final void bindToContentValues(ContentValues values, DGroupModel model) {
    // Reuses the insert binding, so an update writes every column, groupId included.
    bindToInsertValues(values, model);
  }

  /**
   * With start 2, groupId binds at placeholder 3 and isAllowMemInvite at 31; every index shifts by
   * the same amount.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, DGroupModel model, int start) {
    // Placeholders are start+1..start+29 in the same order as the insert queries.
    if (model.groupId != null) {
      // Text fields bind NULL for a null value, so all 29 placeholders are filled whatever the
      // model holds.
      statement.bindString(start + 1, model.groupId);
    } else {
      statement.bindNull(start + 1);
    }
    if (model.name != null) {
      statement.bindString(start + 2, model.name);
    } else {
      statement.bindNull(start + 2);
    }
    if (model.avatar != null) {
      statement.bindString(start + 3, model.avatar);
    } else {
      statement.bindNull(start + 3);
    }
    // Ints and booleans both bind as long values; with start 0, type binds to placeholder 4 and
    // isPublic to 5.
    statement.bindLong(start + 4, model.type);
    statement.bindLong(start + 5, model.isPublic ? 1 : 0);
    if (model.ownerId != null) {
      statement.bindString(start + 6, model.ownerId);
    } else {
      statement.bindNull(start + 6);
    }
    if (model.notes != null) {
      statement.bindString(start + 7, model.notes);
    } else {
      statement.bindNull(start + 7);
    }
    // With start 0 this binds to placeholder 8, the eighth column, lastUpdatedDate, in the insert
    // strings.
    Long reflastUpdatedDate = global_typeConverterDateConverter.getDBValue(model.lastUpdatedDate);
    if (reflastUpdatedDate != null) {
      statement.bindLong(start + 8, reflastUpdatedDate);
    } else {
      statement.bindNull(start + 8);
    }
    statement.bindLong(start + 9, model.isThirdGroup ? 1 : 0);
    statement.bindLong(start + 10, model.maxMemberCount);
    if (model.eCode != null) {
      statement.bindString(start + 11, model.eCode);
    } else {
      statement.bindNull(start + 11);
    }
    statement.bindLong(start + 12, model.isForceReceive ? 1 : 0);
    // bulletinCount, bulletinShowType and msgReceiveType bind at 13, 14 and 15, matching their
    // order in the insert strings.
    statement.bindLong(start + 13, model.bulletinCount);
    statement.bindLong(start + 14, model.bulletinShowType);
    statement.bindLong(start + 15, model.msgReceiveType);
    if (model.keyword != null) {
      statement.bindString(start + 16, model.keyword);
    } else {
      statement.bindNull(start + 16);
    }
    if (model.actionParams != null) {
      statement.bindString(start + 17, model.actionParams);
    } else {
      statement.bindNull(start + 17);
    }
    // Placeholder 18 matches lastUpdatedDateOnServer, the eighteenth column of the insert strings.
    Long reflastUpdatedDateOnServer = global_typeConverterDateConverter.getDBValue(model.lastUpdatedDateOnServer);
    if (reflastUpdatedDateOnServer != null) {
      statement.bindLong(start + 18, reflastUpdatedDateOnServer);
    } else {
      statement.bindNull(start + 18);
    }
    if (model.relatedAccountId != null) {
      statement.bindString(start + 19, model.relatedAccountId);
    } else {
      statement.bindNull(start + 19);
    }
    if (model.relatedAccountName != null) {
      statement.bindString(start + 20, model.relatedAccountName);
    } else {
      statement.bindNull(start + 20);
    }
    statement.bindLong(start + 21, model.isSticky ? 1 : 0);
    statement.bindLong(start + 22, model.isEnableFaceMsg ? 1 : 0);
    if (model.bulletinId != null) {
      statement.bindString(start + 23, model.bulletinId);
    } else {
      statement.bindNull(start + 23);
    }
    if (model.title != null) {
      statement.bindString(start + 24, model.title);
    } else {
      statement.bindNull(start + 24);
    }
    // showBulletinList at 25 and silentStatus at 26 follow bulletinId and title at 23 and 24.
    statement.bindLong(start + 25, model.showBulletinList ? 1 : 0);
    statement.bindLong(start + 26, model.silentStatus);
    if (model.templateId != null) {
      statement.bindString(start + 27, model.templateId);
    } else {
      statement.bindNull(start + 27);
    }
    statement.bindLong(start + 28, model.joinMode);
    // Placeholder start+29 is the last one and matches isAllowMemInvite, the final column of the
    // insert strings.
    statement.bindLong(start + 29, model.isAllowMemInvite ? 1 : 0);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, DGroupModel model) {
    // Offset 0 fills placeholders 1 to 29 of a statement built from one of the insert strings.
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    // A plain INSERT: a row whose groupId is already stored breaks the primary key and is not
    // written.
    return "INSERT INTO `Groups`(`groupId`,`name`,`avatar`,`type`,`isPublic`,`ownerId`,`notes`,`lastUpdatedDate`,`isThirdGroup`,`maxMemberCount`,`eCode`,`isForceReceive`,`bulletinCount`,`bulletinShowType`,`msgReceiveType`,`keyword`,`actionParams`,`lastUpdatedDateOnServer`,`relatedAccountId`,`relatedAccountName`,`isSticky`,`isEnableFaceMsg`,`bulletinId`,`title`,`showBulletinList`,`silentStatus`,`templateId`,`joinMode`,`isAllowMemInvite`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Same text and placeholder order as getInsertStatementQuery, so bindToInsertStatement fits a
    // statement compiled from either.
    return "INSERT INTO `Groups`(`groupId`,`name`,`avatar`,`type`,`isPublic`,`ownerId`,`notes`,`lastUpdatedDate`,`isThirdGroup`,`maxMemberCount`,`eCode`,`isForceReceive`,`bulletinCount`,`bulletinShowType`,`msgReceiveType`,`keyword`,`actionParams`,`lastUpdatedDateOnServer`,`relatedAccountId`,`relatedAccountName`,`isSticky`,`isEnableFaceMsg`,`bulletinId`,`title`,`showBulletinList`,`silentStatus`,`templateId`,`joinMode`,`isAllowMemInvite`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  /**
   * Replaces any existing row with the same groupId.
   */
  @Override
  public final String getInsertOrReplaceStatementQuery() {
    // SQLite deletes the old row and inserts the new one, so every column takes the model's value;
    // a field never set on the model is stored as NULL or 0 instead of keeping the old value.
    return "INSERT OR REPLACE INTO `Groups`(`groupId`,`name`,`avatar`,`type`,`isPublic`,`ownerId`,`notes`,`lastUpdatedDate`,`isThirdGroup`,`maxMemberCount`,`eCode`,`isForceReceive`,`bulletinCount`,`bulletinShowType`,`msgReceiveType`,`keyword`,`actionParams`,`lastUpdatedDateOnServer`,`relatedAccountId`,`relatedAccountName`,`isSticky`,`isEnableFaceMsg`,`bulletinId`,`title`,`showBulletinList`,`silentStatus`,`templateId`,`joinMode`,`isAllowMemInvite`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // groupId is the only constrained column, and its primary key keeps one row per group. Dates
    // are INTEGER because the converter stores milliseconds. IF NOT EXISTS makes the statement do
    // nothing when the table is present, so a column added here does not reach an existing table.
    return "CREATE TABLE IF NOT EXISTS `Groups`(`groupId` TEXT,`name` TEXT,`avatar` TEXT,`type` INTEGER,`isPublic` INTEGER,`ownerId` TEXT,`notes` TEXT,`lastUpdatedDate` INTEGER,`isThirdGroup` INTEGER,`maxMemberCount` INTEGER,`eCode` TEXT,`isForceReceive` INTEGER,`bulletinCount` INTEGER,`bulletinShowType` INTEGER,`msgReceiveType` INTEGER,`keyword` TEXT,`actionParams` TEXT,`lastUpdatedDateOnServer` INTEGER,`relatedAccountId` TEXT,`relatedAccountName` TEXT,`isSticky` INTEGER,`isEnableFaceMsg` INTEGER,`bulletinId` TEXT,`title` TEXT,`showBulletinList` INTEGER,`silentStatus` INTEGER,`templateId` TEXT,`joinMode` INTEGER,`isAllowMemInvite` INTEGER, PRIMARY KEY(`groupId`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, DGroupModel model) {
    // Columns are looked up by name, so projection order does not matter. A missing column or SQL
    // NULL gives null, 0 or false.
    int index_groupId = cursor.getColumnIndex("groupId");
    // Each field is set in both branches, so a reused model keeps nothing from an earlier row.
    if (index_groupId != -1 && !cursor.isNull(index_groupId)) {
      model.groupId = cursor.getString(index_groupId);
    } else {
      model.groupId = null;
    }
    int index_name = cursor.getColumnIndex("name");
    if (index_name != -1 && !cursor.isNull(index_name)) {
      model.name = cursor.getString(index_name);
    } else {
      model.name = null;
    }
    int index_avatar = cursor.getColumnIndex("avatar");
    if (index_avatar != -1 && !cursor.isNull(index_avatar)) {
      model.avatar = cursor.getString(index_avatar);
    } else {
      model.avatar = null;
    }
    int index_type = cursor.getColumnIndex("type");
    if (index_type != -1 && !cursor.isNull(index_type)) {
      // NULL reads as 0 for ints, so a stored 0 and a NULL cannot be told apart once loaded.
      model.type = cursor.getInt(index_type);
    } else {
      model.type = 0;
    }
    int index_isPublic = cursor.getColumnIndex("isPublic");
    if (index_isPublic != -1 && !cursor.isNull(index_isPublic)) {
      // Any stored value other than 1, such as 2 or -1, loads as false.
      model.isPublic = cursor.getInt(index_isPublic) == 1;
    } else {
      model.isPublic = false;
    }
    int index_ownerId = cursor.getColumnIndex("ownerId");
    if (index_ownerId != -1 && !cursor.isNull(index_ownerId)) {
      model.ownerId = cursor.getString(index_ownerId);
    } else {
      model.ownerId = null;
    }
    int index_notes = cursor.getColumnIndex("notes");
    if (index_notes != -1 && !cursor.isNull(index_notes)) {
      model.notes = cursor.getString(index_notes);
    } else {
      model.notes = null;
    }
    int index_lastUpdatedDate = cursor.getColumnIndex("lastUpdatedDate");
    if (index_lastUpdatedDate != -1 && !cursor.isNull(index_lastUpdatedDate)) {
      // The stored milliseconds go back through the same converter to a Date, so a value written
      // by the bind methods loads as an equal Date.
      model.lastUpdatedDate = global_typeConverterDateConverter.getModelValue(cursor.getLong(index_lastUpdatedDate));
    } else {
      model.lastUpdatedDate = null;
    }
    int index_isThirdGroup = cursor.getColumnIndex("isThirdGroup");
    if (index_isThirdGroup != -1 && !cursor.isNull(index_isThirdGroup)) {
      model.isThirdGroup = cursor.getInt(index_isThirdGroup) == 1;
    } else {
      model.isThirdGroup = false;
    }
    int index_maxMemberCount = cursor.getColumnIndex("maxMemberCount");
    if (index_maxMemberCount != -1 && !cursor.isNull(index_maxMemberCount)) {
      model.maxMemberCount = cursor.getInt(index_maxMemberCount);
    } else {
      model.maxMemberCount = 0;
    }
    int index_eCode = cursor.getColumnIndex("eCode");
    if (index_eCode != -1 && !cursor.isNull(index_eCode)) {
      model.eCode = cursor.getString(index_eCode);
    } else {
      model.eCode = null;
    }
    int index_isForceReceive = cursor.getColumnIndex("isForceReceive");
    if (index_isForceReceive != -1 && !cursor.isNull(index_isForceReceive)) {
      model.isForceReceive = cursor.getInt(index_isForceReceive) == 1;
    } else {
      model.isForceReceive = false;
    }
    int index_bulletinCount = cursor.getColumnIndex("bulletinCount");
    if (index_bulletinCount != -1 && !cursor.isNull(index_bulletinCount)) {
      model.bulletinCount = cursor.getInt(index_bulletinCount);
    } else {
      model.bulletinCount = 0;
    }
    int index_bulletinShowType = cursor.getColumnIndex("bulletinShowType");
    if (index_bulletinShowType != -1 && !cursor.isNull(index_bulletinShowType)) {
      model.bulletinShowType = cursor.getInt(index_bulletinShowType);
    } else {
      model.bulletinShowType = 0;
    }
    int index_msgReceiveType = cursor.getColumnIndex("msgReceiveType");
    if (index_msgReceiveType != -1 && !cursor.isNull(index_msgReceiveType)) {
      model.msgReceiveType = cursor.getInt(index_msgReceiveType);
    } else {
      model.msgReceiveType = 0;
    }
    // Text columns read as null only when NULL, so an empty string and NULL stay distinct after
    // loading.
    int index_keyword = cursor.getColumnIndex("keyword");
    if (index_keyword != -1 && !cursor.isNull(index_keyword)) {
      model.keyword = cursor.getString(index_keyword);
    } else {
      model.keyword = null;
    }
    int index_actionParams = cursor.getColumnIndex("actionParams");
    if (index_actionParams != -1 && !cursor.isNull(index_actionParams)) {
      model.actionParams = cursor.getString(index_actionParams);
    } else {
      model.actionParams = null;
    }
    int index_lastUpdatedDateOnServer = cursor.getColumnIndex("lastUpdatedDateOnServer");
    if (index_lastUpdatedDateOnServer != -1 && !cursor.isNull(index_lastUpdatedDateOnServer)) {
      model.lastUpdatedDateOnServer = global_typeConverterDateConverter.getModelValue(cursor.getLong(index_lastUpdatedDateOnServer));
    } else {
      model.lastUpdatedDateOnServer = null;
    }
    int index_relatedAccountId = cursor.getColumnIndex("relatedAccountId");
    if (index_relatedAccountId != -1 && !cursor.isNull(index_relatedAccountId)) {
      model.relatedAccountId = cursor.getString(index_relatedAccountId);
    } else {
      model.relatedAccountId = null;
    }
    int index_relatedAccountName = cursor.getColumnIndex("relatedAccountName");
    if (index_relatedAccountName != -1 && !cursor.isNull(index_relatedAccountName)) {
      model.relatedAccountName = cursor.getString(index_relatedAccountName);
    } else {
      model.relatedAccountName = null;
    }
    int index_isSticky = cursor.getColumnIndex("isSticky");
    if (index_isSticky != -1 && !cursor.isNull(index_isSticky)) {
      model.isSticky = cursor.getInt(index_isSticky) == 1;
    } else {
      model.isSticky = false;
    }
    int index_isEnableFaceMsg = cursor.getColumnIndex("isEnableFaceMsg");
    if (index_isEnableFaceMsg != -1 && !cursor.isNull(index_isEnableFaceMsg)) {
      model.isEnableFaceMsg = cursor.getInt(index_isEnableFaceMsg) == 1;
    } else {
      model.isEnableFaceMsg = false;
    }
    int index_bulletinId = cursor.getColumnIndex("bulletinId");
    if (index_bulletinId != -1 && !cursor.isNull(index_bulletinId)) {
      model.bulletinId = cursor.getString(index_bulletinId);
    } else {
      model.bulletinId = null;
    }
    int index_title = cursor.getColumnIndex("title");
    if (index_title != -1 && !cursor.isNull(index_title)) {
      model.title = cursor.getString(index_title);
    } else {
      model.title = null;
    }
    int index_showBulletinList = cursor.getColumnIndex("showBulletinList");
    if (index_showBulletinList != -1 && !cursor.isNull(index_showBulletinList)) {
      model.showBulletinList = cursor.getInt(index_showBulletinList) == 1;
    } else {
      model.showBulletinList = false;
    }
    int index_silentStatus = cursor.getColumnIndex("silentStatus");
    if (index_silentStatus != -1 && !cursor.isNull(index_silentStatus)) {
      model.silentStatus = cursor.getInt(index_silentStatus);
    } else {
      model.silentStatus = 0;
    }
    int index_templateId = cursor.getColumnIndex("templateId");
    if (index_templateId != -1 && !cursor.isNull(index_templateId)) {
      model.templateId = cursor.getString(index_templateId);
    } else {
      model.templateId = null;
    }
    int index_joinMode = cursor.getColumnIndex("joinMode");
    if (index_joinMode != -1 && !cursor.isNull(index_joinMode)) {
      model.joinMode = cursor.getInt(index_joinMode);
    } else {
      model.joinMode = 0;
    }
    // This is the last column read; joinCode, memberCount and isDeleted have no column and keep
    // whatever value the model already held.
    int index_isAllowMemInvite = cursor.getColumnIndex("isAllowMemInvite");
    if (index_isAllowMemInvite != -1 && !cursor.isNull(index_isAllowMemInvite)) {
      model.isAllowMemInvite = cursor.getInt(index_isAllowMemInvite) == 1;
    } else {
      model.isAllowMemInvite = false;
    }
  }

  @Override
  public final boolean exists(DGroupModel model, DatabaseWrapper wrapper) {
    // Runs the count on the passed wrapper rather than on a default database; the primary key
    // means the count is 0 or 1.
    return new Select(Method.count()).from(DGroupModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(DGroupModel model) {
    ConditionGroup clause = ConditionGroup.clause();
    // groupId alone identifies a row, matching the single-column primary key of the creation
    // query. Exists, updates and deletes by model all rely on this clause.
    clause.and(DGroupModel_Table.groupId.eq(model.groupId));
    return clause;
  }

  @Override
  public final DGroupModel newInstance() {
    // Returns an empty model for loadFromCursor to fill; its fields start as null, 0 and false.
    return new DGroupModel();
  }

  @Override
  public final BaseProperty getProperty(String name) {
    // Name resolution is left to DGroupModel_Table.
    return DGroupModel_Table.getProperty(name);
  }
}
