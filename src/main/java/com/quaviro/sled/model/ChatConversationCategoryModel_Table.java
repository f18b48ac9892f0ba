/*
 * Holds the query column handles for ChatConversationCategoryModel, with a lookup from a column
 * name to its handle that is used directly or through PROPERTY_CONVERTER.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

/**
 * Column handles of `ChatConversationCategory`, used to build queries on
 * ChatConversationCategoryModel. Each name must equal the stored column name.
 */
public class ChatConversationCategoryModel_Table {
  public static final Property<String> categoryId = new Property<String>(ChatConversationCategoryModel.class, "categoryId");

  public static final Property<String> name = new Property<String>(ChatConversationCategoryModel.class, "name");

  /**
   * orderNo is an IntProperty, which gives it an int-typed handle unlike the two String columns.
   */
  public static final IntProperty orderNo = new IntProperty(ChatConversationCategoryModel.class, "orderNo");

  public static final IProperty[] getAllColumnProperties() {
    // Built anew on each call, in the same order as the fields above.
    return new IProperty[]{categoryId,name,orderNo};
  }

  public static BaseProperty getProperty(String columnName) {
    // The name is quoted first, so "name" and "`name`" resolve to the same property.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`categoryId`": {
        return categoryId;
      }
      // getProperty("name") quotes the name to "`name`" and returns this handle, and an already
      // quoted "`name`" lands here too.
      case "`name`": {
        return name;
      }
      case "`orderNo`": {
        return orderNo;
      }
      default: {
        // Unknown names throw IllegalArgumentException instead of returning null.
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
    @Override
    public IProperty fromName(String columnName) {
      // Content provider name lookups therefore throw on the same unknown names.
      return getProperty(columnName);
    }
  };
}
