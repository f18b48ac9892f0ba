/*
 * Holds one static property per column of the `partTimeServiceCategory` table, which the adapter
 * and container use for cursor keys, condition clauses and the column list. getProperty resolves a
 * column name to its property, and PROPERTY_CONVERTER exposes that same lookup for DBFlow's
 * BaseContentProvider.
 */
package com.quaviro.sled.model.appmarket;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

public class PartTimeServiceCategoryModel_Table {
  /**
   * Primary Key
   */
  public static final Property<String> id = new Property<String>(PartTimeServiceCategoryModel.class,
      "id");

  /**
   * Primary Key
   */
  public static final Property<String> ecode = new Property<String>(PartTimeServiceCategoryModel.class,
      "ecode");

  /**
   * 名称
   */
  public static final Property<String> name = new Property<String>(PartTimeServiceCategoryModel.class,
      "name");

  /**
   * 图标
   */
  public static final Property<String> icon = new Property<String>(PartTimeServiceCategoryModel.class,
      "icon");

  /**
   * 备注
   */
  public static final Property<String> remarks = new Property<String>(PartTimeServiceCategoryModel.class,
      "remarks");

  /**
   * 服务数
   */
  public static final IntProperty serviceCount = new IntProperty(PartTimeServiceCategoryModel.class,
      "serviceCount");

  /**
   * 排序号
   */
  public static final IntProperty orderNo = new IntProperty(PartTimeServiceCategoryModel.class,
      "orderNo");

  /**
   * Delegates to getProperty, so an unknown name throws here as well.
   */
  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
    @Override
    public IProperty fromName(String name) {
      return getProperty(name);
    }
  };

  /**
   * Builds a new array on every call, in the same column order as the insert queries and binding
   * positions.
   */
  public static final IProperty[] getAllColumnProperties() {
    return new IProperty[]{id,ecode,name,icon,remarks,serviceCount,orderNo};
  }

  public static BaseProperty getProperty(String columnName) {
    // Names are brought to backtick-quoted form before the switch, so both "orderNo" and an
    // already quoted name reach the orderNo case.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`id`": return id;
      case "`ecode`": return ecode;
      case "`name`": return name;
      case "`icon`": return icon;
      case "`remarks`": return remarks;
      case "`serviceCount`": return serviceCount;
      case "`orderNo`": return orderNo;
      // Any name outside the seven columns, including a column of another table, ends here.
      default: throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
    }
  }
}
