/*
 * Declares one DBFlow Property per GroupInvite column for building typed query conditions, lists
 * them all for the adapter, and maps a column name back to its Property through getProperty, which
 * PROPERTY_CONVERTER exposes to content providers.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

import java.util.Date;

/**
 * Column handles of `GroupInvite`, used to build queries on GroupInviteModel. Each name must equal
 * the stored column name.
 */
public class GroupInviteModel_Table {
  /**
   * Each Property is tied to GroupInviteModel and the column name, so conditions such as
   * groupId.eq(id) render against this table.
   */
  public static final Property<String> groupId = new Property<String>(GroupInviteModel.class, "groupId");

  public static final Property<String> groupName = new Property<String>(GroupInviteModel.class, "groupName");

  public static final Property<String> senderId = new Property<String>(GroupInviteModel.class, "senderId");

  public static final Property<String> senderName = new Property<String>(GroupInviteModel.class, "senderName");

  public static final Property<String> receiverId = new Property<String>(GroupInviteModel.class, "receiverId");

  public static final Property<String> receiverName = new Property<String>(GroupInviteModel.class, "receiverName");

  public static final Property<String> content = new Property<String>(GroupInviteModel.class, "content");

  /**
   * Typed as Date to match the model field, though the column itself holds INTEGER milliseconds.
   */
  public static final Property<Date> createdDate = new Property<Date>(GroupInviteModel.class, "createdDate");

  /**
   * The order must match the column order of the adapter's insert queries.
   */
  public static final IProperty[] getAllColumnProperties() {
    return new IProperty[]{groupId,groupName,senderId,senderName,receiverId,receiverName,content,createdDate};
  }

  public static BaseProperty getProperty(String columnName) {
    // The name is quoted first, so "name" and "`name`" resolve to the same property.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    // Java's string switch is case-sensitive: "groupid" quotes to "`groupid`", matches no case and
    // reaches the exception below.
    switch (columnName) {
      case "`groupId`": {
        return groupId;
      }
      case "`groupName`": {
        return groupName;
      }
      case "`senderId`": {
        return senderId;
      }
      case "`senderName`": {
        return senderName;
      }
      case "`receiverId`": {
        return receiverId;
      }
      case "`receiverName`": {
        return receiverName;
      }
      case "`content`": {
        return content;
      }
      case "`createdDate`": {
        return createdDate;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  /**
   * Wraps getProperty so code that knows only a column name, such as a content provider, can get
   * the Property; unknown names throw the same IllegalArgumentException.
   */
  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
    @Override
    public IProperty fromName(String columnName) {
      return getProperty(columnName);
    }
  };
}
