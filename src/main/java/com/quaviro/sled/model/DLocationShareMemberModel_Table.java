/*
 * Declares one typed Property for each `LocationShareMember` column. Queries use these for
 * conditions, and the adapter and container use them for cursor keys and key clauses.
 * getAllColumnProperties lists them in column order. getProperty, which is also reached through
 * PROPERTY_CONVERTER, maps a column name back to its Property.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

import java.util.Date;

/**
 * Column handles of `LocationShareMember`, used to build queries on DLocationShareMemberModel.
 * Each name must equal the stored column name.
 */
public class DLocationShareMemberModel_Table {
  public static final Property<String> sessionId = new Property<String>(DLocationShareMemberModel.class, "sessionId");

  public static final Property<String> userId = new Property<String>(DLocationShareMemberModel.class, "userId");

  public static final Property<String> userName = new Property<String>(DLocationShareMemberModel.class, "userName");

  /**
   * Typed as the boxed Double, while the model field is the primitive double.
   */
  public static final Property<Double> latitude = new Property<Double>(DLocationShareMemberModel.class, "latitude");

  public static final Property<Double> longitude = new Property<Double>(DLocationShareMemberModel.class, "longitude");

  /**
   * Typed as Date, the model's type, while the column itself stores the converter's Long.
   */
  public static final Property<Date> lastUpdatedDate = new Property<Date>(DLocationShareMemberModel.class, "lastUpdatedDate");

  /**
   * The order must match the column order of the adapter's insert queries.
   */
  public static final IProperty[] getAllColumnProperties() {
    // A new array is built on each call, so a caller that changes it does not affect other
    // callers.
    return new IProperty[]{sessionId,userId,userName,latitude,longitude,lastUpdatedDate};
  }

  public static BaseProperty getProperty(String columnName) {
    // The name is quoted first, so "name" and "`name`" resolve to the same property.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    // For example, "userId" is quoted to "`userId`" and returns the userId property, while a
    // column name from another table falls to the default branch.
    switch (columnName) {
      case "`sessionId`": {
        return sessionId;
      }
      case "`userId`": {
        return userId;
      }
      case "`userName`": {
        return userName;
      }
      case "`latitude`": {
        return latitude;
      }
      case "`longitude`": {
        return longitude;
      }
      case "`lastUpdatedDate`": {
        return lastUpdatedDate;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
    @Override
    public IProperty fromName(String columnName) {
      // Content-provider lookups go through the same switch, so an unknown name throws
      // IllegalArgumentException there too.
      return getProperty(columnName);
    }
  };
}
