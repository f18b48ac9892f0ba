/*
 * Moves DUserModel records between objects and the User table. Writes go through
 * bindToInsertValues for ContentValues or bindToInsertStatement for compiled statements; both put
 * the 34 columns in one fixed order shared by the three insert queries, the creation query and the
 * Table class's column array. loadFromCursor reads the columns back by name, and exists and
 * getPrimaryConditionClause identify a row by userId alone. Two converters, one for Date and one
 * for JSONObject, are fetched once in the constructor and used by every bind and load of the three
 * converted columns.
 */
package com.quaviro.sled.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.converter.DateConverter;
import com.raizlabs.android.dbflow.converter.JSONObjectConverter;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.Date;

import org.json.JSONObject;

/**
 * Maps DUserModel to the `User` table. Columns are bound and read in the fixed order userId,
 * loginId, name, namePinYin, keyword, orgId, orgName, organFullName, eCode, eName, eShortName,
 * eFullName, email, mobile, mobile2, mobile3, telephone, homeTelephone, identityNum, userNum,
 * postDescription, comment, avatar, workStatus, type, secretLevel, orderNo, isEnable, isFriend,
 * isVisible, isMarked, extraData, lastUpdatedDate, lastUpdatedDateOnServer.
 */
public final class DUserModel_Adapter extends ModelAdapter<DUserModel> {
  /**
   * Shared by lastUpdatedDate and lastUpdatedDateOnServer, so both dates have one stored form.
   */
  private final DateConverter global_typeConverterDateConverter;
  /**
   * Turns extraData into the text kept in its TEXT column, and back.
   */
  private final JSONObjectConverter global_typeConverterJSONObjectConverter;

  /**
   * Needs the database holder that owns the registered type converters, and runs before any model
   * of this table is read or written.
   */
  public DUserModel_Adapter(DatabaseHolder holder) {
    // Each converter is looked up by the Java type it converts; a cast throws ClassCastException
    // at construction if a converter of another type is registered for Date or JSONObject.
    global_typeConverterDateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
    global_typeConverterJSONObjectConverter = (JSONObjectConverter) holder.getTypeConverterForClass(JSONObject.class);
  }

  @Override
  public final Class<DUserModel> getModelClass() {
    return DUserModel.class;
  }

