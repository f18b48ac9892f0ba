/*
 * Converts DMessageModel objects to and from rows of the `new_message` table for DBFlow. Writes
 * take one of two paths: bindToInsertValues fills ContentValues by column name, and
 * bindToInsertStatement fills the numbered placeholders of the SQL strings further down. Both
 * paths must stay in step with the column list of getCreationQuery. Reads go through
 * loadFromCursor, which finds each column by name. Two type converters, fetched once in the
 * constructor, serve both directions: sendTime becomes a long of milliseconds and localExtraInfo
 * becomes text. A row is identified by msg_id alone, through getPrimaryConditionClause.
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
 * Maps DMessageModel to the `new_message` table. Columns are bound and read in the fixed order
 * msg_id, from_id, from_name, from_type, to_id, to_name, to_type, msg_type, send_time, content,
 * created_time, talk_with_company, talk_with_id, talk_with_name, talk_with_type, is_read,
 * send_status, is_received, keyword, file_path, thumbnail_path, is_voice_played, receipt_status,
 * from_company, to_company, is_visible, is_count_unread, is_need_read_receipt,
 * is_delete_after_read, at_user_ids, to_device_types, is_readed_on_screen, reply_msg_id,
 * is_hint_4_old_client, local_extra_info, encrypted_content, is_readonly, is_need_retry,
 * protocol_version_since, content_for_send.
 */
public final class DMessageModel_Adapter extends ModelAdapter<DMessageModel> {
  /**
   * Turns sendTime into the Long stored in send_time and back again; it is the only Date field
   * mapped here.
   */
  private final DateConverter global_typeConverterDateConverter;
  /**
   * Turns localExtraInfo into the text of local_extra_info and back again; no other column uses
   * it.
   */
  private final JSONObjectConverter global_typeConverterJSONObjectConverter;

  /**
   * Requires a holder with converters registered for Date and JSONObject. If another converter
   * type is registered for either class, the cast throws ClassCastException. If one is missing,
   * the field stays null, and the first bind or load of send_time or local_extra_info then throws
   * NullPointerException.
   */
  public DMessageModel_Adapter(DatabaseHolder holder) {
    global_typeConverterDateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
    global_typeConverterJSONObjectConverter = (JSONObjectConverter) holder.getTypeConverterForClass(JSONObject.class);
  }

  @Override
  public final Class<DMessageModel> getModelClass() {
    return DMessageModel.class;
  }

  @Override
  public final String getTableName() {
    // The backticks are part of the returned name, so it can be placed straight into SQL text; the
    // same quoted name appears in every statement string below.
    return "`new_message`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    // Delegates to DMessageModel_Table, whose column properties DMessageModel builds its queries
    // from (eq, like, orderBy, groupBy).
    return DMessageModel_Table.getAllColumnProperties();
  }

