/*
 * Declares one typed DBFlow Property for each ChatConversation column so queries can refer to
 * columns safely, and maps column names back to those properties. getAllColumnProperties lists the
 * columns in the order the adapter binds them. getProperty quotes the incoming name and switches
 * on the quoted form, and PROPERTY_CONVERTER exposes that lookup to BaseContentProvider.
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
 * This is generated code. Please do not modify
 */
public class DChatConversationModel_Table {
  /**
   * Lets the content provider turn a column name into a property; it delegates to getProperty, so
   * unknown names throw.
   */
  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
    public IProperty fromName(String name) {
      return getProperty(name);
    }
  };

  public static final Property<String> talkWithId = new Property<String>(DChatConversationModel.class, "talkWithId");

  /**
   * The column actually stores the INTEGER written by the adapter's DateConverter, not a Date.
   */
  public static final Property<Date> topTime = new Property<Date>(DChatConversationModel.class, "topTime");

  /**
   * This is typed Boolean, but the column holds 1 or 0 as bound by the adapter.
   */
  public static final Property<Boolean> isNoNotify = new Property<Boolean>(DChatConversationModel.class, "isNoNotify");

  public static final Property<String> draft = new Property<String>(DChatConversationModel.class, "draft");

  public static final Property<Date> draftTime = new Property<Date>(DChatConversationModel.class, "draftTime");

  /**
   * unreadCount is the only column declared as IntProperty, matching the primitive int in the
   * model.
   */
  public static final IntProperty unreadCount = new IntProperty(DChatConversationModel.class, "unreadCount");

  public static final Property<String> msgId = new Property<String>(DChatConversationModel.class, "msgId");

  public static final Property<String> tag = new Property<String>(DChatConversationModel.class, "tag");

  public static final Property<Date> lastReadTime = new Property<Date>(DChatConversationModel.class, "lastReadTime");

  public static final Property<String> categoryId = new Property<String>(DChatConversationModel.class, "categoryId");

  public static final Property<Boolean> isForcedTop = new Property<Boolean>(DChatConversationModel.class, "isForcedTop");

  public static final Property<Boolean> isDelete = new Property<Boolean>(DChatConversationModel.class, "isDelete");

  public static final Property<Integer> talkWithType = new Property<Integer>(DChatConversationModel.class, "talkWithType");

  public static final Property<String> talkWithName = new Property<String>(DChatConversationModel.class, "talkWithName");

  public static final Property<String> talkWithCompany = new Property<String>(DChatConversationModel.class, "talkWithCompany");

  public static final Property<Date> msgClearTime = new Property<Date>(DChatConversationModel.class, "msgClearTime");

  /**
   * A new array is built on each call, in the same order as the adapter's bind positions 1 through
   * 16.
   */
  public static final IProperty[] getAllColumnProperties() {
    return new IProperty[]{talkWithId,topTime,isNoNotify,draft,draftTime,unreadCount,msgId,tag,lastReadTime,categoryId,isForcedTop,isDelete,talkWithType,talkWithName,talkWithCompany,msgClearTime};
  }

  public static BaseProperty getProperty(String columnName) {
    // Adds backticks when they are missing, so "draft" and "`draft`" both reach the same case
    // below.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`talkWithId`": {
        return talkWithId;
      }
      case "`topTime`": {
        return topTime;
      }
      case "`isNoNotify`": {
        return isNoNotify;
      }
      case "`draft`": {
        return draft;
      }
      case "`draftTime`": {
        return draftTime;
      }
      case "`unreadCount`": {
        return unreadCount;
      }
      case "`msgId`": {
        return msgId;
      }
      case "`tag`": {
        return tag;
      }
      case "`lastReadTime`": {
        return lastReadTime;
      }
      case "`categoryId`": {
        return categoryId;
      }
      case "`isForcedTop`": {
        return isForcedTop;
      }
      case "`isDelete`": {
        return isDelete;
      }
      case "`talkWithType`": {
        return talkWithType;
      }
      case "`talkWithName`": {
        return talkWithName;
      }
      case "`talkWithCompany`": {
        return talkWithCompany;
      }
      case "`msgClearTime`": {
        return msgClearTime;
      }
      // Any name that matches none of the sixteen columns throws, including a column from another
      // table or a name in different letter case.
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }
}
