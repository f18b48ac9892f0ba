/*
 * Holds the typed column properties of the `Nodisturbing` table, which query builders use for
 * typed conditions such as the instanceId equality used by the adapter. getAllColumnProperties
 * lists them in the table's column order. getProperty resolves a column name to its property: it
 * quotes the name first, then switches on the quoted form, and throws for unknown names.
 * PROPERTY_CONVERTER exposes the same lookup to DBFlow's content-provider support.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

import java.util.Date;

public class NoDisturbingModel_Table {
  public static final Property<String> instanceId = new Property<String>(NoDisturbingModel.class, "instanceId");

  public static final IntProperty instanceType = new IntProperty(NoDisturbingModel.class, "instanceType");

  public static final IntProperty msgReceiveMode = new IntProperty(NoDisturbingModel.class, "msgReceiveMode");

  public static final Property<Date> lastUpdatedDate = new Property<Date>(NoDisturbingModel.class, "lastUpdatedDate");

  public static final IProperty[] getAllColumnProperties() {
    // A new array is built on each call, in the same order as the INSERT column list.
    return new IProperty[]{instanceId,instanceType,msgReceiveMode,lastUpdatedDate};
  }

  public static BaseProperty getProperty(String columnName) {
    // The name is quoted first because the cases below are in backtick form; this lets both
    // instanceId and `instanceId` match.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`instanceId`": {
        return instanceId;
      }
      case "`instanceType`": {
        return instanceType;
      }
      case "`msgReceiveMode`": {
        return msgReceiveMode;
      }
      case "`lastUpdatedDate`": {
        return lastUpdatedDate;
      }
      default: {
        // Unknown names throw an exception instead of returning null, so a column name from
        // another table fails immediately.
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  /**
   * Delegates to getProperty, so the content provider accepts exactly the names the switch
   * accepts.
   */
  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
    @Override
    public IProperty fromName(String columnName) {
      return getProperty(columnName);
    }
  };
}