  /**
   * Fills the ContentValues under each property's cursor key for all 40 columns, msg_id included,
   * so every write through it sets the whole row. A null reference field is written with putNull
   * rather than left out, so it clears the column instead of keeping the stored value.
   */
  @Override
  public final void bindToInsertValues(ContentValues values, DMessageModel model) {
    if (model.msgId != null) {
      values.put(DMessageModel_Table.msg_id.getCursorKey(), model.msgId);
    } else {
      values.putNull(DMessageModel_Table.msg_id.getCursorKey());
    }
    if (model.fromId != null) {
      values.put(DMessageModel_Table.from_id.getCursorKey(), model.fromId);
    } else {
      values.putNull(DMessageModel_Table.from_id.getCursorKey());
    }
    if (model.fromName != null) {
      values.put(DMessageModel_Table.from_name.getCursorKey(), model.fromName);
    } else {
      values.putNull(DMessageModel_Table.from_name.getCursorKey());
    }
    // Primitive int fields have no null case: a field never set is written as 0, which is also
    // what loadFromCursor gives for SQL NULL, so both read back the same.
    values.put(DMessageModel_Table.from_type.getCursorKey(), model.fromType);
    if (model.toId != null) {
      values.put(DMessageModel_Table.to_id.getCursorKey(), model.toId);
    } else {
      values.putNull(DMessageModel_Table.to_id.getCursorKey());
    }
    if (model.toName != null) {
      values.put(DMessageModel_Table.to_name.getCursorKey(), model.toName);
    } else {
      values.putNull(DMessageModel_Table.to_name.getCursorKey());
    }
    values.put(DMessageModel_Table.to_type.getCursorKey(), model.toType);
    values.put(DMessageModel_Table.msg_type.getCursorKey(), model.msgType);
    // The converter decides the null case: a null sendTime yields null and the column becomes SQL
    // NULL. SQL NULL sorts before every stored time in an ascending orderBy such as
    // getNeedRetryMessages, matching compareTo, which treats a null sendTime as 0.
    Long refsendTime = global_typeConverterDateConverter.getDBValue(model.sendTime);
    if (refsendTime != null) {
      values.put(DMessageModel_Table.send_time.getCursorKey(), refsendTime);
    } else {
      values.putNull(DMessageModel_Table.send_time.getCursorKey());
    }
    if (model.content != null) {
      values.put(DMessageModel_Table.content.getCursorKey(), model.content);
    } else {
      values.putNull(DMessageModel_Table.content.getCursorKey());
    }
    // createdTime is stored as the raw long with no converter, unlike sendTime, so queries on
    // created_time compare plain numbers.
    values.put(DMessageModel_Table.created_time.getCursorKey(), model.createdTime);
    if (model.talkWithCompany != null) {
      values.put(DMessageModel_Table.talk_with_company.getCursorKey(), model.talkWithCompany);
    } else {
      values.putNull(DMessageModel_Table.talk_with_company.getCursorKey());
    }
    // The conversation queries and delete(talkWithId) in DMessageModel match on this column; a
    // null talkWithId stores SQL NULL, which an equality test against a string never matches, so
    // such a row falls outside every conversation.
    if (model.talkWithId != null) {
      values.put(DMessageModel_Table.talk_with_id.getCursorKey(), model.talkWithId);
    } else {
      values.putNull(DMessageModel_Table.talk_with_id.getCursorKey());
    }
    if (model.talkWithName != null) {
      values.put(DMessageModel_Table.talk_with_name.getCursorKey(), model.talkWithName);
    } else {
      values.putNull(DMessageModel_Table.talk_with_name.getCursorKey());
    }
    values.put(DMessageModel_Table.talk_with_type.getCursorKey(), model.talkWithType);
    // Booleans are stored as 1 or 0, and loadFromCursor reads only 1 as true, so the pair
    // round-trips; the same holds for every boolean column in both bind methods.
    values.put(DMessageModel_Table.is_read.getCursorKey(), model.isRead ? 1 : 0);
    values.put(DMessageModel_Table.send_status.getCursorKey(), model.sendStatus);
    values.put(DMessageModel_Table.is_received.getCursorKey(), model.isReceived ? 1 : 0);
    // A null keyword stores SQL NULL while an empty one stores ""; getSearchQuery with
    // onlyKeywordMsg excludes both cases, so either works for a message with nothing to search.
    if (model.keyword != null) {
      values.put(DMessageModel_Table.keyword.getCursorKey(), model.keyword);
    } else {
      values.putNull(DMessageModel_Table.keyword.getCursorKey());
    }
    if (model.filePath != null) {
      values.put(DMessageModel_Table.file_path.getCursorKey(), model.filePath);
    } else {
      values.putNull(DMessageModel_Table.file_path.getCursorKey());
    }
    if (model.thumbnailPath != null) {
      values.put(DMessageModel_Table.thumbnail_path.getCursorKey(), model.thumbnailPath);
    } else {
      values.putNull(DMessageModel_Table.thumbnail_path.getCursorKey());
    }
    // The field isPlayed maps to the column is_voice_played; the same pairing appears in
    // bindToInsertStatement and loadFromCursor, and all three places must change together.
    values.put(DMessageModel_Table.is_voice_played.getCursorKey(), model.isPlayed ? 1 : 0);
    values.put(DMessageModel_Table.receipt_status.getCursorKey(), model.receiptStatus);
    if (model.fromCompany != null) {
      values.put(DMessageModel_Table.from_company.getCursorKey(), model.fromCompany);
    } else {
      values.putNull(DMessageModel_Table.from_company.getCursorKey());
    }
    if (model.toCompany != null) {
      values.put(DMessageModel_Table.to_company.getCursorKey(), model.toCompany);
    } else {
      values.putNull(DMessageModel_Table.to_company.getCursorKey());
    }
    // The visible-message queries in DMessageModel filter is_visible.eq(true), which matches the 1
    // written here; a message saved with isVisible false drops out of every list and search built
    // on them.
    values.put(DMessageModel_Table.is_visible.getCursorKey(), model.isVisible ? 1 : 0);
    values.put(DMessageModel_Table.is_count_unread.getCursorKey(), model.isCountUnread ? 1 : 0);
    values.put(DMessageModel_Table.is_need_read_receipt.getCursorKey(), model.isNeedReadReceipt ? 1 : 0);
    values.put(DMessageModel_Table.is_delete_after_read.getCursorKey(), model.isDeleteAfterRead ? 1 : 0);
    if (model.atUserIds != null) {
      values.put(DMessageModel_Table.at_user_ids.getCursorKey(), model.atUserIds);
    } else {
      values.putNull(DMessageModel_Table.at_user_ids.getCursorKey());
    }
    if (model.toDeviceTypes != null) {
      values.put(DMessageModel_Table.to_device_types.getCursorKey(), model.toDeviceTypes);
    } else {
      values.putNull(DMessageModel_Table.to_device_types.getCursorKey());
    }
    // Stored as the int itself; DMessageModel.changeToReadOnScreen writes READ_ON_SCREEN (1) to
    // this column with its own Update rather than through this method.
    values.put(DMessageModel_Table.is_readed_on_screen.getCursorKey(), model.isReadOnScreen);
    if (model.replyMsgId != null) {
      values.put(DMessageModel_Table.reply_msg_id.getCursorKey(), model.replyMsgId);
    } else {
      values.putNull(DMessageModel_Table.reply_msg_id.getCursorKey());
    }
    values.put(DMessageModel_Table.is_hint_4_old_client.getCursorKey(), model.isHint4OldClient ? 1 : 0);
    // A null result, whether from a null localExtraInfo or from the converter, stores SQL NULL;
    // DMessageModel.getLocalExtraInfoSafe creates an empty JSONObject when the loaded value is
    // null.
    String reflocalExtraInfo = global_typeConverterJSONObjectConverter.getDBValue(model.localExtraInfo);
    if (reflocalExtraInfo != null) {
      values.put(DMessageModel_Table.local_extra_info.getCursorKey(), reflocalExtraInfo);
    } else {
      values.putNull(DMessageModel_Table.local_extra_info.getCursorKey());
    }
    if (model.encryptedContent != null) {
      values.put(DMessageModel_Table.encrypted_content.getCursorKey(), model.encryptedContent);
    } else {
      values.putNull(DMessageModel_Table.encrypted_content.getCursorKey());
    }
    values.put(DMessageModel_Table.is_readonly.getCursorKey(), model.isReadOnly ? 1 : 0);
    // getNeedRetryMessages selects is_need_retry.eq(true), matching the 1 written here, so
    // clearing isNeedRetry and saving takes the message out of the retry list.
    values.put(DMessageModel_Table.is_need_retry.getCursorKey(), model.isNeedRetry ? 1 : 0);
    if (model.protocolVersionSince != null) {
      values.put(DMessageModel_Table.protocol_version_since.getCursorKey(), model.protocolVersionSince);
    } else {
      values.putNull(DMessageModel_Table.protocol_version_since.getCursorKey());
    }
    if (model.contentForSend != null) {
      values.put(DMessageModel_Table.content_for_send.getCursorKey(), model.contentForSend);
    } else {
      values.putNull(DMessageModel_Table.content_for_send.getCursorKey());
    }
  }

