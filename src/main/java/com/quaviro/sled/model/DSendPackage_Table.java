/*
 * Holds typed handles for the id, packageModel and createTime columns of DSendPackage, and
 * converts a column name back to its handle. Every name lookup, including those made through
 * PROPERTY_CONVERTER, goes through getProperty.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

import java.util.Date;

/**
 * Column handles of `SendPackage`, used to build queries on DSendPackage. Each name must equal the
 * stored column name.
 */
public class DSendPackage_Table {
  public static final Property<String> id = new Property<String>(DSendPackage.class, "id");

  public static final Property<String> packageModel = new Property<String>(DSendPackage.class, "packageModel");

  public static final Property<Date> createTime = new Property<Date>(DSendPackage.class, "createTime");

  /**
   * Returns a new array on each call, so one caller changing it does not affect another; the order
   * is id, packageModel, createTime.
   */
  public static final IProperty[] getAllColumnProperties() {
    return new IProperty[]{id,packageModel,createTime};
  }

  public static BaseProperty getProperty(String columnName) {
    // The name is quoted first, so "name" and "`name`" resolve to the same property.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`id`": {
        return id;
      }
      case "`packageModel`": {
        return packageModel;
      }
      case "`createTime`": {
        return createTime;
      }
      default: {
        // Any name outside the three columns, including a differently cased one such as "ID", ends
        // here with IllegalArgumentException rather than a null result.
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  /**
   * Adapter for content-provider code that has only a column name; it adds no logic of its own.
   */
  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
    @Override
    public IProperty fromName(String columnName) {
      return getProperty(columnName);
    }
  };
}
