/*
 * Holds one static, typed column handle for each of the six columns of `ReadReceiptMessage`, along
 * with a lookup from column name to handle. getAllColumnProperties returns all six handles in
 * insert order. getProperty resolves a name through a switch on its quoted form, and
 * PROPERTY_CONVERTER sends content-provider name lookups through that same switch. All three stay
 * consistent only while the switch cases and the fields name the same columns.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

import java.util.Date;

/**
 * Column handles of `ReadReceiptMessage`, used to build queries on DReadReceiptMessage. Each name
 * must equal the stored column name.
 */
public class DReadReceiptMessage_Table {
  public static final Property<String> msgId = new Property<String>(DReadReceiptMessage.class, "msgId");

  public static final Property<String> userId = new Property<String>(DReadReceiptMessage.class, "userId");

  public static final Property<String> userName = new Property<String>(DReadReceiptMessage.class, "userName");

  public static final Property<Boolean> isReaded = new Property<Boolean>(DReadReceiptMessage.class, "isReaded");

  /**
   * createTime and readTime are typed as Date, so conditions built on them take Date values rather
   * than raw numbers.
   */
  public static final Property<Date> createTime = new Property<Date>(DReadReceiptMessage.class, "createTime");

  public static final Property<Date> readTime = new Property<Date>(DReadReceiptMessage.class, "readTime");

  /**
   * The order must match the column order of the adapter's insert queries.
   */
  public static final IProperty[] getAllColumnProperties() {
    return new IProperty[]{msgId,userId,userName,isReaded,createTime,readTime};
  }

  /**
   * Resolves a column name to its handle; for example, "readTime" becomes "`readTime`" and matches
   * the last case.
   */
  public static BaseProperty getProperty(String columnName) {
    // The name is quoted first, so "name" and "`name`" resolve to the same property.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`msgId`": {
        return msgId;
      }
      case "`userId`": {
        return userId;
      }
      case "`userName`": {
        return userName;
      }
      case "`isReaded`": {
        return isReaded;
      }
      case "`createTime`": {
        return createTime;
      }
      case "`readTime`": {
        return readTime;
      }
      // Any name outside these six columns, including a column of another table, throws here
      // instead of returning null, so a caller never receives a null handle.
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  /**
   * Lets a content provider turn the column names it is given into handles; an unknown name raises
   * the same IllegalArgumentException as getProperty.
   */
  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
    @Override
    public IProperty fromName(String columnName) {
      return getProperty(columnName);
    }
  };
}
