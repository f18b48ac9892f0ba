/*
 * Holds one DBFlow Property per column of UdsModule, each typed as String. getAllColumnProperties
 * gives the four in a fixed order, and getProperty maps a column name, quoted or not, back to its
 * constant. PROPERTY_CONVERTER wraps getProperty for BaseContentProvider, so both resolve names
 * alike.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

/**
 * Column handles of `uds_modules`, used to build queries on UdsModule. Each name must equal the
 * stored column name.
 */
public class UdsModule_Table {
  public static final Property<String> moduleId = new Property<String>(UdsModule.class, "moduleId");

  public static final Property<String> name = new Property<String>(UdsModule.class, "name");

  public static final Property<String> version = new Property<String>(UdsModule.class, "version");

  public static final Property<String> config = new Property<String>(UdsModule.class, "config");

  /**
   * Returns a new array on each call, ordered moduleId, name, version, config.
   */
  public static final IProperty[] getAllColumnProperties() {
    return new IProperty[]{moduleId,name,version,config};
  }

  public static BaseProperty getProperty(String columnName) {
    // The name is quoted first, so "name" and "`name`" resolve to the same property.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`moduleId`": {
        return moduleId;
      }
      case "`name`": {
        return name;
      }
      case "`version`": {
        return version;
      }
      case "`config`": {
        return config;
      }
      // Case matters in the switch, so for example moduleid or Version is not found and reaches
      // this throw, as does any unknown column.
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  /**
   * fromName only delegates, so an unknown name throws IllegalArgumentException here too.
   */
  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
    @Override
    public IProperty fromName(String columnName) {
      return getProperty(columnName);
    }
  };
}
