/*
 * Holds one typed Property per SignIn column for building DBFlow conditions such as
 * checkinId.eq(id). A column name maps back to its Property either directly through getProperty
 * or, for the content provider, through PROPERTY_CONVERTER. getAllColumnProperties gives the
 * columns in the adapter's bind order.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

import java.util.Date;

/**
 * Column handles of `SignIn`, used to build queries on DSignInModel. Each name must equal the
 * stored column name.
 */
public class DSignInModel_Table {
  public static final Property<String> checkinId = new Property<String>(DSignInModel.class, "checkinId");

  public static final Property<String> userId = new Property<String>(DSignInModel.class, "userId");

  public static final Property<String> userName = new Property<String>(DSignInModel.class, "userName");

  public static final Property<String> address = new Property<String>(DSignInModel.class, "address");

  /**
   * Typed Double to match the primitive double field, so conditions on it compare numbers.
   */
  public static final Property<Double> longitude = new Property<Double>(DSignInModel.class, "longitude");

  public static final Property<Double> latitude = new Property<Double>(DSignInModel.class, "latitude");

  public static final Property<String> content = new Property<String>(DSignInModel.class, "content");

  /**
   * Typed Date to match the model field, while the column itself holds the converter's INTEGER
   * form.
   */
  public static final Property<Date> checkinTime = new Property<Date>(DSignInModel.class, "checkinTime");

  /**
   * The order must match the column order of the adapter's insert queries.
   */
  public static final IProperty[] getAllColumnProperties() {
    // A new array on each call, so a caller may change it without affecting later calls.
    return new IProperty[]{checkinId,userId,userName,address,longitude,latitude,content,checkinTime};
  }

  public static BaseProperty getProperty(String columnName) {
    // The name is quoted first, so "name" and "`name`" resolve to the same property.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    // The match is exact and case-sensitive, so "`CheckinId`" falls to the default branch and
    // throws.
    switch (columnName) {
      case "`checkinId`": {
        return checkinId;
      }
      case "`userId`": {
        return userId;
      }
      case "`userName`": {
        return userName;
      }
      case "`address`": {
        return address;
      }
      case "`longitude`": {
        return longitude;
      }
      case "`latitude`": {
        return latitude;
      }
      case "`content`": {
        return content;
      }
      case "`checkinTime`": {
        return checkinTime;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  /**
   * Lets the content provider turn the column names of a request into properties, under the same
   * rules and exception as getProperty.
   */
  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
    @Override
    public IProperty fromName(String columnName) {
      return getProperty(columnName);
    }
  };
}