  @Override
  public final void bindToContentValues(ContentValues values, DMessageModel model) {
    // Inserts and updates share one binding, so an update through ContentValues rewrites msg_id
    // and every other column from the model.
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, DMessageModel model, int start) {
    // Placeholders are start+1..start+40 in the same order as the insert queries.
    if (model.msgId != null) {
      // Each reference field binds either its value or bindNull, so every one of the 40
      // placeholders is given a value on every call.
      statement.bindString(start + 1, model.msgId);
    } else {
      statement.bindNull(start + 1);
    }
    if (model.fromId != null) {
      statement.bindString(start + 2, model.fromId);
    } else {
      statement.bindNull(start + 2);
    }
    if (model.fromName != null) {
      statement.bindString(start + 3, model.fromName);
    } else {
      statement.bindNull(start + 3);
    }
    // The int fields are widened to long for bindLong, and the creation query declares their
    // columns INTEGER.
    statement.bindLong(start + 4, model.fromType);
    if (model.toId != null) {
      statement.bindString(start + 5, model.toId);
    } else {
      statement.bindNull(start + 5);
    }
    if (model.toName != null) {
      statement.bindString(start + 6, model.toName);
    } else {
      statement.bindNull(start + 6);
    }
    statement.bindLong(start + 7, model.toType);
    statement.bindLong(start + 8, model.msgType);
    // Uses the same conversion as the ContentValues path: a Date 1500 ms past the epoch binds 1500
    // to placeholder start+9.
    Long refsendTime = global_typeConverterDateConverter.getDBValue(model.sendTime);
    if (refsendTime != null) {
      statement.bindLong(start + 9, refsendTime);
    } else {
      statement.bindNull(start + 9);
    }
    if (model.content != null) {
      statement.bindString(start + 10, model.content);
    } else {
      statement.bindNull(start + 10);
    }
    statement.bindLong(start + 11, model.createdTime);
    if (model.talkWithCompany != null) {
      statement.bindString(start + 12, model.talkWithCompany);
    } else {
      statement.bindNull(start + 12);
    }
    if (model.talkWithId != null) {
      statement.bindString(start + 13, model.talkWithId);
    } else {
      statement.bindNull(start + 13);
    }
    if (model.talkWithName != null) {
      statement.bindString(start + 14, model.talkWithName);
    } else {
      statement.bindNull(start + 14);
    }
    statement.bindLong(start + 15, model.talkWithType);
    // Placeholder 16 is is_read in all three INSERT strings; the boolean binds 1 or 0 exactly as
    // in bindToInsertValues.
    statement.bindLong(start + 16, model.isRead ? 1 : 0);
    statement.bindLong(start + 17, model.sendStatus);
    statement.bindLong(start + 18, model.isReceived ? 1 : 0);
    if (model.keyword != null) {
      statement.bindString(start + 19, model.keyword);
    } else {
      statement.bindNull(start + 19);
    }
    if (model.filePath != null) {
      statement.bindString(start + 20, model.filePath);
    } else {
      statement.bindNull(start + 20);
    }
    if (model.thumbnailPath != null) {
      statement.bindString(start + 21, model.thumbnailPath);
    } else {
      statement.bindNull(start + 21);
    }
    statement.bindLong(start + 22, model.isPlayed ? 1 : 0);
    statement.bindLong(start + 23, model.receiptStatus);
    if (model.fromCompany != null) {
      statement.bindString(start + 24, model.fromCompany);
    } else {
      statement.bindNull(start + 24);
    }
    if (model.toCompany != null) {
      statement.bindString(start + 25, model.toCompany);
    } else {
      statement.bindNull(start + 25);
    }
    statement.bindLong(start + 26, model.isVisible ? 1 : 0);
    statement.bindLong(start + 27, model.isCountUnread ? 1 : 0);
    statement.bindLong(start + 28, model.isNeedReadReceipt ? 1 : 0);
    statement.bindLong(start + 29, model.isDeleteAfterRead ? 1 : 0);
    if (model.atUserIds != null) {
      statement.bindString(start + 30, model.atUserIds);
    } else {
      statement.bindNull(start + 30);
    }
    if (model.toDeviceTypes != null) {
      statement.bindString(start + 31, model.toDeviceTypes);
    } else {
      statement.bindNull(start + 31);
    }
    statement.bindLong(start + 32, model.isReadOnScreen);
    if (model.replyMsgId != null) {
      statement.bindString(start + 33, model.replyMsgId);
    } else {
      statement.bindNull(start + 33);
    }
    statement.bindLong(start + 34, model.isHint4OldClient ? 1 : 0);
    // The converted text goes to placeholder start+35, so this step must stay at
    // local_extra_info's position in the column list of the INSERT strings.
    String reflocalExtraInfo = global_typeConverterJSONObjectConverter.getDBValue(model.localExtraInfo);
    if (reflocalExtraInfo != null) {
      statement.bindString(start + 35, reflocalExtraInfo);
    } else {
      statement.bindNull(start + 35);
    }
    if (model.encryptedContent != null) {
      statement.bindString(start + 36, model.encryptedContent);
    } else {
      statement.bindNull(start + 36);
    }
    // isMsgReadOnly in DMessageModel reads this flag back through getById, so a message counts as
    // read-only only after it is saved with isReadOnly true.
    statement.bindLong(start + 37, model.isReadOnly ? 1 : 0);
    statement.bindLong(start + 38, model.isNeedRetry ? 1 : 0);
    if (model.protocolVersionSince != null) {
      statement.bindString(start + 39, model.protocolVersionSince);
    } else {
      statement.bindNull(start + 39);
    }
    if (model.contentForSend != null) {
      statement.bindString(start + 40, model.contentForSend);
    } else {
      statement.bindNull(start + 40);
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, DMessageModel model) {
    // Passes start 0, so msg_id binds to placeholder 1, content to 10 and content_for_send to 40,
    // matching the single row of placeholders in the INSERT strings.
    bindToInsertStatement(statement, model, 0);
  }

  /**
   * A plain INSERT: because msg_id is the primary key, inserting a msg_id that is already stored
   * fails on the key constraint instead of overwriting the row.
   */
  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `new_message`(`msg_id`,`from_id`,`from_name`,`from_type`,`to_id`,`to_name`,`to_type`,`msg_type`,`send_time`,`content`,`created_time`,`talk_with_company`,`talk_with_id`,`talk_with_name`,`talk_with_type`,`is_read`,`send_status`,`is_received`,`keyword`,`file_path`,`thumbnail_path`,`is_voice_played`,`receipt_status`,`from_company`,`to_company`,`is_visible`,`is_count_unread`,`is_need_read_receipt`,`is_delete_after_read`,`at_user_ids`,`to_device_types`,`is_readed_on_screen`,`reply_msg_id`,`is_hint_4_old_client`,`local_extra_info`,`encrypted_content`,`is_readonly`,`is_need_retry`,`protocol_version_since`,`content_for_send`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  /**
   * Same text as getInsertStatementQuery, so bindToInsertStatement fills it in the same order.
   */
  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `new_message`(`msg_id`,`from_id`,`from_name`,`from_type`,`to_id`,`to_name`,`to_type`,`msg_type`,`send_time`,`content`,`created_time`,`talk_with_company`,`talk_with_id`,`talk_with_name`,`talk_with_type`,`is_read`,`send_status`,`is_received`,`keyword`,`file_path`,`thumbnail_path`,`is_voice_played`,`receipt_status`,`from_company`,`to_company`,`is_visible`,`is_count_unread`,`is_need_read_receipt`,`is_delete_after_read`,`at_user_ids`,`to_device_types`,`is_readed_on_screen`,`reply_msg_id`,`is_hint_4_old_client`,`local_extra_info`,`encrypted_content`,`is_readonly`,`is_need_retry`,`protocol_version_since`,`content_for_send`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  /**
   * Replaces any existing row with the same msg_id.
   */
  @Override
  public final String getInsertOrReplaceStatementQuery() {
    // SQLite's REPLACE deletes the old row and inserts a new one, so every column takes the
    // model's value. Fields the caller never set are written as NULL, 0 or false rather than
    // keeping what was stored.
    return "INSERT OR REPLACE INTO `new_message`(`msg_id`,`from_id`,`from_name`,`from_type`,`to_id`,`to_name`,`to_type`,`msg_type`,`send_time`,`content`,`created_time`,`talk_with_company`,`talk_with_id`,`talk_with_name`,`talk_with_type`,`is_read`,`send_status`,`is_received`,`keyword`,`file_path`,`thumbnail_path`,`is_voice_played`,`receipt_status`,`from_company`,`to_company`,`is_visible`,`is_count_unread`,`is_need_read_receipt`,`is_delete_after_read`,`at_user_ids`,`to_device_types`,`is_readed_on_screen`,`reply_msg_id`,`is_hint_4_old_client`,`local_extra_info`,`encrypted_content`,`is_readonly`,`is_need_retry`,`protocol_version_since`,`content_for_send`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS makes this a no-op when the table already exists, so a column added to this
    // list does not reach an existing table through this query. The -1 check in loadFromCursor
    // lets reads from such a table still succeed.
    return "CREATE TABLE IF NOT EXISTS `new_message`(`msg_id` TEXT,`from_id` TEXT,`from_name` TEXT,`from_type` INTEGER,`to_id` TEXT,`to_name` TEXT,`to_type` INTEGER,`msg_type` INTEGER,`send_time` INTEGER,`content` TEXT,`created_time` INTEGER,`talk_with_company` TEXT,`talk_with_id` TEXT,`talk_with_name` TEXT,`talk_with_type` INTEGER,`is_read` INTEGER,`send_status` INTEGER,`is_received` INTEGER,`keyword` TEXT,`file_path` TEXT,`thumbnail_path` TEXT,`is_voice_played` INTEGER,`receipt_status` INTEGER,`from_company` TEXT,`to_company` TEXT,`is_visible` INTEGER,`is_count_unread` INTEGER,`is_need_read_receipt` INTEGER,`is_delete_after_read` INTEGER,`at_user_ids` TEXT,`to_device_types` TEXT,`is_readed_on_screen` INTEGER,`reply_msg_id` TEXT,`is_hint_4_old_client` INTEGER,`local_extra_info` TEXT,`encrypted_content` TEXT,`is_readonly` INTEGER,`is_need_retry` INTEGER,`protocol_version_since` TEXT,`content_for_send` TEXT, PRIMARY KEY(`msg_id`));";
  }

  /**
   * Every field is assigned on both branches, so a reused model object keeps nothing from a
   * previous row.
   */
  @Override
  public final void loadFromCursor(Cursor cursor, DMessageModel model) {
    // Columns are looked up by name, so projection order does not matter. A missing column or SQL
    // NULL gives null, 0 or false.
    int index_msg_id = cursor.getColumnIndex("msg_id");
    // getColumnIndex gives -1 when the projection lacks the column, as in
    // DMessageModel.getSearchQueryGroupby, which selects only talk_with_id, count and send_time.
    // The model then gets null for msg_id and defaults for the other missing columns, and the
    // extra count column is ignored.
    if (index_msg_id != -1 && !cursor.isNull(index_msg_id)) {
      model.msgId = cursor.getString(index_msg_id);
    } else {
      model.msgId = null;
    }
    int index_from_id = cursor.getColumnIndex("from_id");
    if (index_from_id != -1 && !cursor.isNull(index_from_id)) {
      model.fromId = cursor.getString(index_from_id);
    } else {
      model.fromId = null;
    }
    int index_from_name = cursor.getColumnIndex("from_name");
    if (index_from_name != -1 && !cursor.isNull(index_from_name)) {
      model.fromName = cursor.getString(index_from_name);
    } else {
      model.fromName = null;
    }
    int index_from_type = cursor.getColumnIndex("from_type");
    if (index_from_type != -1 && !cursor.isNull(index_from_type)) {
      model.fromType = cursor.getInt(index_from_type);
    } else {
      model.fromType = 0;
    }
    int index_to_id = cursor.getColumnIndex("to_id");
    if (index_to_id != -1 && !cursor.isNull(index_to_id)) {
      model.toId = cursor.getString(index_to_id);
    } else {
      model.toId = null;
    }
    int index_to_name = cursor.getColumnIndex("to_name");
    if (index_to_name != -1 && !cursor.isNull(index_to_name)) {
      model.toName = cursor.getString(index_to_name);
    } else {
      model.toName = null;
    }
    int index_to_type = cursor.getColumnIndex("to_type");
    if (index_to_type != -1 && !cursor.isNull(index_to_type)) {
      model.toType = cursor.getInt(index_to_type);
    } else {
      model.toType = 0;
    }
    int index_msg_type = cursor.getColumnIndex("msg_type");
    if (index_msg_type != -1 && !cursor.isNull(index_msg_type)) {
      model.msgType = cursor.getInt(index_msg_type);
    } else {
      model.msgType = 0;
    }
    int index_send_time = cursor.getColumnIndex("send_time");
    if (index_send_time != -1 && !cursor.isNull(index_send_time)) {
      // The stored long is turned back into a Date by the same converter used for writing, so a
      // stored 1500 reads back as a Date 1500 ms past the epoch.
      model.sendTime = global_typeConverterDateConverter.getModelValue(cursor.getLong(index_send_time));
    } else {
      model.sendTime = null;
    }
    int index_content = cursor.getColumnIndex("content");
    if (index_content != -1 && !cursor.isNull(index_content)) {
      model.content = cursor.getString(index_content);
    } else {
      model.content = null;
    }
    int index_created_time = cursor.getColumnIndex("created_time");
    if (index_created_time != -1 && !cursor.isNull(index_created_time)) {
      // A NULL created_time reads as 0, the same value as a model that never set it.
      model.createdTime = cursor.getLong(index_created_time);
    } else {
      model.createdTime = 0;
    }
    int index_talk_with_company = cursor.getColumnIndex("talk_with_company");
    if (index_talk_with_company != -1 && !cursor.isNull(index_talk_with_company)) {
      model.talkWithCompany = cursor.getString(index_talk_with_company);
    } else {
      model.talkWithCompany = null;
    }
    int index_talk_with_id = cursor.getColumnIndex("talk_with_id");
    if (index_talk_with_id != -1 && !cursor.isNull(index_talk_with_id)) {
      model.talkWithId = cursor.getString(index_talk_with_id);
    } else {
      model.talkWithId = null;
    }
    int index_talk_with_name = cursor.getColumnIndex("talk_with_name");
    if (index_talk_with_name != -1 && !cursor.isNull(index_talk_with_name)) {
      model.talkWithName = cursor.getString(index_talk_with_name);
    } else {
      model.talkWithName = null;
    }
    int index_talk_with_type = cursor.getColumnIndex("talk_with_type");
    if (index_talk_with_type != -1 && !cursor.isNull(index_talk_with_type)) {
      model.talkWithType = cursor.getInt(index_talk_with_type);
    } else {
      model.talkWithType = 0;
    }
    int index_is_read = cursor.getColumnIndex("is_read");
    if (index_is_read != -1 && !cursor.isNull(index_is_read)) {
      // Only exactly 1 reads as true; a stored 0, NULL, missing column or any other number, such
      // as 2, reads as false.
      model.isRead = cursor.getInt(index_is_read) == 1;
    } else {
      model.isRead = false;
    }
    int index_send_status = cursor.getColumnIndex("send_status");
    if (index_send_status != -1 && !cursor.isNull(index_send_status)) {
      model.sendStatus = cursor.getInt(index_send_status);
    } else {
      model.sendStatus = 0;
    }
    int index_is_received = cursor.getColumnIndex("is_received");
    if (index_is_received != -1 && !cursor.isNull(index_is_received)) {
      model.isReceived = cursor.getInt(index_is_received) == 1;
    } else {
      model.isReceived = false;
    }
    int index_keyword = cursor.getColumnIndex("keyword");
    if (index_keyword != -1 && !cursor.isNull(index_keyword)) {
      model.keyword = cursor.getString(index_keyword);
    } else {
      model.keyword = null;
    }
    int index_file_path = cursor.getColumnIndex("file_path");
    if (index_file_path != -1 && !cursor.isNull(index_file_path)) {
      model.filePath = cursor.getString(index_file_path);
    } else {
      model.filePath = null;
    }
    int index_thumbnail_path = cursor.getColumnIndex("thumbnail_path");
    if (index_thumbnail_path != -1 && !cursor.isNull(index_thumbnail_path)) {
      model.thumbnailPath = cursor.getString(index_thumbnail_path);
    } else {
      model.thumbnailPath = null;
    }
    int index_is_voice_played = cursor.getColumnIndex("is_voice_played");
    if (index_is_voice_played != -1 && !cursor.isNull(index_is_voice_played)) {
      model.isPlayed = cursor.getInt(index_is_voice_played) == 1;
    } else {
      model.isPlayed = false;
    }
    int index_receipt_status = cursor.getColumnIndex("receipt_status");
    if (index_receipt_status != -1 && !cursor.isNull(index_receipt_status)) {
      model.receiptStatus = cursor.getInt(index_receipt_status);
    } else {
      model.receiptStatus = 0;
    }
    int index_from_company = cursor.getColumnIndex("from_company");
    if (index_from_company != -1 && !cursor.isNull(index_from_company)) {
      model.fromCompany = cursor.getString(index_from_company);
    } else {
      model.fromCompany = null;
    }
    int index_to_company = cursor.getColumnIndex("to_company");
    if (index_to_company != -1 && !cursor.isNull(index_to_company)) {
      model.toCompany = cursor.getString(index_to_company);
    } else {
      model.toCompany = null;
    }
    int index_is_visible = cursor.getColumnIndex("is_visible");
    if (index_is_visible != -1 && !cursor.isNull(index_is_visible)) {
      model.isVisible = cursor.getInt(index_is_visible) == 1;
    } else {
      model.isVisible = false;
    }
    int index_is_count_unread = cursor.getColumnIndex("is_count_unread");
    if (index_is_count_unread != -1 && !cursor.isNull(index_is_count_unread)) {
      model.isCountUnread = cursor.getInt(index_is_count_unread) == 1;
    } else {
      model.isCountUnread = false;
    }
    int index_is_need_read_receipt = cursor.getColumnIndex("is_need_read_receipt");
    if (index_is_need_read_receipt != -1 && !cursor.isNull(index_is_need_read_receipt)) {
      model.isNeedReadReceipt = cursor.getInt(index_is_need_read_receipt) == 1;
    } else {
      model.isNeedReadReceipt = false;
    }
    int index_is_delete_after_read = cursor.getColumnIndex("is_delete_after_read");
    if (index_is_delete_after_read != -1 && !cursor.isNull(index_is_delete_after_read)) {
      model.isDeleteAfterRead = cursor.getInt(index_is_delete_after_read) == 1;
    } else {
      model.isDeleteAfterRead = false;
    }
    int index_at_user_ids = cursor.getColumnIndex("at_user_ids");
    if (index_at_user_ids != -1 && !cursor.isNull(index_at_user_ids)) {
      model.atUserIds = cursor.getString(index_at_user_ids);
    } else {
      model.atUserIds = null;
    }
    int index_to_device_types = cursor.getColumnIndex("to_device_types");
    if (index_to_device_types != -1 && !cursor.isNull(index_to_device_types)) {
      model.toDeviceTypes = cursor.getString(index_to_device_types);
    } else {
      model.toDeviceTypes = null;
    }
    int index_is_readed_on_screen = cursor.getColumnIndex("is_readed_on_screen");
    if (index_is_readed_on_screen != -1 && !cursor.isNull(index_is_readed_on_screen)) {
      // Read as the raw int, so a value other than 0 or READ_ON_SCREEN survives a round trip
      // unchanged.
      model.isReadOnScreen = cursor.getInt(index_is_readed_on_screen);
    } else {
      model.isReadOnScreen = 0;
    }
    int index_reply_msg_id = cursor.getColumnIndex("reply_msg_id");
    if (index_reply_msg_id != -1 && !cursor.isNull(index_reply_msg_id)) {
      model.replyMsgId = cursor.getString(index_reply_msg_id);
    } else {
      model.replyMsgId = null;
    }
    int index_is_hint_4_old_client = cursor.getColumnIndex("is_hint_4_old_client");
    if (index_is_hint_4_old_client != -1 && !cursor.isNull(index_is_hint_4_old_client)) {
      model.isHint4OldClient = cursor.getInt(index_is_hint_4_old_client) == 1;
    } else {
      model.isHint4OldClient = false;
    }
    int index_local_extra_info = cursor.getColumnIndex("local_extra_info");
    if (index_local_extra_info != -1 && !cursor.isNull(index_local_extra_info)) {
      // The converter parses the stored text back into a JSONObject; a NULL column leaves
      // localExtraInfo null rather than empty.
      model.localExtraInfo = global_typeConverterJSONObjectConverter.getModelValue(cursor.getString(index_local_extra_info));
    } else {
      model.localExtraInfo = null;
    }
    int index_encrypted_content = cursor.getColumnIndex("encrypted_content");
    if (index_encrypted_content != -1 && !cursor.isNull(index_encrypted_content)) {
      model.encryptedContent = cursor.getString(index_encrypted_content);
    } else {
      model.encryptedContent = null;
    }
    int index_is_readonly = cursor.getColumnIndex("is_readonly");
    if (index_is_readonly != -1 && !cursor.isNull(index_is_readonly)) {
      model.isReadOnly = cursor.getInt(index_is_readonly) == 1;
    } else {
      model.isReadOnly = false;
    }
    int index_is_need_retry = cursor.getColumnIndex("is_need_retry");
    if (index_is_need_retry != -1 && !cursor.isNull(index_is_need_retry)) {
      model.isNeedRetry = cursor.getInt(index_is_need_retry) == 1;
    } else {
      model.isNeedRetry = false;
    }
    int index_protocol_version_since = cursor.getColumnIndex("protocol_version_since");
    if (index_protocol_version_since != -1 && !cursor.isNull(index_protocol_version_since)) {
      model.protocolVersionSince = cursor.getString(index_protocol_version_since);
    } else {
      model.protocolVersionSince = null;
    }
    int index_content_for_send = cursor.getColumnIndex("content_for_send");
    if (index_content_for_send != -1 && !cursor.isNull(index_content_for_send)) {
      model.contentForSend = cursor.getString(index_content_for_send);
    } else {
      model.contentForSend = null;
    }
  }

  @Override
  public final boolean exists(DMessageModel model, DatabaseWrapper wrapper) {
    // Counts the rows matching the primary clause, so the result is true when any row holds the
    // model's msg_id; the count runs on the given wrapper's database.
    return new Select(Method.count()).from(DMessageModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(DMessageModel model) {
    ConditionGroup clause = ConditionGroup.clause();
    // msg_id is the only key column, matching PRIMARY KEY(`msg_id`) in the creation query. Two
    // models with the same msgId address the same row, just as DMessageModel.equals treats them as
    // the same message.
    clause.and(DMessageModel_Table.msg_id.eq(model.msgId));
    return clause;
  }

  @Override
  public final DMessageModel newInstance() {
    // Builds the empty model that loadFromCursor then fills, using DMessageModel's no-argument
    // constructor.
    return new DMessageModel();
  }

  @Override
  public final BaseProperty getProperty(String name) {
    // Looks up a column property by name through DMessageModel_Table; what comes back for a name
    // with no column is decided there.
    return DMessageModel_Table.getProperty(name);
  }
}
