/*
 * Holds the query column handles for ApplyFriendUserModel as final constants created when the
 * class loads, plus a lookup from a column name to its handle that is used directly or through
 * PROPERTY_CONVERTER.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

import java.util.Date;

/**
 * Column handles of `ApplyFriendUser`, used to build queries on ApplyFriendUserModel. Each name
 * must equal the stored column name.
 */
public class ApplyFriendUserModel_Table {
  /**
   * ApplyFriendUserModel.isExists compares this with eq to count the stored requests with one
   * user.
   */
  public static final Property<String> targetUserId = new Property<String>(ApplyFriendUserModel.class, "targetUserId");

  public static final Property<String> targetUserName = new Property<String>(ApplyFriendUserModel.class, "targetUserName");

  public static final Property<String> content = new Property<String>(ApplyFriendUserModel.class, "content");

  /**
   * Typed Boolean to match the model's boolean isReceiver field.
   */
  public static final Property<Boolean> isReceiver = new Property<Boolean>(ApplyFriendUserModel.class, "isReceiver");

  public static final Property<Date> createdDate = new Property<Date>(ApplyFriendUserModel.class, "createdDate");

  public static final IProperty[] getAllColumnProperties() {
    // Returns a new array on each call, in declaration order, so a column added above must also be
    // listed here.
    return new IProperty[]{targetUserId,targetUserName,content,isReceiver,createdDate};
  }

  public static BaseProperty getProperty(String columnName) {
    // The name is quoted first, so "name" and "`name`" resolve to the same property.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      // The case labels carry backticks because the name was quoted above: "targetUserId" becomes
      // "`targetUserId`" and matches here.
      case "`targetUserId`": {
        return targetUserId;
      }
      case "`targetUserName`": {
        return targetUserName;
      }
      case "`content`": {
        return content;
      }
      case "`isReceiver`": {
        return isReceiver;
      }
      case "`createdDate`": {
        return createdDate;
      }
      default: {
        // Any other name, including another table's column, throws instead of returning null.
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
