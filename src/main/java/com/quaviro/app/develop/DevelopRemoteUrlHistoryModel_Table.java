package com.quaviro.app.develop;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

import java.util.Date;

/**
 * Column handles of `DevelopRemoteUrlHistoryModel`, used to build queries on
 * DevelopRemoteUrlHistoryModel. Each name must equal the stored column name.
 */
public class DevelopRemoteUrlHistoryModel_Table {
  public static final Property<String> url = new Property<String>(DevelopRemoteUrlHistoryModel.class, "url");

  public static final Property<Date> lastUsedDate = new Property<Date>(DevelopRemoteUrlHistoryModel.class, "lastUsedDate");

  /**
   * The order must match the column order of the adapter's insert queries.
   */
  public static final IProperty[] getAllColumnProperties() {
    return new IProperty[]{url,lastUsedDate};
  }

  public static BaseProperty getProperty(String columnName) {
    // The name is quoted first, so "name" and "`name`" resolve to the same property.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`url`": {
        return url;
      }
      case "`lastUsedDate`": {
        return lastUsedDate;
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
