/*
 * Holds one DBFlow Property per column of RobotsModel, so queries name columns through typed
 * constants instead of raw strings. getAllColumnProperties returns all four, and getProperty turns
 * a column name back into its constant. PROPERTY_CONVERTER hands that same lookup to
 * BaseContentProvider, so both resolve names alike.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

/**
 * Column handles of `RobotsModel`, used to build queries on RobotsModel. Each name must equal the
 * stored column name.
 */
public class RobotsModel_Table {
  public static final Property<String> robotId = new Property<String>(RobotsModel.class, "robotId");

  public static final Property<String> name = new Property<String>(RobotsModel.class, "name");

  public static final Property<String> avatar = new Property<String>(RobotsModel.class, "avatar");

  public static final Property<String> description = new Property<String>(RobotsModel.class, "description");

  /**
   * Builds a fresh array on each call, in the order robotId, name, avatar, description.
   */
  public static final IProperty[] getAllColumnProperties() {
    return new IProperty[]{robotId,name,avatar,description};
  }

  public static BaseProperty getProperty(String columnName) {
    // The name is quoted first, so "name" and "`name`" resolve to the same property.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`robotId`": {
        return robotId;
      }
      case "`name`": {
        return name;
      }
      case "`avatar`": {
        return avatar;
      }
      case "`description`": {
        return description;
      }
      // String switch matching is case-sensitive, so a name such as robotID, or a column of
      // another table, lands here and throws.
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  /**
   * A name getProperty rejects makes fromName throw the same IllegalArgumentException.
   */
  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
    @Override
    public IProperty fromName(String columnName) {
      return getProperty(columnName);
    }
  };
}
