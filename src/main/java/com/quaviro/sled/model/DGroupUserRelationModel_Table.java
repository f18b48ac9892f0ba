/*
 * Declares one typed DBFlow property per column of the Rela_GroupUser table for building query
 * conditions, such as the key clause in the adapter, and resolves column names back to these
 * properties. The order in getAllColumnProperties matches the twelve columns of the adapter's
 * insert statements.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.LongProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

import java.util.Date;

public class DGroupUserRelationModel_Table {
  /**
   * Lets content-provider code turn a column name into a property; it defers to getProperty and so
   * also throws for unknown names.
   */
  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
    @Override
    public IProperty fromName(String name) {
      return getProperty(name);
    }
  };

  public static final Property<String> groupId = new Property<>(DGroupUserRelationModel.class, "groupId");

  public static final Property<String> userId = new Property<>(DGroupUserRelationModel.class, "userId");

  public static final Property<String> name = new Property<>(DGroupUserRelationModel.class, "name");

  public static final IntProperty memberRole = new IntProperty(DGroupUserRelationModel.class, "memberRole");

  /**
   * Typed as Date, while the stored value is the Long produced by the adapter's DateConverter.
   */
  public static final Property<Date> lastUpdatedDate = new Property<>(DGroupUserRelationModel.class, "lastUpdatedDate");

  public static final IntProperty status = new IntProperty(DGroupUserRelationModel.class, "status");

  /**
   * Typed as Boolean, while the column is an INTEGER holding the 1 or 0 the adapter writes.
   */
  public static final Property<Boolean> isUserEnable = new Property<>(DGroupUserRelationModel.class, "isUserEnable");

  public static final IntProperty silentStatus = new IntProperty(DGroupUserRelationModel.class, "silentStatus");

  public static final LongProperty silentExpireTime = new LongProperty(DGroupUserRelationModel.class, "silentExpireTime");

  public static final Property<String> nickName = new Property<>(DGroupUserRelationModel.class, "nickName");

  public static final IntProperty orderNo = new IntProperty(DGroupUserRelationModel.class, "orderNo");

  public static final Property<String> namePinYin = new Property<>(DGroupUserRelationModel.class, "namePinYin");

  public static final IProperty[] getAllColumnProperties() {
    // Builds a new array on every call, so a caller that changes the array does not affect later
    // calls.
    return new IProperty[]{groupId,userId,name,memberRole,lastUpdatedDate,status,isUserEnable,silentStatus,silentExpireTime,nickName,orderNo,namePinYin};
  }

  public static BaseProperty getProperty(String columnName) {
    // Normalises the name to its backtick-quoted form so the quoted case labels match; for
    // example, groupId and `groupId` both return the groupId property.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`groupId`": {
        return groupId;
      }
      case "`userId`": {
        return userId;
      }
      case "`name`": {
        return name;
      }
      case "`memberRole`": {
        return memberRole;
      }
      case "`lastUpdatedDate`": {
        return lastUpdatedDate;
      }
      case "`status`": {
        return status;
      }
      case "`isUserEnable`": {
        return isUserEnable;
      }
      case "`silentStatus`": {
        return silentStatus;
      }
      case "`silentExpireTime`": {
        return silentExpireTime;
      }
      case "`nickName`": {
        return nickName;
      }
      case "`orderNo`": {
        return orderNo;
      }
      case "`namePinYin`": {
        return namePinYin;
      }
      default: {
        // Misspelt names and names of other tables' columns end here rather than returning null.
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }
}
