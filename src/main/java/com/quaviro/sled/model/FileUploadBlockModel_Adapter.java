/*
 * Maps FileUploadBlockModel objects to and from rows of the FileUploadBlock table for the DBFlow
 * library. Writes go through bindToInsertValues for ContentValues, or through
 * bindToInsertStatement for a prepared statement whose placeholders follow the column order of the
 * INSERT strings. Reads go through loadFromCursor. In both directions, headers and expireTime pass
 * through type converters fetched once in the constructor. Identity checks use the composite key
 * of id and uploadId.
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

public final class FileUploadBlockModel_Adapter extends ModelAdapter<FileUploadBlockModel> {
private final JSONObjectConverter global_typeConverterJSONObjectConverter;
private final DateConverter global_typeConverterDateConverter;

  /**
   * The converters come from the database holder at construction, so the holder must have
   * JSONObject and Date converters registered; a converter of another class registered for those
   * types makes these casts throw ClassCastException.
   */
  public FileUploadBlockModel_Adapter(DatabaseHolder holder) {
    global_typeConverterJSONObjectConverter = (JSONObjectConverter)holder.getTypeConverterForClass(JSONObject.class);
    global_typeConverterDateConverter = (DateConverter)holder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final Class<FileUploadBlockModel> getModelClass() {
    return FileUploadBlockModel.class;
  }

  @Override
  public final String getTableName() {
    return "`FileUploadBlock`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return FileUploadBlockModel_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, FileUploadBlockModel model) {
    values.put(FileUploadBlockModel_Table.id.getCursorKey(), model.id);
    // Reference fields are written as an explicit NULL when unset, while the primitive fields id,
    // state, limit and offset are always written and default to 0.
    if (model.uploadId != null) {
      values.put(FileUploadBlockModel_Table.uploadId.getCursorKey(), model.uploadId);
    } else {
      values.putNull(FileUploadBlockModel_Table.uploadId.getCursorKey());
    }
    values.put(FileUploadBlockModel_Table.state.getCursorKey(), model.state);
    values.put(FileUploadBlockModel_Table.limit.getCursorKey(), model.limit);
    values.put(FileUploadBlockModel_Table.offset.getCursorKey(), model.offset);
    if (model.uploadUrl != null) {
      values.put(FileUploadBlockModel_Table.uploadUrl.getCursorKey(), model.uploadUrl);
    } else {
      values.putNull(FileUploadBlockModel_Table.uploadUrl.getCursorKey());
    }
    if (model.blockFileId != null) {
      values.put(FileUploadBlockModel_Table.blockFileId.getCursorKey(), model.blockFileId);
    } else {
      values.putNull(FileUploadBlockModel_Table.blockFileId.getCursorKey());
    }
    // The converter's output is checked, not only the field, so a converter that returns null for
    // a non-null object still yields a NULL column.
    String refheaders = null;
    if (model.headers != null) {
      refheaders = global_typeConverterJSONObjectConverter.getDBValue(model.headers);
    }
    if (refheaders != null) {
      values.put(FileUploadBlockModel_Table.headers.getCursorKey(), refheaders);
    } else {
      values.putNull(FileUploadBlockModel_Table.headers.getCursorKey());
    }
    Long refexpireTime = null;
    if (model.expireTime != null) {
      refexpireTime = global_typeConverterDateConverter.getDBValue(model.expireTime);
    }
    if (refexpireTime != null) {
      values.put(FileUploadBlockModel_Table.expireTime.getCursorKey(), refexpireTime);
    } else {
      values.putNull(FileUploadBlockModel_Table.expireTime.getCursorKey());
    }
  }

  @Override
  public final void bindToContentValues(ContentValues values, FileUploadBlockModel model) {
    // Inserts and updates share one mapping, so all nine columns, key columns included, are
    // written in both cases.
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, FileUploadBlockModel model,
      int start) {
    // Placeholder indexes 1 to 9 must match the column order of the INSERT strings below (id,
    // uploadId, state, limit, offset, uploadUrl, blockFileId, headers, expireTime); start shifts
    // all of them, e.g. start 0 binds id to index 1 and expireTime to index 9.
    statement.bindLong(1 + start, model.id);
    if (model.uploadId != null) {
      statement.bindString(2 + start, model.uploadId);
    } else {
      statement.bindNull(2 + start);
    }
    statement.bindLong(3 + start, model.state);
    statement.bindLong(4 + start, model.limit);
    statement.bindLong(5 + start, model.offset);
    if (model.uploadUrl != null) {
      statement.bindString(6 + start, model.uploadUrl);
    } else {
      statement.bindNull(6 + start);
    }
    if (model.blockFileId != null) {
      statement.bindString(7 + start, model.blockFileId);
    } else {
      statement.bindNull(7 + start);
    }
    String refheaders = null;
    if (model.headers != null) {
      refheaders = global_typeConverterJSONObjectConverter.getDBValue(model.headers);
    }
    if (refheaders != null) {
      statement.bindString(8 + start, refheaders);
    } else {
      statement.bindNull(8 + start);
    }
    Long refexpireTime = null;
    if (model.expireTime != null) {
      refexpireTime = global_typeConverterDateConverter.getDBValue(model.expireTime);
    }
    if (refexpireTime != null) {
      // The date is bound as the long value the Date converter returns.
      statement.bindLong(9 + start, refexpireTime);
    } else {
      statement.bindNull(9 + start);
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, FileUploadBlockModel model) {
    // Offset 0 is used because the insert query has exactly these nine placeholders, starting at
    // index 1.
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `FileUploadBlock`(`id`,`uploadId`,`state`,`limit`,`offset`,`uploadUrl`,`blockFileId`,`headers`,`expireTime`) VALUES (?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Same text as the plain insert query.
    return "INSERT INTO `FileUploadBlock`(`id`,`uploadId`,`state`,`limit`,`offset`,`uploadUrl`,`blockFileId`,`headers`,`expireTime`) VALUES (?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getInsertOrReplaceStatementQuery() {
    // A row with the same id and uploadId is replaced rather than causing a key conflict.
    return "INSERT OR REPLACE INTO `FileUploadBlock`(`id`,`uploadId`,`state`,`limit`,`offset`,`uploadUrl`,`blockFileId`,`headers`,`expireTime`) VALUES (?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // Column names are backtick-quoted because limit and offset are SQL keywords; no column is
    // declared NOT NULL, and the key spans id and uploadId, so the same id can appear once per
    // upload.
    return "CREATE TABLE IF NOT EXISTS `FileUploadBlock`(`id` INTEGER,`uploadId` TEXT,`state` INTEGER,`limit` INTEGER,`offset` INTEGER,`uploadUrl` TEXT,`blockFileId` TEXT,`headers` TEXT,`expireTime` INTEGER, PRIMARY KEY(`id`,`uploadId`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, FileUploadBlockModel model) {
    // Each column is looked up by name; a column absent from the cursor (index -1) or holding NULL
    // resets the field to 0 or null. For example, a cursor with only id and uploadId yields state
    // 0, offset 0 and uploadUrl null, not the values the model held before.
    int indexid = cursor.getColumnIndex("id");
    if (indexid != -1 && !cursor.isNull(indexid)) {
      model.id = cursor.getInt(indexid);
    } else {
      model.id = 0;
    }
    int indexuploadId = cursor.getColumnIndex("uploadId");
    if (indexuploadId != -1 && !cursor.isNull(indexuploadId)) {
      model.uploadId = cursor.getString(indexuploadId);
    } else {
      model.uploadId = null;
    }
    int indexstate = cursor.getColumnIndex("state");
    if (indexstate != -1 && !cursor.isNull(indexstate)) {
      model.state = cursor.getInt(indexstate);
    } else {
      model.state = 0;
    }
    int indexlimit = cursor.getColumnIndex("limit");
    if (indexlimit != -1 && !cursor.isNull(indexlimit)) {
      model.limit = cursor.getLong(indexlimit);
    } else {
      model.limit = 0;
    }
    int indexoffset = cursor.getColumnIndex("offset");
    if (indexoffset != -1 && !cursor.isNull(indexoffset)) {
      model.offset = cursor.getLong(indexoffset);
    } else {
      model.offset = 0;
    }
    int indexuploadUrl = cursor.getColumnIndex("uploadUrl");
    if (indexuploadUrl != -1 && !cursor.isNull(indexuploadUrl)) {
      model.uploadUrl = cursor.getString(indexuploadUrl);
    } else {
      model.uploadUrl = null;
    }
    int indexblockFileId = cursor.getColumnIndex("blockFileId");
    if (indexblockFileId != -1 && !cursor.isNull(indexblockFileId)) {
      model.blockFileId = cursor.getString(indexblockFileId);
    } else {
      model.blockFileId = null;
    }
    int indexheaders = cursor.getColumnIndex("headers");
    if (indexheaders != -1 && !cursor.isNull(indexheaders)) {
      // The text is parsed back into a JSONObject by the same converter that produced it on write.
      model.headers = global_typeConverterJSONObjectConverter.getModelValue(cursor.getString(indexheaders));
    } else {
      model.headers = null;
    }
    int indexexpireTime = cursor.getColumnIndex("expireTime");
    if (indexexpireTime != -1 && !cursor.isNull(indexexpireTime)) {
      model.expireTime = global_typeConverterDateConverter.getModelValue(cursor.getLong(indexexpireTime));
    } else {
      model.expireTime = null;
    }
  }

  @Override
  public final boolean exists(FileUploadBlockModel model, DatabaseWrapper wrapper) {
    // Counts the rows matching the composite key and reports true when there is at least one.
    return new Select(Method.count())
    .from(FileUploadBlockModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0L;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(FileUploadBlockModel model) {
    // Both key columns are needed, since matching on id alone would also hit blocks of other
    // uploads.
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(FileUploadBlockModel_Table.id.eq(model.id));
    clause.and(FileUploadBlockModel_Table.uploadId.eq(model.uploadId));
    return clause;
  }

  @Override
  public final FileUploadBlockModel newInstance() {
    // Instances are built with the no-argument constructor, so the model class has to keep one.
    return new FileUploadBlockModel();
  }

  @Override
  public final BaseProperty getProperty(String columnName) {
    return FileUploadBlockModel_Table.getProperty(columnName);
  }
}
