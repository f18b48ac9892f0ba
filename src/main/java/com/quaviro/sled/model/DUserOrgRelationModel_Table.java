/*
 * Gives queries on DUserOrgRelationModel a handle for each of its four columns and maps a column
 * name back to that handle. userId, orgId and postDescription are string columns, and orderNo is
 * an int column held as an IntProperty. getAllColumnProperties lists the handles, getProperty
 * resolves a name to one of them, and PROPERTY_CONVERTER forwards to getProperty.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

/**
 * Column handles of `UserOrgRelation`, used to build queries on DUserOrgRelationModel. Each name
 * must equal the stored column name.
 */
public class DUserOrgRelationModel_Table {
  public static final Property<String> userId = new Property<String>(DUserOrgRelationModel.class, "userId");

  public static final Property<String> orgId = new Property<String>(DUserOrgRelationModel.class, "orgId");

  /**
   * Typed as IntProperty rather than Property, so conditions on orderNo are built from int values.
   */
  public static final IntProperty orderNo = new IntProperty(DUserOrgRelationModel.class, "orderNo");

  public static final Property<String> postDescription = new Property<String>(DUserOrgRelationModel.class, "postDescription");

  /**
   * The array order userId, orgId, orderNo, postDescription follows the field order; a new array
   * is made on each call.
   */
  public static final IProperty[] getAllColumnProperties() {
    return new IProperty[]{userId,orgId,orderNo,postDescription};
  }

  public static BaseProperty getProperty(String columnName) {
    // The name is quoted first, so "name" and "`name`" resolve to the same property.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    // Example: getProperty("orderNo") is quoted to "`orderNo`" and returns orderNo, while
    // "order_no" matches no case and throws.
    switch (columnName) {
      case "`userId`": {
        return userId;
      }
      case "`orgId`": {
        return orgId;
      }
      case "`orderNo`": {
        return orderNo;
      }
      case "`postDescription`": {
        return postDescription;
      }
      default: {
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
