/*
 * Names the msgId, talkWithId and readTime columns for DeleteAfterReadMessageModel queries, and
 * looks up a handle by column name. DeleteAfterReadMessageModel.getList orders its results by the
 * readTime handle defined here, so that list depends on "readTime" matching the stored column.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

import java.util.Date;

/**
 * Column handles of `DeleteAfterReadMessage`, used to build queries on
 * DeleteAfterReadMessageModel. Each name must equal the stored column name.
 */
public class DeleteAfterReadMessageModel_Table {
  public static final Property<String> msgId = new Property<String>(DeleteAfterReadMessageModel.class, "msgId");

  public static final Property<String> talkWithId = new Property<String>(DeleteAfterReadMessageModel.class, "talkWithId");

  /**
   * Date-typed handle; getList sorts ascending on it, so the earliest-read message comes first.
   */
  public static final Property<Date> readTime = new Property<Date>(DeleteAfterReadMessageModel.class, "readTime");

  public static final IProperty[] getAllColumnProperties() {
    return new IProperty[]{msgId,talkWithId,readTime};
  }

  public static BaseProperty getProperty(String columnName) {
    // The name is quoted first, so "name" and "`name`" resolve to the same property.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    // Only the three quoted names match; anything else reaches the default and throws
    // IllegalArgumentException.
    switch (columnName) {
      case "`msgId`": {
        return msgId;
      }
      case "`talkWithId`": {
        return talkWithId;
      }
      case "`readTime`": {
        return readTime;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  /**
   * Delegates straight to getProperty, so unknown names throw here as well.
   */
  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
    @Override
    public IProperty fromName(String columnName) {
      return getProperty(columnName);
    }
  };
}
