/*
 * Maps DEmojiPackageModel objects to and from rows of the emoji_package_model SQLite table under
 * DBFlow's ModelAdapter contract. Writes take one of two routes: ContentValues keyed by the cursor
 * keys of the DEmojiPackageModel_Table properties, or a DatabaseStatement whose placeholders are
 * bound in the fixed column order of the insert queries. Reads copy cursor columns back onto the
 * model's fields. One Date converter, fetched from the DatabaseHolder in the constructor, serves
 * both directions, turning serverDateTime into a long and back. A row is identified by packageId
 * alone, which is the table's primary key and the only term of the primary condition clause.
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

public final class DEmojiPackageModel_Adapter extends ModelAdapter<DEmojiPackageModel> {
  /**
   * Cast to DateConverter when the adapter is built, so construction throws ClassCastException if
   * the holder returns another converter type for Date.
   */
  private final DateConverter global_typeConverterDateConverter;

  public DEmojiPackageModel_Adapter(DatabaseHolder holder) {
    global_typeConverterDateConverter = (DateConverter)holder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final Class<DEmojiPackageModel> getModelClass() {
    return DEmojiPackageModel.class;
  }

  @Override
  public final String getTableName() {
    return "`emoji_package_model`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return DEmojiPackageModel_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, DEmojiPackageModel model) {
    if (model.packageId != null) {
      values.put(DEmojiPackageModel_Table.packageId.getCursorKey(), model.packageId);
    } else {
      values.putNull(DEmojiPackageModel_Table.packageId.getCursorKey());
    }
    if (model.packageName != null) {
      values.put(DEmojiPackageModel_Table.packageName.getCursorKey(), model.packageName);
    } else {
      values.putNull(DEmojiPackageModel_Table.packageName.getCursorKey());
    }
    if (model.icon != null) {
      values.put(DEmojiPackageModel_Table.icon.getCursorKey(), model.icon);
    } else {
      values.putNull(DEmojiPackageModel_Table.icon.getCursorKey());
    }
    values.put(DEmojiPackageModel_Table.isDefault.getCursorKey(), model.isDefault ? 1 : 0);
    Long refserverDateTime = null;
    if (model.getServerDateTime() != null) {
      refserverDateTime = global_typeConverterDateConverter.getDBValue(model.getServerDateTime());
    }
    // A null date is written as NULL, so on load a null serverDateTime comes back as null.
    if (refserverDateTime != null) {
      values.put(DEmojiPackageModel_Table.serverDateTime.getCursorKey(), refserverDateTime);
    } else {
      values.putNull(DEmojiPackageModel_Table.serverDateTime.getCursorKey());
    }
    values.put(DEmojiPackageModel_Table.orderNo.getCursorKey(), model.getOrderNo());
  }

  @Override
  public final void bindToContentValues(ContentValues values, DEmojiPackageModel model) {
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, DEmojiPackageModel model,
      int start) {
    if (model.packageId != null) {
      statement.bindString(start + 1, model.packageId);
    } else {
      statement.bindNull(start + 1);
    }
    if (model.packageName != null) {
      statement.bindString(start + 2, model.packageName);
    } else {
      statement.bindNull(start + 2);
    }
    if (model.icon != null) {
      statement.bindString(start + 3, model.icon);
    } else {
      statement.bindNull(start + 3);
    }
    // The boolean is stored as INTEGER 1 or 0. loadFromCursor treats only 1 as true.
    statement.bindLong(start + 4, model.isDefault ? 1 : 0);
    Long refserverDateTime = null;
    if (model.getServerDateTime() != null) {
      refserverDateTime = global_typeConverterDateConverter.getDBValue(model.getServerDateTime());
    }
    if (refserverDateTime != null) {
      statement.bindLong(start + 5, refserverDateTime);
    } else {
      statement.bindNull(start + 5);
    }
    statement.bindLong(start + 6, model.getOrderNo());
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, DEmojiPackageModel model) {
    // An offset of 0 makes the bound indices run from 1 to 6.
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `emoji_package_model`(`packageId`,`packageName`,`icon`,`isDefault`,`serverDateTime`,`orderNo`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `emoji_package_model`(`packageId`,`packageName`,`icon`,`isDefault`,`serverDateTime`,`orderNo`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final String getInsertOrReplaceStatementQuery() {
    // With packageId as the primary key, inserting a row whose packageId is already present
    // replaces the old row instead of failing.
    return "INSERT OR REPLACE INTO `emoji_package_model`(`packageId`,`packageName`,`icon`,`isDefault`,`serverDateTime`,`orderNo`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // isDefault and serverDateTime are stored as INTEGER, which matches the 1/0 flag and the
    // converter's long.
    return "CREATE TABLE IF NOT EXISTS `emoji_package_model`(`packageId` TEXT,`packageName` TEXT,`icon` TEXT,`isDefault` INTEGER,`serverDateTime` INTEGER,`orderNo` INTEGER, PRIMARY KEY(`packageId`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, DEmojiPackageModel model) {
    int index_packageId = cursor.getColumnIndex("packageId");
    if (index_packageId != -1 && !cursor.isNull(index_packageId)) {
      model.packageId = cursor.getString(index_packageId);
    } else {
      model.packageId = null;
    }
    int index_packageName = cursor.getColumnIndex("packageName");
    if (index_packageName != -1 && !cursor.isNull(index_packageName)) {
      model.packageName = cursor.getString(index_packageName);
    } else {
      model.packageName = null;
    }
    int index_icon = cursor.getColumnIndex("icon");
    if (index_icon != -1 && !cursor.isNull(index_icon)) {
      model.icon = cursor.getString(index_icon);
    } else {
      model.icon = null;
    }
    int index_isDefault = cursor.getColumnIndex("isDefault");
    if (index_isDefault != -1 && !cursor.isNull(index_isDefault)) {
      model.isDefault = cursor.getInt(index_isDefault) == 1;
    } else {
      model.isDefault = false;
    }
    int index_serverDateTime = cursor.getColumnIndex("serverDateTime");
    if (index_serverDateTime != -1 && !cursor.isNull(index_serverDateTime)) {
      // The stored long goes back through the same converter that produced it on write.
      model.setServerDateTime(global_typeConverterDateConverter.getModelValue(cursor.getLong(index_serverDateTime)));
    } else {
      model.setServerDateTime(null);
    }
    int index_orderNo = cursor.getColumnIndex("orderNo");
    if (index_orderNo != -1 && !cursor.isNull(index_orderNo)) {
      model.setOrderNo(cursor.getInt(index_orderNo));
    } else {
      model.setOrderNo(0);
    }
  }

  @Override
  public final boolean exists(DEmojiPackageModel model, DatabaseWrapper wrapper) {
    // Runs a COUNT restricted by the packageId clause, and any count above zero means the model
    // exists.
    return new Select(Method.count()).from(DEmojiPackageModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(DEmojiPackageModel model) {
    ConditionGroup clause = ConditionGroup.clause();
    // The key is packageId alone, the same column as the table's PRIMARY KEY.
    clause.and(DEmojiPackageModel_Table.packageId.eq(model.packageId));
    return clause;
  }

  @Override
  public final DEmojiPackageModel newInstance() {
    return new DEmojiPackageModel();
  }

  @Override
  public final BaseProperty getProperty(String name) {
    return DEmojiPackageModel_Table.getProperty(name);
  }
}
