/*
 * Maps DChatConversationModel objects to and from rows of the ChatConversation SQLite table for
 * DBFlow. Writes go through bindToInsertValues or bindToInsertStatement, which emit sixteen
 * columns in one fixed order; that order must match the column lists in the insert queries and the
 * creation query. Reads go through loadFromCursor, which finds each column by name instead of by
 * position. All four Date fields pass through a single DateConverter taken from the database
 * holder at construction and are stored as INTEGER. Booleans are stored as 1 or 0, and a row is
 * identified by talkWithId alone.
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
 * This is generated code. Please do not modify
 */
public final class DChatConversationModel_Adapter extends ModelAdapter<DChatConversationModel> {
  /**
   * Shared by topTime, draftTime, lastReadTime and msgClearTime in both directions: getDBValue
   * turns a Date into a Long on write, and getModelValue turns a Long back into a Date on read.
   */
  private final DateConverter global_Typeconverter;

  public DChatConversationModel_Adapter(DatabaseHolder holder) {
    // The cast requires the holder to have registered a DateConverter for Date; if it returns a
    // converter of another class, construction fails with a ClassCastException.
    global_Typeconverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final Class<DChatConversationModel> getModelClass() {
    return DChatConversationModel.class;
  }

  @Override
  public final String getTableName() {
    // The backticks quote the table name the same way the hand-built SQL strings below do, so the
    // name matches in every query.
    return "`ChatConversation`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    // Delegates to the table class, whose array lists the columns in the same order this adapter
    // binds them.
    return DChatConversationModel_Table.getAllColumnProperties();
  }

  /**
   * Fills ContentValues keyed by each property's cursor key. Every nullable field is written as an
   * explicit NULL rather than left out, so an update built from these values also clears columns
   * whose model field is null.
   */
  @Override
  public final void bindToInsertValues(ContentValues values, DChatConversationModel model) {
    if (model.getTalkWithId() != null) {
      values.put(DChatConversationModel_Table.talkWithId.getCursorKey(), model.getTalkWithId());
    } else {
      values.putNull( DChatConversationModel_Table.talkWithId.getCursorKey());
    }

    // The Date is converted only when present. The Long is then null-checked again, so a null
    // result from the converter is also stored as NULL.
    Long reftopTime = null;
    Date refTopTime = model.getTopTime();
    if (refTopTime != null) {
      reftopTime = global_Typeconverter.getDBValue(model.getTopTime());
    }
    if (reftopTime != null) {
      values.put(DChatConversationModel_Table.topTime.getCursorKey(), reftopTime);
    } else {
      values.putNull( DChatConversationModel_Table.topTime.getCursorKey());
    }

    // Booleans are stored as 1 or 0; loadFromCursor treats only an exact 1 as true.
    values.put(DChatConversationModel_Table.isNoNotify.getCursorKey(), model.isNoNotify() ? 1 : 0);
    if (model.getDraft() != null) {
      values.put(DChatConversationModel_Table.draft.getCursorKey(), model.getDraft());
    } else {
      values.putNull( DChatConversationModel_Table.draft.getCursorKey());
    }

    Long refdraftTime = null;
    Date refDraftTime = model.getDraftTime();
    if (refDraftTime != null) {
      refdraftTime = global_Typeconverter.getDBValue(model.getDraftTime());
    }
    if (refdraftTime != null) {
      values.put(DChatConversationModel_Table.draftTime.getCursorKey(), refdraftTime);
    } else {
      values.putNull( DChatConversationModel_Table.draftTime.getCursorKey());
    }

    // unreadCount is written directly and is never NULL, unlike the object-typed fields around it.
    values.put(DChatConversationModel_Table.unreadCount.getCursorKey(), model.getUnreadCount());
    if (model.getMsgId() != null) {
      values.put(DChatConversationModel_Table.msgId.getCursorKey(), model.getMsgId());
    } else {
      values.putNull( DChatConversationModel_Table.msgId.getCursorKey());
    }

    if (model.getTag() != null) {
      values.put(DChatConversationModel_Table.tag.getCursorKey(), model.getTag());
    } else {
      values.putNull( DChatConversationModel_Table.tag.getCursorKey());
    }

    Long reflastReadTime = null;
    Date refLastReadTime = model.getLastReadTime();
    if (refLastReadTime != null) {
      reflastReadTime = global_Typeconverter.getDBValue(model.getLastReadTime());
    }
    if (reflastReadTime != null) {
      values.put(DChatConversationModel_Table.lastReadTime.getCursorKey(), reflastReadTime);
    } else {
      values.putNull( DChatConversationModel_Table.lastReadTime.getCursorKey());
    }

    if (model.getCategoryId() != null) {
      values.put(DChatConversationModel_Table.categoryId.getCursorKey(), model.getCategoryId());
    } else {
      values.putNull( DChatConversationModel_Table.categoryId.getCursorKey());
    }

    values.put(DChatConversationModel_Table.isForcedTop.getCursorKey(), model.isForcedTop() ? 1 : 0);
    values.put(DChatConversationModel_Table.isDelete.getCursorKey(), model.isDelete() ? 1 : 0);
    if (model.getTalkWithType() != null) {
      values.put(DChatConversationModel_Table.talkWithType.getCursorKey(), model.getTalkWithType());
    } else {
      values.putNull( DChatConversationModel_Table.talkWithType.getCursorKey());
    }

    if (model.getTalkWithName() != null) {
      values.put(DChatConversationModel_Table.talkWithName.getCursorKey(), model.getTalkWithName());
    } else {
      values.putNull( DChatConversationModel_Table.talkWithName.getCursorKey());
    }

    if (model.getTalkWithCompany() != null) {
      values.put(DChatConversationModel_Table.talkWithCompany.getCursorKey(), model.getTalkWithCompany());
    } else {
      values.putNull( DChatConversationModel_Table.talkWithCompany.getCursorKey());
    }

    Long refmsgClearTime = null;
    Date refMsgClearTime = model.getMsgClearTime();
    if (refMsgClearTime != null) {
      refmsgClearTime = global_Typeconverter.getDBValue(model.getMsgClearTime());
    }
    if (refmsgClearTime != null) {
      values.put(DChatConversationModel_Table.msgClearTime.getCursorKey(), refmsgClearTime);
    } else {
      values.putNull( DChatConversationModel_Table.msgClearTime.getCursorKey());
    }

  }

  /**
   * Updates through ContentValues use exactly the insert column set, including the key talkWithId.
   */
  @Override
  public final void bindToContentValues(ContentValues values, DChatConversationModel model) {
    bindToInsertValues(values, model);
  }

  /**
   * Binds the sixteen values at the 1-based positions start+1 through start+16. These positions
   * must follow the column order of the three INSERT strings; for example, with start 0,
   * talkWithId goes to placeholder 1 and msgClearTime to placeholder 16. Reordering a column here
   * without changing the query would write values into the wrong columns.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, DChatConversationModel model, int start) {
    if (model.getTalkWithId() != null) {
      statement.bindString( start + 1, model.getTalkWithId());
    } else {
      statement.bindNull( start + 1);
    }
    Long reftopTime = null;
    Date refTopTime = model.getTopTime();
    if (refTopTime != null) {
      reftopTime = global_Typeconverter.getDBValue(model.getTopTime());
    }
    if (reftopTime != null) {
      statement.bindLong(start + 2, reftopTime);
    } else {
      statement.bindNull( start + 2);
    }

    statement.bindLong(start + 3, model.isNoNotify() ? 1 : 0);
    if (model.getDraft() != null) {
      statement.bindString( start + 4, model.getDraft());
    } else {
      statement.bindNull( start + 4);
    }
    Long refdraftTime = null;
    Date refDraftTime = model.getDraftTime();
    if (refDraftTime != null) {
      refdraftTime = global_Typeconverter.getDBValue(model.getDraftTime());
    }
    if (refdraftTime != null) {
      statement.bindLong(start + 5, refdraftTime);
    } else {
      statement.bindNull( start + 5);
    }

    // The int count is widened to long for bindLong.
    statement.bindLong(start + 6, model.getUnreadCount());
    if (model.getMsgId() != null) {
      statement.bindString( start + 7, model.getMsgId());
    } else {
      statement.bindNull( start + 7);
    }

    if (model.getTag() != null) {
      statement.bindString( start + 8, model.getTag());
    } else {
      statement.bindNull( start + 8);
    }
    Long reflastReadTime = null;
    Date refLastReadTime = model.getLastReadTime();
    if (refLastReadTime != null) {
      reflastReadTime = global_Typeconverter.getDBValue(model.getLastReadTime());
    }
    if (reflastReadTime != null) {
      statement.bindLong(start + 9, reflastReadTime);
    } else {
      statement.bindNull( start + 9);
    }

    if (model.getCategoryId() != null) {
      statement.bindString( start + 10, model.getCategoryId());
    } else {
      statement.bindNull( start + 10);
    }
    statement.bindLong(start + 11, model.isForcedTop() ? 1 : 0);
    statement.bindLong(start + 12, model.isDelete() ? 1 : 0);
    // talkWithType is an Integer that gets unboxed for bindLong. The null check both stores NULL
    // and avoids a NullPointerException during unboxing.
    if (model.getTalkWithType() != null) {
      statement.bindLong(start + 13, model.getTalkWithType());
    } else {
      statement.bindNull( start + 13);
    }

    if (model.getTalkWithName() != null) {
      statement.bindString( start + 14, model.getTalkWithName());
    } else {
      statement.bindNull( start + 14);
    }

    if (model.getTalkWithCompany() != null) {
      statement.bindString( start + 15, model.getTalkWithCompany());
    } else {
      statement.bindNull( start + 15);
    }

    Long refmsgClearTime = null;
    Date refMsgClearTime = model.getMsgClearTime();
    if (refMsgClearTime != null) {
      refmsgClearTime = global_Typeconverter.getDBValue(model.getMsgClearTime());
    }
    if (refmsgClearTime != null) {
      statement.bindLong(start + 16, refmsgClearTime);
    } else {
      statement.bindNull( start + 16);
    }

  }

  /**
   * Passing start 0 lines positions 1 to 16 up directly with the sixteen placeholders of the
   * compiled query.
   */
  @Override
  public final void bindToStatement(DatabaseStatement statement, DChatConversationModel model) {
    bindToInsertStatement(statement, model, 0);
  }

  /**
   * The sixteen placeholders, in this column order, are the positions filled by
   * bindToInsertStatement.
   */
  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `ChatConversation`(`talkWithId`,`topTime`,`isNoNotify`,`draft`,`draftTime`,`unreadCount`,`msgId`,`tag`,`lastReadTime`,`categoryId`,`isForcedTop`,`isDelete`,`talkWithType`,`talkWithName`,`talkWithCompany`,`msgClearTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  /**
   * This is identical to the insert query, so one bind routine serves both statements.
   */
  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `ChatConversation`(`talkWithId`,`topTime`,`isNoNotify`,`draft`,`draftTime`,`unreadCount`,`msgId`,`tag`,`lastReadTime`,`categoryId`,`isForcedTop`,`isDelete`,`talkWithType`,`talkWithName`,`talkWithCompany`,`msgClearTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  /**
   * Because talkWithId is the primary key, this replaces any existing row with the same talkWithId
   * instead of failing on the conflict.
   */
  @Override
  public final String getInsertOrReplaceStatementQuery() {
    return "INSERT OR REPLACE INTO `ChatConversation`(`talkWithId`,`topTime`,`isNoNotify`,`draft`,`draftTime`,`unreadCount`,`msgId`,`tag`,`lastReadTime`,`categoryId`,`isForcedTop`,`isDelete`,`talkWithType`,`talkWithName`,`talkWithCompany`,`msgClearTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // The Date columns are INTEGER so they can hold the converter's Long, and the booleans are
    // INTEGER so they can hold 1 or 0. talkWithId is the only key, and no column is declared NOT
    // NULL.
    return "CREATE TABLE IF NOT EXISTS `ChatConversation`(`talkWithId` TEXT,`topTime` INTEGER,`isNoNotify` INTEGER,`draft` TEXT,`draftTime` INTEGER,`unreadCount` INTEGER,`msgId` TEXT,`tag` TEXT,`lastReadTime` INTEGER,`categoryId` TEXT,`isForcedTop` INTEGER,`isDelete` INTEGER,`talkWithType` INTEGER,`talkWithName` TEXT,`talkWithCompany` TEXT,`msgClearTime` INTEGER, PRIMARY KEY(`talkWithId`));";
  }

  /**
   * Each column is found by name, so the cursor may list the columns in any order or leave some
   * out. A missing column (index -1) or a NULL value sets the field to null, false or 0, which
   * also means a reused model keeps no values from an earlier row.
   */
  @Override
  public final void loadFromCursor(Cursor cursor, DChatConversationModel model) {
    int indextalkWithId = cursor.getColumnIndex("talkWithId");
    if (indextalkWithId != -1 && !cursor.isNull(indextalkWithId)) {
      model.setTalkWithId(cursor.getString(indextalkWithId));
    } else {
      model.setTalkWithId(null);
    }
    int indextopTime = cursor.getColumnIndex("topTime");
    if (indextopTime != -1 && !cursor.isNull(indextopTime)) {
      model.setTopTime(global_Typeconverter.getModelValue(cursor.getLong(indextopTime)));
    } else {
      model.setTopTime(null);
    }
    int indexisNoNotify = cursor.getColumnIndex("isNoNotify");
    if (indexisNoNotify != -1 && !cursor.isNull(indexisNoNotify)) {
      // Only a stored value of exactly 1 reads back as true; any other number, such as 2, reads as
      // false.
      model.setNoNotify(cursor.getInt(indexisNoNotify) == 1);
    } else {
      model.setNoNotify(false);
    }
    int indexdraft = cursor.getColumnIndex("draft");
    if (indexdraft != -1 && !cursor.isNull(indexdraft)) {
      model.setDraft(cursor.getString(indexdraft));
    } else {
      model.setDraft(null);
    }
    int indexdraftTime = cursor.getColumnIndex("draftTime");
    if (indexdraftTime != -1 && !cursor.isNull(indexdraftTime)) {
      model.setDraftTime(global_Typeconverter.getModelValue(cursor.getLong(indexdraftTime)));
    } else {
      model.setDraftTime(null);
    }
    int indexunreadCount = cursor.getColumnIndex("unreadCount");
    if (indexunreadCount != -1 && !cursor.isNull(indexunreadCount)) {
      // The primitive count falls back to 0, not null, when the column is missing or NULL.
      model.setUnreadCount(cursor.getInt(indexunreadCount));
    } else {
      model.setUnreadCount(0);
    }
    int indexmsgId = cursor.getColumnIndex("msgId");
    if (indexmsgId != -1 && !cursor.isNull(indexmsgId)) {
      model.setMsgId(cursor.getString(indexmsgId));
    } else {
      model.setMsgId(null);
    }
    int indextag = cursor.getColumnIndex("tag");
    if (indextag != -1 && !cursor.isNull(indextag)) {
      model.setTag(cursor.getString(indextag));
    } else {
      model.setTag(null);
    }
    int indexlastReadTime = cursor.getColumnIndex("lastReadTime");
    if (indexlastReadTime != -1 && !cursor.isNull(indexlastReadTime)) {
      model.setLastReadTime(global_Typeconverter.getModelValue(cursor.getLong(indexlastReadTime)));
    } else {
      model.setLastReadTime(null);
    }
    int indexcategoryId = cursor.getColumnIndex("categoryId");
    if (indexcategoryId != -1 && !cursor.isNull(indexcategoryId)) {
      model.setCategoryId(cursor.getString(indexcategoryId));
    } else {
      model.setCategoryId(null);
    }
    int indexisForcedTop = cursor.getColumnIndex("isForcedTop");
    if (indexisForcedTop != -1 && !cursor.isNull(indexisForcedTop)) {
      model.setForcedTop(cursor.getInt(indexisForcedTop) == 1);
    } else {
      model.setForcedTop(false);
    }
    int indexisDelete = cursor.getColumnIndex("isDelete");
    if (indexisDelete != -1 && !cursor.isNull(indexisDelete)) {
      model.setDelete(cursor.getInt(indexisDelete) == 1);
    } else {
      model.setDelete(false);
    }
    int indextalkWithType = cursor.getColumnIndex("talkWithType");
    if (indextalkWithType != -1 && !cursor.isNull(indextalkWithType)) {
      // talkWithType is an Integer, so a missing or NULL column leaves it null rather than 0.
      model.setTalkWithType(cursor.getInt(indextalkWithType));
    } else {
      model.setTalkWithType(null);
    }
    int indextalkWithName = cursor.getColumnIndex("talkWithName");
    if (indextalkWithName != -1 && !cursor.isNull(indextalkWithName)) {
      model.setTalkWithName(cursor.getString(indextalkWithName));
    } else {
      model.setTalkWithName(null);
    }
    int indextalkWithCompany = cursor.getColumnIndex("talkWithCompany");
    if (indextalkWithCompany != -1 && !cursor.isNull(indextalkWithCompany)) {
      model.setTalkWithCompany(cursor.getString(indextalkWithCompany));
    } else {
      model.setTalkWithCompany(null);
    }
    int indexmsgClearTime = cursor.getColumnIndex("msgClearTime");
    if (indexmsgClearTime != -1 && !cursor.isNull(indexmsgClearTime)) {
      model.setMsgClearTime(global_Typeconverter.getModelValue(cursor.getLong(indexmsgClearTime)));
    } else {
      model.setMsgClearTime(null);
    }
  }

  /**
   * Runs SELECT COUNT against the primary-key clause and reports true when at least one row has
   * this model's talkWithId.
   */
  @Override
  public final boolean exists(DChatConversationModel model, DatabaseWrapper wrapper) {
    return new Select(Method.count())
            .from(DChatConversationModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(DChatConversationModel model) {
    ConditionGroup clause = ConditionGroup.clause();
    // The clause holds one equality on talkWithId, the only PRIMARY KEY column in the creation
    // query.
    clause.and(DChatConversationModel_Table.talkWithId.eq(model.getTalkWithId()));
    return clause;
  }

  @Override
  public final DChatConversationModel newInstance() {
    // Gives loadFromCursor an empty model to fill; it needs the no-argument constructor.
    return new DChatConversationModel();
  }

  @Override
  public final BaseProperty getProperty(String columnName) {
    // Unknown column names throw IllegalArgumentException from the table lookup.
    return DChatConversationModel_Table.getProperty(columnName);
  }
}
