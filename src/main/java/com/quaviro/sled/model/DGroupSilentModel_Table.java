/*
 * Supplies typed handles for the three columns of the group silent table and maps a column name to
 * its handle, directly through getProperty or for the content provider through PROPERTY_CONVERTER.
 * Both paths run the same switch, so they accept and reject exactly the same names.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

import java.util.Date;

/**
 * Column handles of `GroupSilentModel`, used to build queries on DGroupSilentModel. Each name must
 * equal the stored column name.
 */
public class DGroupSilentModel_Table {
  public static final Property<String> groupId = new Property<String>(DGroupSilentModel.class, "groupId");

  public static final IntProperty silentStatus = new IntProperty(DGroupSilentModel.class, "silentStatus");

  /**
   * Typed as Date, so conditions built on lastUpdatedDate take Date values rather than raw
   * numbers.
   */
  public static final Property<Date> lastUpdatedDate = new Property<Date>(DGroupSilentModel.class, "lastUpdatedDate");

  public static final IProperty[] getAllColumnProperties() {
    // Returns groupId, silentStatus and lastUpdatedDate in that order, in a fresh array each time.
    return new IProperty[]{groupId,silentStatus,lastUpdatedDate};
  }

  public static BaseProperty getProperty(String columnName) {
    // The name is quoted first, so "name" and "`name`" resolve to the same property.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`groupId`": {
        return groupId;
      }
      case "`silentStatus`": {
        return silentStatus;
      }
      case "`lastUpdatedDate`": {
        return lastUpdatedDate;
      }
      // A column that exists only on another table, such as "orderNo", also lands here and throws.
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
    @Override
    public IProperty fromName(String columnName) {
      return getProperty(columnName);
    }
  };
}
