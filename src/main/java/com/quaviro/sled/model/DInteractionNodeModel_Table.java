/*
 * Provides typed handles for the four columns of the interaction node table, and resolves a column
 * name to one of them for direct queries and, through PROPERTY_CONVERTER, for the content
 * provider. Lookup quotes the name and then needs an exact, case-sensitive match with one of the
 * four cases.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

/**
 * Column handles of `InteractionNode`, used to build queries on DInteractionNodeModel. Each name
 * must equal the stored column name.
 */
public class DInteractionNodeModel_Table {
  public static final Property<String> nodeId = new Property<String>(DInteractionNodeModel.class, "nodeId");

  public static final Property<String> nodeName = new Property<String>(DInteractionNodeModel.class, "nodeName");

  public static final Property<String> parentId = new Property<String>(DInteractionNodeModel.class, "parentId");

  /**
   * orderNo is an IntProperty, so sorting on it follows number order, 9 before 10.
   */
  public static final IntProperty orderNo = new IntProperty(DInteractionNodeModel.class, "orderNo");

  public static final IProperty[] getAllColumnProperties() {
    // Returns nodeId, nodeName, parentId and orderNo in declaration order, in a new array on each
    // call.
    return new IProperty[]{nodeId,nodeName,parentId,orderNo};
  }

  public static BaseProperty getProperty(String columnName) {
    // The name is quoted first, so "name" and "`name`" resolve to the same property.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    // "parentId" becomes "`parentId`" and returns parentId; "ParentId" does not match any case and
    // reaches default.
    switch (columnName) {
      case "`nodeId`": {
        return nodeId;
      }
      case "`nodeName`": {
        return nodeName;
      }
      case "`parentId`": {
        return parentId;
      }
      case "`orderNo`": {
        return orderNo;
      }
      // Unknown names throw rather than return null, so a caller cannot build a query on a missing
      // column by mistake.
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
