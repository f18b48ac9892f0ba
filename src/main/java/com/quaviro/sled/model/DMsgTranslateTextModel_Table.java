/*
 * Declares typed column handles for the MsgTranslateText table, used in where and order clauses
 * such as DMsgTranslateTextModel.getById. It also resolves a column name back to its handle, both
 * for the adapter and, through PROPERTY_CONVERTER, for content-provider lookups.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

public class DMsgTranslateTextModel_Table {
  public static final Property<String> msgId = new Property(DMsgTranslateTextModel.class, "msgId");

  public static final Property<String> convertedText = new Property(DMsgTranslateTextModel.class, "convertedText");

  public static final IntProperty state = new IntProperty(DMsgTranslateTextModel.class, "state");

  /**
   * Builds a new array on each call, in the same column order as the adapter's insert queries.
   */
  public static final IProperty[] getAllColumnProperties() {
    return new IProperty[]{msgId,convertedText,state};
  }

  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
    public IProperty fromName(String propertyName) {
      return DMsgTranslateTextModel_Table.getProperty(propertyName);
    }
  };

  /**
   * The name is quoted first, so "msgId" and "`msgId`" both match; any other name, including
   * another table's column, throws IllegalArgumentException.
   */
  public static BaseProperty getProperty(String columnName) {
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`msgId`": {
        return msgId;
      }
      case "`convertedText`": {
        return convertedText;
      }
      case "`state`": {
        return state;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }
}
