/*
 * Does the same table mapping as the item adapter, but reads and writes values held in a
 * ModelContainer keyed by column name instead of fields on a DEmojiPackageItemModel. The
 * constructor registers each column's Java type, values are fetched by name with getStringValue or
 * getIntValue, and they are bound in the same packageId, itemId, fileId, title, type, orderNo
 * order the adapter uses. toModel turns a filled container into a plain model object.
 * toForeignKeyContainer goes the other way but keeps only the two primary-key columns. exists()
 * and getPrimaryConditionClause filter on that same key pair.
 */
package com.quaviro.sled.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.container.ForeignKeyContainer;
import com.raizlabs.android.dbflow.structure.container.ModelContainer;
import com.raizlabs.android.dbflow.structure.container.ModelContainerAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public class DEmojiPackageItemModel_Container extends ModelContainerAdapter<DEmojiPackageItemModel> {
  /**
   * Creates an instance of adapter with the specified {@link DatabaseHolder}.
   */
  public DEmojiPackageItemModel_Container(DatabaseHolder databaseHolder) {
    // columnMap records the Java type for each column name. The keys must match exactly the string
    // keys used in the getStringValue, getIntValue and put calls below, or those lookups find
    // nothing.
    super();
    columnMap.put("packageId", String.class);
    columnMap.put("itemId", String.class);
    columnMap.put("fileId", String.class);
    columnMap.put("title", String.class);
    columnMap.put("type", String.class);
    // orderNo is registered as the primitive int.class, unlike the five String columns.
    columnMap.put("orderNo", int.class);
  }

  @Override
  public final Class<DEmojiPackageItemModel> getModelClass() {
    return DEmojiPackageItemModel.class;
  }

  @Override
  public final String getTableName() {
    return "`emoji_package_item_model`";
  }

  /**
   * Each string is fetched by column name and written as a value or an explicit NULL, so all six
   * keys end up in the ContentValues.
   */
  @Override
  public final void bindToInsertValues(ContentValues values,
      ModelContainer<DEmojiPackageItemModel, ?> modelContainer) {
    String packageId = modelContainer.getStringValue("packageId");
    if (packageId!= null) {
      values.put(DEmojiPackageItemModel_Table.packageId.getCursorKey(), packageId);
    } else {
      values.putNull(DEmojiPackageItemModel_Table.packageId.getCursorKey());
    }
    String itemId = modelContainer.getStringValue("itemId");
    if (itemId!= null) {
      values.put(DEmojiPackageItemModel_Table.itemId.getCursorKey(), itemId);
    } else {
      values.putNull(DEmojiPackageItemModel_Table.itemId.getCursorKey());
    }
    String fileId = modelContainer.getStringValue("fileId");
    if (fileId!= null) {
      values.put(DEmojiPackageItemModel_Table.fileId.getCursorKey(), fileId);
    } else {
      values.putNull(DEmojiPackageItemModel_Table.fileId.getCursorKey());
    }
    String title = modelContainer.getStringValue("title");
    if (title!= null) {
      values.put(DEmojiPackageItemModel_Table.title.getCursorKey(), title);
    } else {
      values.putNull(DEmojiPackageItemModel_Table.title.getCursorKey());
    }
    String type = modelContainer.getStringValue("type");
    if (type!= null) {
      values.put(DEmojiPackageItemModel_Table.type.getCursorKey(), type);
    } else {
      values.putNull(DEmojiPackageItemModel_Table.type.getCursorKey());
    }
    // orderNo has no null check; it is written from getIntValue directly.
    values.put(DEmojiPackageItemModel_Table.orderNo.getCursorKey(), modelContainer.getIntValue("orderNo"));
  }

  @Override
  public final void bindToContentValues(ContentValues values,
      ModelContainer<DEmojiPackageItemModel, ?> modelContainer) {
    bindToInsertValues(values, modelContainer);
  }

  /**
   * Binds in the same 1-based layout as the item adapter. With start = 0, packageId is ?1 and
   * orderNo is ?6, matching the column order of the adapter's INSERT strings.
   */
  @Override
  public final void bindToInsertStatement(DatabaseStatement sqLiteStatement,
      ModelContainer<DEmojiPackageItemModel, ?> modelContainer, int start) {
    String packageId = modelContainer.getStringValue("packageId");
    if (packageId!= null) {
      sqLiteStatement.bindString(start + 1, packageId);
    } else {
      sqLiteStatement.bindNull(start + 1);
    }
    String itemId = modelContainer.getStringValue("itemId");
    if (itemId!= null) {
      sqLiteStatement.bindString(start + 2, itemId);
    } else {
      sqLiteStatement.bindNull(start + 2);
    }
    String fileId = modelContainer.getStringValue("fileId");
    if (fileId!= null) {
      sqLiteStatement.bindString(start + 3, fileId);
    } else {
      sqLiteStatement.bindNull(start + 3);
    }
    String title = modelContainer.getStringValue("title");
    if (title!= null) {
      sqLiteStatement.bindString(start + 4, title);
    } else {
      sqLiteStatement.bindNull(start + 4);
    }
    String type = modelContainer.getStringValue("type");
    if (type!= null) {
      sqLiteStatement.bindString(start + 5, type);
    } else {
      sqLiteStatement.bindNull(start + 5);
    }
    sqLiteStatement.bindLong(start + 6, modelContainer.getIntValue("orderNo"));
  }

  @Override
  public final void bindToStatement(DatabaseStatement sqLiteStatement,
      ModelContainer<DEmojiPackageItemModel, ?> modelContainer) {
    bindToInsertStatement(sqLiteStatement, modelContainer, 0);
  }

  @Override
  public final boolean exists(ModelContainer<DEmojiPackageItemModel, ?> modelContainer,
      DatabaseWrapper wrapper) {
    // Counts rows matching the container's packageId and itemId; any count above zero means the
    // row exists.
    return new Select(Method.count()).from(DEmojiPackageItemModel.class).where(getPrimaryConditionClause(modelContainer)).count(wrapper) > 0;
  }

  /**
   * Both key values are read from the container by name, so a container missing either key builds
   * its condition from whatever getStringValue returns for it.
   */
  @Override
  public final ConditionGroup getPrimaryConditionClause(
      ModelContainer<DEmojiPackageItemModel, ?> modelContainer) {
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(DEmojiPackageItemModel_Table.packageId.eq(modelContainer.getStringValue("packageId")));
    clause.and(DEmojiPackageItemModel_Table.itemId.eq(modelContainer.getStringValue("itemId")));
    return clause;
  }

  /**
   * Builds a new model on each call and copies all six column values into it, with orderNo set
   * through the setter.
   */
  @Override
  public final DEmojiPackageItemModel toModel(
      ModelContainer<DEmojiPackageItemModel, ?> modelContainer) {
    DEmojiPackageItemModel model = new DEmojiPackageItemModel();
    model.packageId = modelContainer.getStringValue("packageId");
    model.itemId = modelContainer.getStringValue("itemId");
    model.fileId = modelContainer.getStringValue("fileId");
    model.title = modelContainer.getStringValue("title");
    model.type = modelContainer.getStringValue("type");
    model.setOrderNo(modelContainer.getIntValue("orderNo"));
    return model;
  }

  @Override
  public final void loadFromCursor(Cursor cursor,
      ModelContainer<DEmojiPackageItemModel, ?> modelContainer) {
    int index_packageId = cursor.getColumnIndex("packageId");
    if (index_packageId != -1 && !cursor.isNull(index_packageId)) {
      modelContainer.put("packageId", cursor.getString(index_packageId));
    } else {
      // An absent column (index -1) or a SQL NULL stores nothing from the cursor; putDefault is
      // called for that key instead.
      modelContainer.putDefault("packageId");
    }
    int index_itemId = cursor.getColumnIndex("itemId");
    if (index_itemId != -1 && !cursor.isNull(index_itemId)) {
      modelContainer.put("itemId", cursor.getString(index_itemId));
    } else {
      modelContainer.putDefault("itemId");
    }
    int index_fileId = cursor.getColumnIndex("fileId");
    if (index_fileId != -1 && !cursor.isNull(index_fileId)) {
      modelContainer.put("fileId", cursor.getString(index_fileId));
    } else {
      modelContainer.putDefault("fileId");
    }
    int index_title = cursor.getColumnIndex("title");
    if (index_title != -1 && !cursor.isNull(index_title)) {
      modelContainer.put("title", cursor.getString(index_title));
    } else {
      modelContainer.putDefault("title");
    }
    int index_type = cursor.getColumnIndex("type");
    if (index_type != -1 && !cursor.isNull(index_type)) {
      modelContainer.put("type", cursor.getString(index_type));
    } else {
      modelContainer.putDefault("type");
    }
    int index_orderNo = cursor.getColumnIndex("orderNo");
    if (index_orderNo != -1 && !cursor.isNull(index_orderNo)) {
      // orderNo is read with getInt, so the container holds an int here, consistent with the
      // int.class registered in the constructor.
      modelContainer.put("orderNo", cursor.getInt(index_orderNo));
    } else {
      modelContainer.putDefault("orderNo");
    }
  }

  @Override
  public final ForeignKeyContainer<DEmojiPackageItemModel> toForeignKeyContainer(
      DEmojiPackageItemModel model) {
    // Only packageId and itemId are stored, so the container identifies a row by its composite key
    // alone and carries none of the other four columns.
    ForeignKeyContainer<DEmojiPackageItemModel> foreignKeyContainer = new ForeignKeyContainer<DEmojiPackageItemModel>(DEmojiPackageItemModel.class);
    foreignKeyContainer.put(DEmojiPackageItemModel_Table.packageId, model.packageId);
    foreignKeyContainer.put(DEmojiPackageItemModel_Table.itemId, model.itemId);
    return foreignKeyContainer;
  }
}
