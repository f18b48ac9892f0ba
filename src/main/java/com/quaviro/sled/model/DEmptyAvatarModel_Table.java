package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

import java.util.Date;

/**
 * Column handles of `EmptyAvatar`, used to build queries on DEmptyAvatarModel. Each name must
 * equal the stored column name.
 */
public class DEmptyAvatarModel_Table {
  public static final Property<String> avatarUrl = new Property<String>(DEmptyAvatarModel.class, "avatarUrl");

  public static final Property<Date> lastUpdatedDate = new Property<Date>(DEmptyAvatarModel.class, "lastUpdatedDate");

  /**
   * The order must match the column order of the adapter's insert queries.
   */
  public static final IProperty[] getAllColumnProperties() {
    return new IProperty[]{avatarUrl,lastUpdatedDate};
  }

  public static BaseProperty getProperty(String columnName) {
    // The name is quoted first, so "name" and "`name`" resolve to the same property.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`avatarUrl`": {
        return avatarUrl;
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
      return getProperty(columnName);
    }
  };
}
