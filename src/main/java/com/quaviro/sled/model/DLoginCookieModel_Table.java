/*
 * Holds typed handles for the five cookie columns, and resolves a column name to its handle for
 * queries and, through PROPERTY_CONVERTER, for the content provider. expiresIn holds the absolute
 * millisecond time that DLoginCookieModel stores, so conditions on it compare against times, not
 * durations.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.LongProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

/**
 * Column handles of `LoginCookie`, used to build queries on DLoginCookieModel. Each name must
 * equal the stored column name.
 */
public class DLoginCookieModel_Table {
  public static final Property<String> name = new Property<String>(DLoginCookieModel.class, "name");

  public static final Property<String> value = new Property<String>(DLoginCookieModel.class, "value");

  public static final Property<String> domain = new Property<String>(DLoginCookieModel.class, "domain");

  public static final Property<String> path = new Property<String>(DLoginCookieModel.class, "path");

  /**
   * A value of 0 or less means a session cookie, since getExpires returns null for it. As a
   * result, expiresIn.lessThan(now) also matches session cookies stored with 0 unless they are
   * excluded.
   */
  public static final LongProperty expiresIn = new LongProperty(DLoginCookieModel.class, "expiresIn");

  public static final IProperty[] getAllColumnProperties() {
    // Returns name, value, domain, path and expiresIn in declaration order, in a fresh array on
    // each call.
    return new IProperty[]{name,value,domain,path,expiresIn};
  }

  public static BaseProperty getProperty(String columnName) {
    // The name is quoted first, so "name" and "`name`" resolve to the same property.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    // "path" is quoted to "`path`" and returns path, while "Path" differs in case and reaches
    // default.
    switch (columnName) {
      case "`name`": {
        return name;
      }
      case "`value`": {
        return value;
      }
      case "`domain`": {
        return domain;
      }
      case "`path`": {
        return path;
      }
      case "`expiresIn`": {
        return expiresIn;
      }
      default: {
        // An unknown name always throws, so neither direct callers nor the converter ever receive
        // a null handle.
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  /**
   * Delegates to getProperty, so content-provider lookups follow the same quoting and matching
   * rules.
   */
  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
    @Override
    public IProperty fromName(String columnName) {
      return getProperty(columnName);
    }
  };
}
