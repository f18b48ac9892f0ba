/*
 * Holds the typed column properties of the emoji_package_model table and resolves column names to
 * them. getAllColumnProperties lists them in the same order as the adapters' insert column list.
 * getProperty, which PROPERTY_CONVERTER also calls, maps a name to its property after quoting it.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

import java.util.Date;

public class DEmojiPackageModel_Table {
  public static final Property<String> packageId = new Property<String>(DEmojiPackageModel.class, "packageId");

  public static final Property<String> packageName = new Property<String>(DEmojiPackageModel.class, "packageName");

  public static final Property<String> icon = new Property<String>(DEmojiPackageModel.class, "icon");

  public static final Property<Boolean> isDefault = new Property<Boolean>(DEmojiPackageModel.class, "isDefault");

  public static final Property<Date> serverDateTime = new Property<Date>(DEmojiPackageModel.class, "serverDateTime");

  /**
   * orderNo is the one column typed as IntProperty. The others use the generic Property.
   */
  public static final IntProperty orderNo = new IntProperty(DEmojiPackageModel.class, "orderNo");

  public static final IProperty[] getAllColumnProperties() {
    // Builds a new array on every call, in the same order as the insert column list.
    return new IProperty[]{packageId,packageName,icon,isDefault,serverDateTime,orderNo};
  }

  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
    @Override
    public IProperty fromName(String name) {
      return getProperty(name);
    }
  };

  public static BaseProperty getProperty(String columnName) {
    // Quoting first lets the bare name and the backticked name of a column reach the same case
    // label, because every label is in backticks.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    // String switches compare exactly, so a name that differs only in letter case matches no
    // label.
    switch (columnName) {
      case "`packageId`": {
        return packageId;
      }
      case "`packageName`": {
        return packageName;
      }
      case "`icon`": {
        return icon;
      }
      case "`isDefault`": {
        return isDefault;
      }
      case "`serverDateTime`": {
        return serverDateTime;
      }
      case "`orderNo`": {
        return orderNo;
      }
      // Any name that is not one of the six columns throws. The method never returns null.
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }
}
