/*
 * Maps FileUploadModel objects to and from rows of the FileUpload table, which has four columns
 * keyed by uploadKey alone. ContentValues writes use bindToInsertValues, and prepared statements
 * use bindToInsertStatement with placeholders in the order uploadKey, uploadId, localPath,
 * lastModified. Reads use loadFromCursor. No type converters are needed, so the constructor
 * ignores the holder it receives.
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

public final class FileUploadModel_Adapter extends ModelAdapter<FileUploadModel> {
  public FileUploadModel_Adapter(DatabaseHolder holder) {
  }

  @Override
  public final Class<FileUploadModel> getModelClass() {
    return FileUploadModel.class;
  }

  @Override
  public final String getTableName() {
    return "`FileUpload`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return FileUploadModel_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, FileUploadModel model) {
    // String fields are written as an explicit NULL when unset; lastModified is a primitive and is
    // always written, 0 by default.
    if (model.uploadKey != null) {
      values.put(FileUploadModel_Table.uploadKey.getCursorKey(), model.uploadKey);
    } else {
      values.putNull(FileUploadModel_Table.uploadKey.getCursorKey());
    }
    if (model.uploadId != null) {
      values.put(FileUploadModel_Table.uploadId.getCursorKey(), model.uploadId);
    } else {
      values.putNull(FileUploadModel_Table.uploadId.getCursorKey());
    }
    if (model.localPath != null) {
      values.put(FileUploadModel_Table.localPath.getCursorKey(), model.localPath);
    } else {
      values.putNull(FileUploadModel_Table.localPath.getCursorKey());
    }
    values.put(FileUploadModel_Table.lastModified.getCursorKey(), model.lastModified);
  }

  @Override
  public final void bindToContentValues(ContentValues values, FileUploadModel model) {
    // Inserts and updates share this mapping, so uploadKey is written in both cases.
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, FileUploadModel model,
      int start) {
    if (model.uploadKey != null) {
      // Indexes 1 to 4 plus start must follow the column order of the INSERT strings; e.g. start 0
      // puts uploadKey at index 1 and lastModified at index 4.
      statement.bindString(1 + start, model.uploadKey);
    } else {
      statement.bindNull(1 + start);
    }
    if (model.uploadId != null) {
      statement.bindString(2 + start, model.uploadId);
    } else {
      statement.bindNull(2 + start);
    }
    if (model.localPath != null) {
      statement.bindString(3 + start, model.localPath);
    } else {
      statement.bindNull(3 + start);
    }
    statement.bindLong(4 + start, model.lastModified);
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, FileUploadModel model) {
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `FileUpload`(`uploadKey`,`uploadId`,`localPath`,`lastModified`) VALUES (?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Same text as the plain insert query.
    return "INSERT INTO `FileUpload`(`uploadKey`,`uploadId`,`localPath`,`lastModified`) VALUES (?,?,?,?)";
  }

  @Override
  public final String getInsertOrReplaceStatementQuery() {
    // A later row with the same uploadKey replaces the earlier one instead of failing.
    return "INSERT OR REPLACE INTO `FileUpload`(`uploadKey`,`uploadId`,`localPath`,`lastModified`) VALUES (?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // uploadKey is the only key column, so several rows may share an uploadId or a localPath.
    return "CREATE TABLE IF NOT EXISTS `FileUpload`(`uploadKey` TEXT,`uploadId` TEXT,`localPath` TEXT,`lastModified` INTEGER, PRIMARY KEY(`uploadKey`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, FileUploadModel model) {
    // A column that is missing or NULL resets its field to null or 0, so a partial projection
    // leaves no earlier values in the model.
    int indexuploadKey = cursor.getColumnIndex("uploadKey");
    if (indexuploadKey != -1 && !cursor.isNull(indexuploadKey)) {
      model.uploadKey = cursor.getString(indexuploadKey);
    } else {
      model.uploadKey = null;
    }
    int indexuploadId = cursor.getColumnIndex("uploadId");
    if (indexuploadId != -1 && !cursor.isNull(indexuploadId)) {
      model.uploadId = cursor.getString(indexuploadId);
    } else {
      model.uploadId = null;
    }
    int indexlocalPath = cursor.getColumnIndex("localPath");
    if (indexlocalPath != -1 && !cursor.isNull(indexlocalPath)) {
      model.localPath = cursor.getString(indexlocalPath);
    } else {
      model.localPath = null;
    }
    int indexlastModified = cursor.getColumnIndex("lastModified");
    if (indexlastModified != -1 && !cursor.isNull(indexlastModified)) {
      model.lastModified = cursor.getLong(indexlastModified);
    } else {
      model.lastModified = 0;
    }
  }

  @Override
  public final boolean exists(FileUploadModel model, DatabaseWrapper wrapper) {
    // True when at least one row with this uploadKey already exists.
    return new Select(Method.count())
    .from(FileUploadModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0L;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(FileUploadModel model) {
    ConditionGroup clause = ConditionGroup.clause();
    // Only uploadKey identifies a row; the other three columns never take part in the match.
    clause.and(FileUploadModel_Table.uploadKey.eq(model.uploadKey));
    return clause;
  }

  @Override
  public final FileUploadModel newInstance() {
    return new FileUploadModel();
  }

  @Override
  public final BaseProperty getProperty(String columnName) {
    return FileUploadModel_Table.getProperty(columnName);
  }
}
