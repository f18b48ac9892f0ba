/*
 * Maps the stick table's three columns to typed property objects for queries on DMsgStickModel,
 * and resolves a column name back to one of them. getProperty is the single lookup path:
 * PROPERTY_CONVERTER forwards to it, so content-provider lookups and direct calls accept the same
 * names and fail the same way.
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
 * Column handles of `MsgStick`, used to build queries on DMsgStickModel. Each name must equal the
 * stored column name.
 */
public class DMsgStickModel_Table {
  public static final Property<String> stickId = new Property<String>(DMsgStickModel.class, "stickId");

  public static final Property<Date> stickTime = new Property<Date>(DMsgStickModel.class, "stickTime");

  public static final IntProperty type = new IntProperty(DMsgStickModel.class, "type");

  /**
   * Builds a new array on each call, with the columns in declaration order: stickId, stickTime,
   * type.
   */
  public static final IProperty[] getAllColumnProperties() {
    return new IProperty[]{stickId,stickTime,type};
  }

  public static BaseProperty getProperty(String columnName) {
    // The name is quoted first, so "name" and "`name`" resolve to the same property.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    // A String switch compares with equals, so matching is case-sensitive: "stickTime" becomes
    // "`stickTime`" and returns stickTime, while "StickTime" falls through to the default.
    switch (columnName) {
      case "`stickId`": {
        return stickId;
      }
      case "`stickTime`": {
        return stickTime;
      }
      case "`type`": {
        return type;
      }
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
