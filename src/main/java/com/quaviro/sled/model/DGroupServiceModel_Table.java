/*
 * Holds one typed handle for each of the six columns of the group service table, and maps a column
 * name to its handle for query building and for the content provider through PROPERTY_CONVERTER. A
 * name reaching getProperty is quoted first and then matched against the six cases. Any other name
 * ends in an exception rather than a null handle.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

/**
 * Column handles of `GroupService`, used to build queries on DGroupServiceModel. Each name must
 * equal the stored column name.
 */
public class DGroupServiceModel_Table {
  public static final Property<String> groupId = new Property<String>(DGroupServiceModel.class, "groupId");

  public static final Property<String> id = new Property<String>(DGroupServiceModel.class, "id");

  public static final Property<String> name = new Property<String>(DGroupServiceModel.class, "name");

  public static final Property<String> icon = new Property<String>(DGroupServiceModel.class, "icon");

  public static final Property<String> actionParams = new Property<String>(DGroupServiceModel.class, "actionParams");

  /**
   * As an IntProperty, orderNo compares and orders numerically, so 3 comes before 12.
   */
  public static final IntProperty orderNo = new IntProperty(DGroupServiceModel.class, "orderNo");

  public static final IProperty[] getAllColumnProperties() {
    // Lists the six handles in declaration order, groupId first and orderNo last, in an array
    // rebuilt on every call.
    return new IProperty[]{groupId,id,name,icon,actionParams,orderNo};
  }

  public static BaseProperty getProperty(String columnName) {
    // The name is quoted first, so "name" and "`name`" resolve to the same property.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    // For example, "actionParams" is quoted to "`actionParams`" and returns actionParams, whereas
    // "actionparams" differs in case and reaches default.
    switch (columnName) {
      case "`groupId`": {
        return groupId;
      }
      case "`id`": {
        return id;
      }
      case "`name`": {
        return name;
      }
      case "`icon`": {
        return icon;
      }
      case "`actionParams`": {
        return actionParams;
      }
      case "`orderNo`": {
        return orderNo;
      }
      // Throwing instead of returning null makes a misspelt column fail at this lookup, not later
      // inside a query.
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