  @Override
  public final String getTableName() {
    return "`User`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    // The Table class keeps the same column order as the binds below.
    return DUserModel_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, DUserModel model) {
    // Every string column follows one rule: a value is put as text and null as an explicit NULL,
    // so the values always hold all 34 keys and an update built from them clears columns whose
    // fields are null.
    if (model.userId != null) {
      values.put(DUserModel_Table.userId.getCursorKey(), model.userId);
    } else {
      values.putNull(DUserModel_Table.userId.getCursorKey());
    }
    if (model.loginId != null) {
      values.put(DUserModel_Table.loginId.getCursorKey(), model.loginId);
    } else {
      values.putNull(DUserModel_Table.loginId.getCursorKey());
    }
    if (model.name != null) {
      values.put(DUserModel_Table.name.getCursorKey(), model.name);
    } else {
      values.putNull(DUserModel_Table.name.getCursorKey());
    }
    if (model.namePinYin != null) {
      // namePinYin is stored as given; the user list queries sort and search on it.
      values.put(DUserModel_Table.namePinYin.getCursorKey(), model.namePinYin);
    } else {
      values.putNull(DUserModel_Table.namePinYin.getCursorKey());
    }
    if (model.keyword != null) {
      values.put(DUserModel_Table.keyword.getCursorKey(), model.keyword);
    } else {
      values.putNull(DUserModel_Table.keyword.getCursorKey());
    }
    if (model.orgId != null) {
      values.put(DUserModel_Table.orgId.getCursorKey(), model.orgId);
    } else {
      values.putNull(DUserModel_Table.orgId.getCursorKey());
    }
    if (model.orgName != null) {
      values.put(DUserModel_Table.orgName.getCursorKey(), model.orgName);
    } else {
      values.putNull(DUserModel_Table.orgName.getCursorKey());
    }
    if (model.organFullName != null) {
      values.put(DUserModel_Table.organFullName.getCursorKey(), model.organFullName);
    } else {
      values.putNull(DUserModel_Table.organFullName.getCursorKey());
    }
    // eCode is stored as given, an empty text included, which DUserModel's enterprise checks treat
    // like having no code.
    if (model.eCode != null) {
      values.put(DUserModel_Table.eCode.getCursorKey(), model.eCode);
    } else {
      values.putNull(DUserModel_Table.eCode.getCursorKey());
    }
    if (model.eName != null) {
      values.put(DUserModel_Table.eName.getCursorKey(), model.eName);
    } else {
      values.putNull(DUserModel_Table.eName.getCursorKey());
    }
    if (model.eShortName != null) {
      values.put(DUserModel_Table.eShortName.getCursorKey(), model.eShortName);
    } else {
      values.putNull(DUserModel_Table.eShortName.getCursorKey());
    }
    if (model.eFullName != null) {
      values.put(DUserModel_Table.eFullName.getCursorKey(), model.eFullName);
    } else {
      values.putNull(DUserModel_Table.eFullName.getCursorKey());
    }
    if (model.email != null) {
      values.put(DUserModel_Table.email.getCursorKey(), model.email);
    } else {
      values.putNull(DUserModel_Table.email.getCursorKey());
    }
    if (model.mobile != null) {
      values.put(DUserModel_Table.mobile.getCursorKey(), model.mobile);
    } else {
      values.putNull(DUserModel_Table.mobile.getCursorKey());
    }
    // mobile2 and mobile3 have their own columns, and getByMobile in DUserModel searches all three
    // mobile columns.
    if (model.mobile2 != null) {
      values.put(DUserModel_Table.mobile2.getCursorKey(), model.mobile2);
    } else {
      values.putNull(DUserModel_Table.mobile2.getCursorKey());
    }
    if (model.mobile3 != null) {
      values.put(DUserModel_Table.mobile3.getCursorKey(), model.mobile3);
    } else {
      values.putNull(DUserModel_Table.mobile3.getCursorKey());
    }
    if (model.telephone != null) {
      values.put(DUserModel_Table.telephone.getCursorKey(), model.telephone);
    } else {
      values.putNull(DUserModel_Table.telephone.getCursorKey());
    }
    if (model.homeTelephone != null) {
      values.put(DUserModel_Table.homeTelephone.getCursorKey(), model.homeTelephone);
    } else {
      values.putNull(DUserModel_Table.homeTelephone.getCursorKey());
    }
    if (model.identityNum != null) {
      values.put(DUserModel_Table.identityNum.getCursorKey(), model.identityNum);
    } else {
      values.putNull(DUserModel_Table.identityNum.getCursorKey());
    }
    if (model.userNum != null) {
      values.put(DUserModel_Table.userNum.getCursorKey(), model.userNum);
    } else {
      values.putNull(DUserModel_Table.userNum.getCursorKey());
    }
    if (model.postDescription != null) {
      values.put(DUserModel_Table.postDescription.getCursorKey(), model.postDescription);
    } else {
      values.putNull(DUserModel_Table.postDescription.getCursorKey());
    }
    if (model.comment != null) {
      values.put(DUserModel_Table.comment.getCursorKey(), model.comment);
    } else {
      values.putNull(DUserModel_Table.comment.getCursorKey());
    }
    if (model.avatar != null) {
      values.put(DUserModel_Table.avatar.getCursorKey(), model.avatar);
    } else {
      values.putNull(DUserModel_Table.avatar.getCursorKey());
    }
    // workStatus is the last of the 24 string columns; the int and boolean columns that follow are
    // never NULL.
    if (model.workStatus != null) {
      values.put(DUserModel_Table.workStatus.getCursorKey(), model.workStatus);
    } else {
      values.putNull(DUserModel_Table.workStatus.getCursorKey());
    }
    // Int fields are primitives and always written, so an unset value is stored as 0.
    values.put(DUserModel_Table.type.getCursorKey(), model.type);
    values.put(DUserModel_Table.secretLevel.getCursorKey(), model.secretLevel);
    values.put(DUserModel_Table.orderNo.getCursorKey(), model.orderNo);
    // Booleans become 1 or 0 because their columns are INTEGER; loadFromCursor reads only 1 back
    // as true.
    values.put(DUserModel_Table.isEnable.getCursorKey(), model.isEnable ? 1 : 0);
    values.put(DUserModel_Table.isFriend.getCursorKey(), model.isFriend ? 1 : 0);
    values.put(DUserModel_Table.isVisible.getCursorKey(), model.isVisible ? 1 : 0);
    values.put(DUserModel_Table.isMarked.getCursorKey(), model.isMarked ? 1 : 0);
    // The JSON converter gives the text to store, or null for a null extraData, which is then
    // stored as NULL.
    String refextraData = global_typeConverterJSONObjectConverter.getDBValue(model.extraData);
    if (refextraData != null) {
      values.put(DUserModel_Table.extraData.getCursorKey(), refextraData);
    } else {
      values.putNull(DUserModel_Table.extraData.getCursorKey());
    }
    // The date converter gives a Long for a date and null for a null one; NULL is stored in the
    // latter case, so the field loads back as null.
    Long reflastUpdatedDate = global_typeConverterDateConverter.getDBValue(model.lastUpdatedDate);
    if (reflastUpdatedDate != null) {
      values.put(DUserModel_Table.lastUpdatedDate.getCursorKey(), reflastUpdatedDate);
    } else {
      values.putNull(DUserModel_Table.lastUpdatedDate.getCursorKey());
    }
    Long reflastUpdatedDateOnServer = global_typeConverterDateConverter.getDBValue(model.lastUpdatedDateOnServer);
    if (reflastUpdatedDateOnServer != null) {
      values.put(DUserModel_Table.lastUpdatedDateOnServer.getCursorKey(), reflastUpdatedDateOnServer);
    } else {
      values.putNull(DUserModel_Table.lastUpdatedDateOnServer.getCursorKey());
    }
  }

