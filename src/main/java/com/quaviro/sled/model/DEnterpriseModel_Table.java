/*
 * Keeps one static, typed handle for each of the nine columns of DEnterpriseModel's table, and
 * turns a column name back into its handle. Query code uses the constants directly. getProperty
 * and PROPERTY_CONVERTER resolve a name known only at run time and reject any name that is not one
 * of these columns.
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
 * Column handles of `Enterprise`, used to build queries on DEnterpriseModel. Each name must equal
 * the stored column name.
 */
public class DEnterpriseModel_Table {
  public static final Property<String> eCode = new Property<String>(DEnterpriseModel.class, "eCode");

  public static final Property<String> name = new Property<String>(DEnterpriseModel.class, "name");

  public static final Property<String> shortName = new Property<String>(DEnterpriseModel.class, "shortName");

  public static final Property<String> logo = new Property<String>(DEnterpriseModel.class, "logo");

  public static final Property<String> diskServiceUrl = new Property<String>(DEnterpriseModel.class, "diskServiceUrl");

  public static final Property<String> indiviConfig = new Property<String>(DEnterpriseModel.class, "indiviConfig");

  public static final IntProperty userCount = new IntProperty(DEnterpriseModel.class, "userCount");

  public static final IntProperty orderNo = new IntProperty(DEnterpriseModel.class, "orderNo");

  public static final Property<Date> lastUpdatedDate = new Property<Date>(DEnterpriseModel.class, "lastUpdatedDate");

  /**
   * The order must match the column order of the adapter's insert queries.
   */
  public static final IProperty[] getAllColumnProperties() {
    // A new array is built on each call, so a caller that changes it does not change what later
    // callers get.
    return new IProperty[]{eCode,name,shortName,logo,diskServiceUrl,indiviConfig,userCount,orderNo,lastUpdatedDate};
  }

  public static BaseProperty getProperty(String columnName) {
    // The name is quoted first, so "name" and "`name`" resolve to the same property.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    // Matching is exact and case-sensitive once the name is quoted: "ECode" becomes "`ECode`",
    // matches no case and throws.
    switch (columnName) {
      case "`eCode`": {
        return eCode;
      }
      case "`name`": {
        return name;
      }
      case "`shortName`": {
        return shortName;
      }
      case "`logo`": {
        return logo;
      }
      case "`diskServiceUrl`": {
        return diskServiceUrl;
      }
      case "`indiviConfig`": {
        return indiviConfig;
      }
      case "`userCount`": {
        return userCount;
      }
      case "`orderNo`": {
        return orderNo;
      }
      case "`lastUpdatedDate`": {
        return lastUpdatedDate;
      }
      default: {
        // An unknown name throws instead of returning null, so a column from the wrong table is
        // caught where it is looked up.
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  /**
   * Lets content provider code turn a column name into a property. It only delegates, so unknown
   * names throw here too.
   */
  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
    @Override
    public IProperty fromName(String columnName) {
      return getProperty(columnName);
    }
  };
}
