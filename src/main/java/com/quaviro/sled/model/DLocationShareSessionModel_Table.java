/*
 * Gives typed handles for the five columns of the location share session table, and maps a column
 * name to its handle through getProperty or, for the content provider, through PROPERTY_CONVERTER.
 * Both paths share one switch on the quoted name, so an unmatched name throws the same exception
 * on either path.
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
 * Column handles of `LocationShareSession`, used to build queries on DLocationShareSessionModel.
 * Each name must equal the stored column name.
 */
public class DLocationShareSessionModel_Table {
  /**
   * talkWithType is an IntProperty, so eq on it takes an int value.
   */
  public static final IntProperty talkWithType = new IntProperty(DLocationShareSessionModel.class, "talkWithType");

  public static final Property<String> sessionId = new Property<String>(DLocationShareSessionModel.class, "sessionId");

  /**
   * running is typed Boolean, so conditions on it take Boolean values.
   */
  public static final Property<Boolean> running = new Property<Boolean>(DLocationShareSessionModel.class, "running");

  /**
   * joined is typed Boolean as well, like running.
   */
  public static final Property<Boolean> joined = new Property<Boolean>(DLocationShareSessionModel.class, "joined");

  /**
   * createdDate is typed Date, so range conditions such as greaterThan take Date values.
   */
  public static final Property<Date> createdDate = new Property<Date>(DLocationShareSessionModel.class, "createdDate");

  public static final IProperty[] getAllColumnProperties() {
    // Returns talkWithType, sessionId, running, joined and createdDate in that order, in a new
    // array each call.
    return new IProperty[]{talkWithType,sessionId,running,joined,createdDate};
  }

  public static BaseProperty getProperty(String columnName) {
    // The name is quoted first, so "name" and "`name`" resolve to the same property.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    // A name that already has backticks, such as "`createdDate`", is expected to come out of
    // quoteIfNeeded unchanged and matches the same case as "createdDate".
    switch (columnName) {
      case "`talkWithType`": {
        return talkWithType;
      }
      case "`sessionId`": {
        return sessionId;
      }
      case "`running`": {
        return running;
      }
      case "`joined`": {
        return joined;
      }
      case "`createdDate`": {
        return createdDate;
      }
      // Thrown for any name outside the five cases, including a correct name in the wrong case.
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
