package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

/**
 * Column handles of `BusinessConfigs`, used to build queries on BusinessConfigsModel. Each name
 * must equal the stored column name.
 */
public class BusinessConfigsModel_Table {
  public static final Property<String> code = new Property<String>(BusinessConfigsModel.class, "code");

  public static final Property<String> value = new Property<String>(BusinessConfigsModel.class, "value");

  /**
   * The order must match the column order of the adapter's insert queries.
   */
  public static final IProperty[] getAllColumnProperties() {
    return new IProperty[]{code,value};
  }

  public static BaseProperty getProperty(String columnName) {
    // The name is quoted first, so "name" and "`name`" resolve to the same property.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`code`": {
        return code;
      }
      case "`value`": {
        return value;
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
