/*
 * Does the same row mapping as the adapter, but for ModelContainer objects, which hold column
 * values in a map keyed by column name instead of in typed fields. The constructor records each
 * column's Java type in columnMap and fetches the Date converter from the holder. The bind methods
 * read values out of the container by name, loadFromCursor fills the container from a cursor, and
 * toModel copies container values into a new DEmojiPackageModel. Column names, placeholder order
 * and the packageId-only key match the adapter and the table class, so the three must change
 * together.
 */
package com.quaviro.sled.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.converter.DateConverter;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.container.ForeignKeyContainer;
import com.raizlabs.android.dbflow.structure.container.ModelContainer;
import com.raizlabs.android.dbflow.structure.container.ModelContainerAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.Date;

@SuppressWarnings("unchecked")
public class DEmojiPackageModel_Container extends ModelContainerAdapter<DEmojiPackageModel> {
  private final DateConverter global_typeConverterDateConverter;

  public DEmojiPackageModel_Container(DatabaseHolder holder) {
    // Each column name is registered with its Java type. The same string names are the keys used
    // by the getters, put calls and cursor lookups below, so a renamed column must be changed in
    // every one of these places.
    columnMap.put("packageId", String.class);
    columnMap.put("packageName", String.class);
    columnMap.put("icon", String.class);
    columnMap.put("isDefault", boolean.class);
    columnMap.put("serverDateTime", Date.class);
    columnMap.put("orderNo", int.class);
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
  public final void bindToInsertValues(ContentValues values,
      ModelContainer<DEmojiPackageModel, ?> modelContainer) {
    String refpackageId = modelContainer.getStringValue("packageId");
    if (refpackageId != null) {
      values.put(DEmojiPackageModel_Table.packageId.getCursorKey(), refpackageId);
    } else {
      values.putNull(DEmojiPackageModel_Table.packageId.getCursorKey());
    }
    String refpackageName = modelContainer.getStringValue("packageName");
    if (refpackageName != null) {
      values.put(DEmojiPackageModel_Table.packageName.getCursorKey(), refpackageName);
    } else {
      values.putNull(DEmojiPackageModel_Table.packageName.getCursorKey());
    }
    String reficon = modelContainer.getStringValue("icon");
    if (reficon != null) {
      values.put(DEmojiPackageModel_Table.icon.getCursorKey(), reficon);
    } else {
      values.putNull(DEmojiPackageModel_Table.icon.getCursorKey());
    }
    values.put(DEmojiPackageModel_Table.isDefault.getCursorKey(), modelContainer.getBoolValue("isDefault"));
    // The converter is called even when the container holds no date. A null result is written as
    // NULL, as in the adapter.
    Long refserverDateTime = global_typeConverterDateConverter.getDBValue((Date)modelContainer.getValue("serverDateTime"));
    if (refserverDateTime != null) {
      values.put(DEmojiPackageModel_Table.serverDateTime.getCursorKey(), refserverDateTime);
    } else {
      values.putNull(DEmojiPackageModel_Table.serverDateTime.getCursorKey());
    }
    values.put(DEmojiPackageModel_Table.orderNo.getCursorKey(), modelContainer.getIntValue("orderNo"));
  }

  @Override
  public final void bindToContentValues(ContentValues values,
      ModelContainer<DEmojiPackageModel, ?> modelContainer) {
    // Updates write the same six columns as inserts.
    bindToInsertValues(values, modelContainer);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement,
      ModelContainer<DEmojiPackageModel, ?> modelContainer, int start) {
    String refpackageId = modelContainer.getStringValue("packageId");
    if (refpackageId != null) {
      statement.bindString(start + 1, refpackageId);
    } else {
      statement.bindNull(start + 1);
    }
    String refpackageName = modelContainer.getStringValue("packageName");
    if (refpackageName != null) {
      statement.bindString(start + 2, refpackageName);
    } else {
      statement.bindNull(start + 2);
    }
    String reficon = modelContainer.getStringValue("icon");
    if (reficon != null) {
      statement.bindString(start + 3, reficon);
    } else {
      statement.bindNull(start + 3);
    }
    statement.bindLong(start + 4, modelContainer.getBoolValue("isDefault") ? 1 : 0);
    // The cast throws ClassCastException if the container holds something other than a Date under
    // serverDateTime. loadFromCursor stores a converted Date there to keep this cast valid.
    Long refserverDateTime = global_typeConverterDateConverter.getDBValue((Date)modelContainer.getValue("serverDateTime"));
    if (refserverDateTime != null) {
      statement.bindLong(start + 5, refserverDateTime);
    } else {
      statement.bindNull(start + 5);
    }
    statement.bindLong(start + 6, modelContainer.getIntValue("orderNo"));
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement,
      ModelContainer<DEmojiPackageModel, ?> modelContainer) {
    bindToInsertStatement(statement, modelContainer, 0);
  }

  @Override
  public final boolean exists(ModelContainer<DEmojiPackageModel, ?> modelContainer,
      DatabaseWrapper wrapper) {
    // Counts rows whose packageId equals the container's value, and any count above zero means the
    // row exists.
    return new Select(Method.count()).from(DEmojiPackageModel.class).where(getPrimaryConditionClause(modelContainer)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(
      ModelContainer<DEmojiPackageModel, ?> modelContainer) {
    ConditionGroup clause = ConditionGroup.clause();
    String refpackageId = modelContainer.getStringValue("packageId");
    // Only the packageId held in the container decides which row the clause matches.
    clause.and(DEmojiPackageModel_Table.packageId.eq(refpackageId));
    return clause;
  }

  @Override
  public final DEmojiPackageModel toModel(
      ModelContainer<DEmojiPackageModel, ?> modelContainer) {
    DEmojiPackageModel model = new DEmojiPackageModel();
    model.packageId = modelContainer.getStringValue("packageId");
    model.packageName = modelContainer.getStringValue("packageName");
    model.icon = modelContainer.getStringValue("icon");
    model.isDefault = modelContainer.getBoolValue("isDefault");
    model.setServerDateTime((Date) modelContainer.getValue("serverDateTime"));
    model.setOrderNo(modelContainer.getIntValue("orderNo"));
    return model;
  }

  @Override
  public final void loadFromCursor(Cursor cursor,
      ModelContainer<DEmojiPackageModel, ?> modelContainer) {
    int index_packageId = cursor.getColumnIndex("packageId");
    if (index_packageId != -1 && !cursor.isNull(index_packageId)) {
      modelContainer.put("packageId", cursor.getString(index_packageId));
    } else {
      modelContainer.putDefault("packageId");
    }
    int index_packageName = cursor.getColumnIndex("packageName");
    if (index_packageName != -1 && !cursor.isNull(index_packageName)) {
      modelContainer.put("packageName", cursor.getString(index_packageName));
    } else {
      modelContainer.putDefault("packageName");
    }
    int index_icon = cursor.getColumnIndex("icon");
    if (index_icon != -1 && !cursor.isNull(index_icon)) {
      modelContainer.put("icon", cursor.getString(index_icon));
    } else {
      modelContainer.putDefault("icon");
    }
    int index_isDefault = cursor.getColumnIndex("isDefault");
    if (index_isDefault != -1 && !cursor.isNull(index_isDefault)) {
      // The raw int from the cursor is stored, not a boolean, so reading it back as a flag depends
      // on getBoolValue.
      modelContainer.put("isDefault", cursor.getInt(index_isDefault));
    } else {
      modelContainer.putDefault("isDefault");
    }
    int index_serverDateTime = cursor.getColumnIndex("serverDateTime");
    if (index_serverDateTime != -1 && !cursor.isNull(index_serverDateTime)) {
      // The long is turned into a Date before storing, so the Date casts in toModel and the bind
      // methods succeed.
      modelContainer.put("serverDateTime", global_typeConverterDateConverter.getModelValue(cursor.getLong(index_serverDateTime)));
    } else {
      modelContainer.putDefault("serverDateTime");
    }
    int index_orderNo = cursor.getColumnIndex("orderNo");
    if (index_orderNo != -1 && !cursor.isNull(index_orderNo)) {
      modelContainer.put("orderNo", cursor.getInt(index_orderNo));
    } else {
      modelContainer.putDefault("orderNo");
    }
  }

  @Override
  public final ForeignKeyContainer<DEmojiPackageModel> toForeignKeyContainer(
      DEmojiPackageModel model) {
    ForeignKeyContainer<DEmojiPackageModel> foreignKeyContainer = new ForeignKeyContainer<DEmojiPackageModel>(DEmojiPackageModel.class);
    foreignKeyContainer.put(DEmojiPackageModel_Table.packageId, model.packageId);
    return foreignKeyContainer;
  }
}
