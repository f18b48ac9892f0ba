package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

/**
 * Property constants for each column of `emoji_package_item_model`, used to build queries and
 * conditions.
 */
public class DEmojiPackageItemModel_Table {
  /**
   * Creates and holds {@link Property}s used in {@link DEmojiPackageItemModel}, which references
   * the columns in the DB.
   */
  public final static Property<String> packageId = new Property<>(DEmojiPackageItemModel.class, "packageId");

  /**
   * Creates and holds {@link Property}s used in {@link DEmojiPackageItemModel}, which references
   * the columns in the DB.
   */
  public final static Property<String> itemId = new Property<>(DEmojiPackageItemModel.class, "itemId");

  /**
   * Creates and holds {@link Property}s used in {@link DEmojiPackageItemModel}, which references
   * the columns in the DB.
   */
  public final static Property<String> fileId = new Property<>(DEmojiPackageItemModel.class, "fileId");

  /**
   * Creates and holds {@link Property}s used in {@link DEmojiPackageItemModel}, which references
   * the columns in the DB.
   */
  public final static Property<String> title = new Property<>(DEmojiPackageItemModel.class, "title");

  /**
   * Creates and holds {@link Property}s used in {@link DEmojiPackageItemModel}, which references
   * the columns in the DB.
   */
  public final static Property<String> type = new Property<>(DEmojiPackageItemModel.class, "type");

  /**
   * Creates and holds {@link Property}s used in {@link DEmojiPackageItemModel}, which references
   * the columns in the DB.
   */
  public final static IntProperty orderNo = new IntProperty(DEmojiPackageItemModel.class, "orderNo");

  /**
   * Holds all the Propery properties within a {@link DEmojiPackageItemModel} as an array.
   */
  public final static IProperty[] getAllColumnProperties(){
      // The order matches the column order of the insert statements.
      return new IProperty[] {packageId,itemId,fileId,title,type,orderNo};
  }

  /**
   * Lets a content provider turn a column name into its property through getProperty.
   */
  public final static BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
      @Override
      public IProperty fromName(String name) {
          return getProperty(name);
      }
  };
  public static BaseProperty getProperty(String columnName) {
    // Backticks are added if missing, so "packageId" and "`packageId`" both reach the same case.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch(columnName) {
      case "`packageId`": {
        return packageId;
      }
      case "`itemId`": {
        return itemId;
      }
      case "`fileId`": {
        return fileId;
      }
      case "`title`": {
        return title;
      }
      case "`type`": {
        return type;
      }
      case "`orderNo`": {
        return orderNo;
      }
      default: {
        // An unknown column throws instead of returning null.
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }
}