  @Override
  public final void bindToContentValues(ContentValues values, DUserModel model) {
    // Updates bind the same 34 columns as inserts, the key userId included.
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, DUserModel model, int start) {
    // Placeholders are start+1..start+34 in the same order as the insert queries.
    if (model.userId != null) {
      // userId goes on placeholder start+1, matching its first place in the insert column lists.
      statement.bindString(start + 1, model.userId);
    } else {
      statement.bindNull(start + 1);
    }
    if (model.loginId != null) {
      statement.bindString(start + 2, model.loginId);
    } else {
      statement.bindNull(start + 2);
    }
    if (model.name != null) {
      statement.bindString(start + 3, model.name);
    } else {
      statement.bindNull(start + 3);
    }
    if (model.namePinYin != null) {
      statement.bindString(start + 4, model.namePinYin);
    } else {
      statement.bindNull(start + 4);
    }
    if (model.keyword != null) {
      statement.bindString(start + 5, model.keyword);
    } else {
      statement.bindNull(start + 5);
    }
    if (model.orgId != null) {
      statement.bindString(start + 6, model.orgId);
    } else {
      statement.bindNull(start + 6);
    }
    if (model.orgName != null) {
      statement.bindString(start + 7, model.orgName);
    } else {
      statement.bindNull(start + 7);
    }
    if (model.organFullName != null) {
      statement.bindString(start + 8, model.organFullName);
    } else {
      statement.bindNull(start + 8);
    }
    // eCode takes placeholder 9, the ninth name in the insert column list.
    if (model.eCode != null) {
      statement.bindString(start + 9, model.eCode);
    } else {
      statement.bindNull(start + 9);
    }
    if (model.eName != null) {
      statement.bindString(start + 10, model.eName);
    } else {
      statement.bindNull(start + 10);
    }
    if (model.eShortName != null) {
      statement.bindString(start + 11, model.eShortName);
    } else {
      statement.bindNull(start + 11);
    }
    if (model.eFullName != null) {
      statement.bindString(start + 12, model.eFullName);
    } else {
      statement.bindNull(start + 12);
    }
    if (model.email != null) {
      statement.bindString(start + 13, model.email);
    } else {
      statement.bindNull(start + 13);
    }
    if (model.mobile != null) {
      statement.bindString(start + 14, model.mobile);
    } else {
      statement.bindNull(start + 14);
    }
    // The mobile columns take placeholders 14, 15 and 16 in turn.
    if (model.mobile2 != null) {
      statement.bindString(start + 15, model.mobile2);
    } else {
      statement.bindNull(start + 15);
    }
    if (model.mobile3 != null) {
      statement.bindString(start + 16, model.mobile3);
    } else {
      statement.bindNull(start + 16);
    }
    if (model.telephone != null) {
      statement.bindString(start + 17, model.telephone);
    } else {
      statement.bindNull(start + 17);
    }
    if (model.homeTelephone != null) {
      statement.bindString(start + 18, model.homeTelephone);
    } else {
      statement.bindNull(start + 18);
    }
    if (model.identityNum != null) {
      statement.bindString(start + 19, model.identityNum);
    } else {
      statement.bindNull(start + 19);
    }
    if (model.userNum != null) {
      statement.bindString(start + 20, model.userNum);
    } else {
      statement.bindNull(start + 20);
    }
    if (model.postDescription != null) {
      statement.bindString(start + 21, model.postDescription);
    } else {
      statement.bindNull(start + 21);
    }
    if (model.comment != null) {
      statement.bindString(start + 22, model.comment);
    } else {
      statement.bindNull(start + 22);
    }
    if (model.avatar != null) {
      statement.bindString(start + 23, model.avatar);
    } else {
      statement.bindNull(start + 23);
    }
    if (model.workStatus != null) {
      statement.bindString(start + 24, model.workStatus);
    } else {
      statement.bindNull(start + 24);
    }
    // Ints are bound as longs with no NULL case, so an unset value is stored as 0.
    statement.bindLong(start + 25, model.type);
    statement.bindLong(start + 26, model.secretLevel);
    statement.bindLong(start + 27, model.orderNo);
    // Booleans bind 1 or 0, the same stored values as bindToInsertValues gives.
    statement.bindLong(start + 28, model.isEnable ? 1 : 0);
    statement.bindLong(start + 29, model.isFriend ? 1 : 0);
    statement.bindLong(start + 30, model.isVisible ? 1 : 0);
    statement.bindLong(start + 31, model.isMarked ? 1 : 0);
    // extraData is bound as text on placeholder 32, or NULL when the converter gives null.
    String refextraData = global_typeConverterJSONObjectConverter.getDBValue(model.extraData);
    if (refextraData != null) {
      statement.bindString(start + 32, refextraData);
    } else {
      statement.bindNull(start + 32);
    }
    // Placeholders 33 and 34 hold the two dates as Longs; with start 0 they are the last two
    // question marks.
    Long reflastUpdatedDate = global_typeConverterDateConverter.getDBValue(model.lastUpdatedDate);
    if (reflastUpdatedDate != null) {
      statement.bindLong(start + 33, reflastUpdatedDate);
    } else {
      statement.bindNull(start + 33);
    }
    Long reflastUpdatedDateOnServer = global_typeConverterDateConverter.getDBValue(model.lastUpdatedDateOnServer);
    if (reflastUpdatedDateOnServer != null) {
      statement.bindLong(start + 34, reflastUpdatedDateOnServer);
    } else {
      statement.bindNull(start + 34);
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, DUserModel model) {
    // Start 0 maps the fields onto placeholders 1 to 34; a change to the column count must update
    // the query strings, these offsets and the Table array together.
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    // Thirty-four columns and thirty-four placeholders, with the column list in bind order.
    return "INSERT INTO `User`(`userId`,`loginId`,`name`,`namePinYin`,`keyword`,`orgId`,`orgName`,`organFullName`,`eCode`,`eName`,`eShortName`,`eFullName`,`email`,`mobile`,`mobile2`,`mobile3`,`telephone`,`homeTelephone`,`identityNum`,`userNum`,`postDescription`,`comment`,`avatar`,`workStatus`,`type`,`secretLevel`,`orderNo`,`isEnable`,`isFriend`,`isVisible`,`isMarked`,`extraData`,`lastUpdatedDate`,`lastUpdatedDateOnServer`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Same text as getInsertStatementQuery, so a compiled statement and a plain insert bind
    // identically.
    return "INSERT INTO `User`(`userId`,`loginId`,`name`,`namePinYin`,`keyword`,`orgId`,`orgName`,`organFullName`,`eCode`,`eName`,`eShortName`,`eFullName`,`email`,`mobile`,`mobile2`,`mobile3`,`telephone`,`homeTelephone`,`identityNum`,`userNum`,`postDescription`,`comment`,`avatar`,`workStatus`,`type`,`secretLevel`,`orderNo`,`isEnable`,`isFriend`,`isVisible`,`isMarked`,`extraData`,`lastUpdatedDate`,`lastUpdatedDateOnServer`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  /**
   * Replaces any existing row with the same userId.
   */
  @Override
  public final String getInsertOrReplaceStatementQuery() {
    // On a userId conflict SQLite deletes the stored row and inserts this one, so every column
    // takes the model's value, nulls included.
    return "INSERT OR REPLACE INTO `User`(`userId`,`loginId`,`name`,`namePinYin`,`keyword`,`orgId`,`orgName`,`organFullName`,`eCode`,`eName`,`eShortName`,`eFullName`,`email`,`mobile`,`mobile2`,`mobile3`,`telephone`,`homeTelephone`,`identityNum`,`userNum`,`postDescription`,`comment`,`avatar`,`workStatus`,`type`,`secretLevel`,`orderNo`,`isEnable`,`isFriend`,`isVisible`,`isMarked`,`extraData`,`lastUpdatedDate`,`lastUpdatedDateOnServer`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // userId is the only key column; the int, boolean and date columns are INTEGER, and extraData
    // is TEXT.
    return "CREATE TABLE IF NOT EXISTS `User`(`userId` TEXT,`loginId` TEXT,`name` TEXT,`namePinYin` TEXT,`keyword` TEXT,`orgId` TEXT,`orgName` TEXT,`organFullName` TEXT,`eCode` TEXT,`eName` TEXT,`eShortName` TEXT,`eFullName` TEXT,`email` TEXT,`mobile` TEXT,`mobile2` TEXT,`mobile3` TEXT,`telephone` TEXT,`homeTelephone` TEXT,`identityNum` TEXT,`userNum` TEXT,`postDescription` TEXT,`comment` TEXT,`avatar` TEXT,`workStatus` TEXT,`type` INTEGER,`secretLevel` INTEGER,`orderNo` INTEGER,`isEnable` INTEGER,`isFriend` INTEGER,`isVisible` INTEGER,`isMarked` INTEGER,`extraData` TEXT,`lastUpdatedDate` INTEGER,`lastUpdatedDateOnServer` INTEGER, PRIMARY KEY(`userId`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, DUserModel model) {
    // Columns are looked up by name, so projection order does not matter. A missing column or SQL
    // NULL gives null, 0 or false.
    int index_userId = cursor.getColumnIndex("userId");
    // Each column is looked up by name; an index of -1 means the projection lacks it, and that
    // case and a NULL value both leave the field null, zero or false.
    if (index_userId != -1 && !cursor.isNull(index_userId)) {
      model.userId = cursor.getString(index_userId);
    } else {
      model.userId = null;
    }
    int index_loginId = cursor.getColumnIndex("loginId");
    if (index_loginId != -1 && !cursor.isNull(index_loginId)) {
      model.loginId = cursor.getString(index_loginId);
    } else {
      model.loginId = null;
    }
    // name is read as text; the search in DUserModel matches it with LIKE.
    int index_name = cursor.getColumnIndex("name");
    if (index_name != -1 && !cursor.isNull(index_name)) {
      model.name = cursor.getString(index_name);
    } else {
      model.name = null;
    }
    int index_namePinYin = cursor.getColumnIndex("namePinYin");
    if (index_namePinYin != -1 && !cursor.isNull(index_namePinYin)) {
      model.namePinYin = cursor.getString(index_namePinYin);
    } else {
      model.namePinYin = null;
    }
    int index_keyword = cursor.getColumnIndex("keyword");
    if (index_keyword != -1 && !cursor.isNull(index_keyword)) {
      model.keyword = cursor.getString(index_keyword);
    } else {
      model.keyword = null;
    }
    int index_orgId = cursor.getColumnIndex("orgId");
    if (index_orgId != -1 && !cursor.isNull(index_orgId)) {
      model.orgId = cursor.getString(index_orgId);
    } else {
      model.orgId = null;
    }
    int index_orgName = cursor.getColumnIndex("orgName");
    if (index_orgName != -1 && !cursor.isNull(index_orgName)) {
      model.orgName = cursor.getString(index_orgName);
    } else {
      model.orgName = null;
    }
    int index_organFullName = cursor.getColumnIndex("organFullName");
    if (index_organFullName != -1 && !cursor.isNull(index_organFullName)) {
      model.organFullName = cursor.getString(index_organFullName);
    } else {
      model.organFullName = null;
    }
    int index_eCode = cursor.getColumnIndex("eCode");
    if (index_eCode != -1 && !cursor.isNull(index_eCode)) {
      model.eCode = cursor.getString(index_eCode);
    } else {
      model.eCode = null;
    }
    int index_eName = cursor.getColumnIndex("eName");
    if (index_eName != -1 && !cursor.isNull(index_eName)) {
      model.eName = cursor.getString(index_eName);
    } else {
      model.eName = null;
    }
    int index_eShortName = cursor.getColumnIndex("eShortName");
    if (index_eShortName != -1 && !cursor.isNull(index_eShortName)) {
      model.eShortName = cursor.getString(index_eShortName);
    } else {
      model.eShortName = null;
    }
    int index_eFullName = cursor.getColumnIndex("eFullName");
    if (index_eFullName != -1 && !cursor.isNull(index_eFullName)) {
      model.eFullName = cursor.getString(index_eFullName);
    } else {
      model.eFullName = null;
    }
    int index_email = cursor.getColumnIndex("email");
    if (index_email != -1 && !cursor.isNull(index_email)) {
      model.email = cursor.getString(index_email);
    } else {
      model.email = null;
    }
    int index_mobile = cursor.getColumnIndex("mobile");
    if (index_mobile != -1 && !cursor.isNull(index_mobile)) {
      model.mobile = cursor.getString(index_mobile);
    } else {
      model.mobile = null;
    }
    int index_mobile2 = cursor.getColumnIndex("mobile2");
    if (index_mobile2 != -1 && !cursor.isNull(index_mobile2)) {
      model.mobile2 = cursor.getString(index_mobile2);
    } else {
      model.mobile2 = null;
    }
    int index_mobile3 = cursor.getColumnIndex("mobile3");
    if (index_mobile3 != -1 && !cursor.isNull(index_mobile3)) {
      model.mobile3 = cursor.getString(index_mobile3);
    } else {
      model.mobile3 = null;
    }
    int index_telephone = cursor.getColumnIndex("telephone");
    if (index_telephone != -1 && !cursor.isNull(index_telephone)) {
      model.telephone = cursor.getString(index_telephone);
    } else {
      model.telephone = null;
    }
    int index_homeTelephone = cursor.getColumnIndex("homeTelephone");
    if (index_homeTelephone != -1 && !cursor.isNull(index_homeTelephone)) {
      model.homeTelephone = cursor.getString(index_homeTelephone);
    } else {
      model.homeTelephone = null;
    }
    int index_identityNum = cursor.getColumnIndex("identityNum");
    if (index_identityNum != -1 && !cursor.isNull(index_identityNum)) {
      model.identityNum = cursor.getString(index_identityNum);
    } else {
      model.identityNum = null;
    }
    int index_userNum = cursor.getColumnIndex("userNum");
    if (index_userNum != -1 && !cursor.isNull(index_userNum)) {
      model.userNum = cursor.getString(index_userNum);
    } else {
      model.userNum = null;
    }
    int index_postDescription = cursor.getColumnIndex("postDescription");
    if (index_postDescription != -1 && !cursor.isNull(index_postDescription)) {
      model.postDescription = cursor.getString(index_postDescription);
    } else {
      model.postDescription = null;
    }
    int index_comment = cursor.getColumnIndex("comment");
    if (index_comment != -1 && !cursor.isNull(index_comment)) {
      model.comment = cursor.getString(index_comment);
    } else {
      model.comment = null;
    }
    int index_avatar = cursor.getColumnIndex("avatar");
    if (index_avatar != -1 && !cursor.isNull(index_avatar)) {
      model.avatar = cursor.getString(index_avatar);
    } else {
      model.avatar = null;
    }
    // workStatus is the last text column read; the reads that follow are ints, booleans, JSON and
    // dates.
    int index_workStatus = cursor.getColumnIndex("workStatus");
    if (index_workStatus != -1 && !cursor.isNull(index_workStatus)) {
      model.workStatus = cursor.getString(index_workStatus);
    } else {
      model.workStatus = null;
    }
    int index_type = cursor.getColumnIndex("type");
    if (index_type != -1 && !cursor.isNull(index_type)) {
      // Ints are read with getInt, and a missing column or NULL gives 0.
      model.type = cursor.getInt(index_type);
    } else {
      model.type = 0;
    }
    int index_secretLevel = cursor.getColumnIndex("secretLevel");
    if (index_secretLevel != -1 && !cursor.isNull(index_secretLevel)) {
      model.secretLevel = cursor.getInt(index_secretLevel);
    } else {
      model.secretLevel = 0;
    }
    // A missing orderNo reads as 0, which places such users first in the ascending enterprise
    // list.
    int index_orderNo = cursor.getColumnIndex("orderNo");
    if (index_orderNo != -1 && !cursor.isNull(index_orderNo)) {
      model.orderNo = cursor.getInt(index_orderNo);
    } else {
      model.orderNo = 0;
    }
    int index_isEnable = cursor.getColumnIndex("isEnable");
    if (index_isEnable != -1 && !cursor.isNull(index_isEnable)) {
      // Only 1 reads as true, so a stored 2 would give false.
      model.isEnable = cursor.getInt(index_isEnable) == 1;
    } else {
      model.isEnable = false;
    }
    int index_isFriend = cursor.getColumnIndex("isFriend");
    if (index_isFriend != -1 && !cursor.isNull(index_isFriend)) {
      model.isFriend = cursor.getInt(index_isFriend) == 1;
    } else {
      model.isFriend = false;
    }
    int index_isVisible = cursor.getColumnIndex("isVisible");
    if (index_isVisible != -1 && !cursor.isNull(index_isVisible)) {
      model.isVisible = cursor.getInt(index_isVisible) == 1;
    } else {
      model.isVisible = false;
    }
    int index_isMarked = cursor.getColumnIndex("isMarked");
    if (index_isMarked != -1 && !cursor.isNull(index_isMarked)) {
      model.isMarked = cursor.getInt(index_isMarked) == 1;
    } else {
      model.isMarked = false;
    }
    int index_extraData = cursor.getColumnIndex("extraData");
    if (index_extraData != -1 && !cursor.isNull(index_extraData)) {
      // The stored text goes back through the JSON converter; a NULL column gives null without
      // calling it.
      model.extraData = global_typeConverterJSONObjectConverter.getModelValue(cursor.getString(index_extraData));
    } else {
      model.extraData = null;
    }
    int index_lastUpdatedDate = cursor.getColumnIndex("lastUpdatedDate");
    if (index_lastUpdatedDate != -1 && !cursor.isNull(index_lastUpdatedDate)) {
      // The stored Long goes back to a Date through the same converter that wrote it.
      model.lastUpdatedDate = global_typeConverterDateConverter.getModelValue(cursor.getLong(index_lastUpdatedDate));
    } else {
      model.lastUpdatedDate = null;
    }
    // The last column read; when it is missing the date stays null.
    int index_lastUpdatedDateOnServer = cursor.getColumnIndex("lastUpdatedDateOnServer");
    if (index_lastUpdatedDateOnServer != -1 && !cursor.isNull(index_lastUpdatedDateOnServer)) {
      model.lastUpdatedDateOnServer = global_typeConverterDateConverter.getModelValue(cursor.getLong(index_lastUpdatedDateOnServer));
    } else {
      model.lastUpdatedDateOnServer = null;
    }
  }

  @Override
  public final boolean exists(DUserModel model, DatabaseWrapper wrapper) {
    // Counts rows with the model's userId; any count above zero means the user is stored.
    return new Select(Method.count()).from(DUserModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(DUserModel model) {
    ConditionGroup clause = ConditionGroup.clause();
    // Only userId identifies the row, so two objects with the same id match the same row whatever
    // their other fields.
    clause.and(DUserModel_Table.userId.eq(model.userId));
    return clause;
  }

  @Override
  public final DUserModel newInstance() {
    // A blank user, which loadFromCursor then fills.
    return new DUserModel();
  }

  @Override
  public final BaseProperty getProperty(String name) {
    // Delegates to the Table class, which resolves quoted or unquoted names and throws
    // IllegalArgumentException for any other name.
    return DUserModel_Table.getProperty(name);
  }
}
