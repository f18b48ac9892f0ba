/*
 * Declares one static typed handle per column of the organization table, each pairing a column
 * name with its value type (text, int, boolean or date), for use in DBFlow query conditions.
 * getAllColumnProperties hands out every handle in a fixed order. getProperty turns a column name
 * back into its handle, and PROPERTY_CONVERTER exposes that same lookup to DBFlow's
 * content-provider layer. All members are static and final, so there is no per-instance state to
 * manage.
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
 * Column handles of `Organization`, used to build queries on DOrganizationModel. Each name must
 * equal the stored column name.
 */
public class DOrganizationModel_Table {
  /**
   * The second constructor argument is the column name; getProperty below must have a matching
   * quoted case for it, or lookups of this column throw.
   */
  public static final Property<String> orgId = new Property<String>(DOrganizationModel.class, "orgId");

  public static final Property<String> parentId = new Property<String>(DOrganizationModel.class, "parentId");

  public static final Property<String> name = new Property<String>(DOrganizationModel.class, "name");

  public static final Property<String> fullName = new Property<String>(DOrganizationModel.class, "fullName");

  public static final Property<String> code = new Property<String>(DOrganizationModel.class, "code");

  public static final Property<String> fullcode = new Property<String>(DOrganizationModel.class, "fullcode");

  public static final Property<String> orgNum = new Property<String>(DOrganizationModel.class, "orgNum");

  public static final Property<String> keyword = new Property<String>(DOrganizationModel.class, "keyword");

  public static final Property<String> email = new Property<String>(DOrganizationModel.class, "email");

  public static final Property<String> telephone = new Property<String>(DOrganizationModel.class, "telephone");

  public static final Property<String> notes = new Property<String>(DOrganizationModel.class, "notes");

  public static final Property<String> eCode = new Property<String>(DOrganizationModel.class, "eCode");

  /**
   * Integer columns use IntProperty, which offers int comparisons in place of a boxed type
   * argument.
   */
  public static final IntProperty orderNo = new IntProperty(DOrganizationModel.class, "orderNo");

  public static final IntProperty bulletinCount = new IntProperty(DOrganizationModel.class, "bulletinCount");

  public static final IntProperty userCount = new IntProperty(DOrganizationModel.class, "userCount");

  public static final IntProperty childOrgCount = new IntProperty(DOrganizationModel.class, "childOrgCount");

  public static final IntProperty childUserCount = new IntProperty(DOrganizationModel.class, "childUserCount");

  public static final Property<Boolean> isEnableChat = new Property<Boolean>(DOrganizationModel.class, "isEnableChat");

  public static final Property<Date> lastUpdatedDate = new Property<Date>(DOrganizationModel.class, "lastUpdatedDate");

  /**
   * The order must match the column order of the adapter's insert queries.
   */
  public static final IProperty[] getAllColumnProperties() {
    // A new array is built on every call, so a caller that reorders or overwrites entries does not
    // affect later callers. It holds all 19 handles.
    return new IProperty[]{orgId,parentId,name,fullName,code,fullcode,orgNum,keyword,email,telephone,notes,eCode,orderNo,bulletinCount,userCount,childOrgCount,childUserCount,isEnableChat,lastUpdatedDate};
  }

  public static BaseProperty getProperty(String columnName) {
    // The name is quoted first, so "name" and "`name`" resolve to the same property.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    // Matching is exact string equality on the quoted form, so case counts: "orgId" becomes
    // "`orgId`" and matches, while "orgid" falls through to the default and throws.
    switch (columnName) {
      case "`orgId`": {
        return orgId;
      }
      case "`parentId`": {
        return parentId;
      }
      case "`name`": {
        return name;
      }
      case "`fullName`": {
        return fullName;
      }
      case "`code`": {
        return code;
      }
      case "`fullcode`": {
        return fullcode;
      }
      case "`orgNum`": {
        return orgNum;
      }
      case "`keyword`": {
        return keyword;
      }
      case "`email`": {
        return email;
      }
      case "`telephone`": {
        return telephone;
      }
      case "`notes`": {
        return notes;
      }
      case "`eCode`": {
        return eCode;
      }
      case "`orderNo`": {
        return orderNo;
      }
      case "`bulletinCount`": {
        return bulletinCount;
      }
      case "`userCount`": {
        return userCount;
      }
      case "`childOrgCount`": {
        return childOrgCount;
      }
      case "`childUserCount`": {
        return childUserCount;
      }
      case "`isEnableChat`": {
        return isEnableChat;
      }
      case "`lastUpdatedDate`": {
        return lastUpdatedDate;
      }
      default: {
        // An unknown name is an error, not a null result, so callers never receive a missing
        // handle.
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  /**
   * Delegates straight to getProperty, so the same quoting applies and an unknown column name
   * throws IllegalArgumentException out of fromName.
   */
  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
    @Override
    public IProperty fromName(String columnName) {
      return getProperty(columnName);
    }
  };
}
