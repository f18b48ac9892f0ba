/*
 * Declares one static typed property for each column of the `NewAccount` table of DAccountModel,
 * and resolves column names back to those properties. getAllColumnProperties returns them in
 * column order, and getProperty maps a quoted name to its property. PROPERTY_CONVERTER exposes
 * that lookup through DBFlow's content provider interface. DAccountModel_Container reads each
 * property's cursor key when filling ContentValues and uses accountId for its row conditions.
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
 * Column handles of `NewAccount`, used to build queries on DAccountModel. Each name must equal the
 * stored column name.
 */
public class DAccountModel_Table {
  /**
   * accountId is the only property used in the container's row-identity condition and in its
   * foreign-key container.
   */
  public static final Property<String> accountId = new Property<String>(DAccountModel.class, "accountId");

  public static final Property<String> code = new Property<String>(DAccountModel.class, "code");

  public static final Property<String> name = new Property<String>(DAccountModel.class, "name");

  public static final Property<String> namePinYin = new Property<String>(DAccountModel.class, "namePinYin");

  public static final Property<String> namePY = new Property<String>(DAccountModel.class, "namePY");

  public static final Property<String> description = new Property<String>(DAccountModel.class, "description");

  public static final Property<String> icon = new Property<String>(DAccountModel.class, "icon");

  public static final Property<String> eCode = new Property<String>(DAccountModel.class, "eCode");

  public static final Property<String> actionParams = new Property<String>(DAccountModel.class, "actionParams");

  /**
   * The four int columns use IntProperty; every other column uses the generic Property.
   */
  public static final IntProperty invokeType = new IntProperty(DAccountModel.class, "invokeType");

  public static final IntProperty msgReceiveType = new IntProperty(DAccountModel.class, "msgReceiveType");

  public static final IntProperty orderNo = new IntProperty(DAccountModel.class, "orderNo");

  public static final IntProperty grade = new IntProperty(DAccountModel.class, "grade");

  /**
   * The boolean columns are typed Boolean here, although the container stores them as 1 or 0.
   */
  public static final Property<Boolean> isAllowReply = new Property<Boolean>(DAccountModel.class, "isAllowReply");

  public static final Property<Boolean> isDeleted = new Property<Boolean>(DAccountModel.class, "isDeleted");

  public static final Property<Boolean> isEnabled = new Property<Boolean>(DAccountModel.class, "isEnabled");

  public static final Property<Boolean> isFollow = new Property<Boolean>(DAccountModel.class, "isFollow");

  public static final Property<Boolean> isForceReceive = new Property<Boolean>(DAccountModel.class, "isForceReceive");

  public static final Property<Boolean> isSticky = new Property<Boolean>(DAccountModel.class, "isSticky");

  public static final Property<Boolean> isSystem = new Property<Boolean>(DAccountModel.class, "isSystem");

  /**
   * Typed Date, although the stored value is the Long produced by the container's DateConverter.
   */
  public static final Property<Date> lastUpdatedDate = new Property<Date>(DAccountModel.class, "lastUpdatedDate");

  /**
   * The order must match the column order of the adapter's insert queries.
   */
  public static final IProperty[] getAllColumnProperties() {
    // Builds a new array on each call holding all twenty-one properties. Index i matches
    // placeholder start+i+1 in DAccountModel_Container.bindToInsertStatement, so accountId at
    // index 0 goes to start+1.
    return new IProperty[]{accountId,code,name,namePinYin,namePY,description,icon,eCode,actionParams,invokeType,msgReceiveType,orderNo,grade,isAllowReply,isDeleted,isEnabled,isFollow,isForceReceive,isSticky,isSystem,lastUpdatedDate};
  }

  public static BaseProperty getProperty(String columnName) {
    // The name is quoted first, so "name" and "`name`" resolve to the same property.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    // Matching is exact and case-sensitive, so a name such as accountid is quoted to `accountid`
    // and reaches the default branch.
    switch (columnName) {
      case "`accountId`": {
        return accountId;
      }
      case "`code`": {
        return code;
      }
      case "`name`": {
        return name;
      }
      case "`namePinYin`": {
        return namePinYin;
      }
      case "`namePY`": {
        return namePY;
      }
      case "`description`": {
        return description;
      }
      case "`icon`": {
        return icon;
      }
      case "`eCode`": {
        return eCode;
      }
      case "`actionParams`": {
        return actionParams;
      }
      case "`invokeType`": {
        return invokeType;
      }
      case "`msgReceiveType`": {
        return msgReceiveType;
      }
      case "`orderNo`": {
        return orderNo;
      }
      case "`grade`": {
        return grade;
      }
      case "`isAllowReply`": {
        return isAllowReply;
      }
      case "`isDeleted`": {
        return isDeleted;
      }
      case "`isEnabled`": {
        return isEnabled;
      }
      case "`isFollow`": {
        return isFollow;
      }
      case "`isForceReceive`": {
        return isForceReceive;
      }
      case "`isSticky`": {
        return isSticky;
      }
      case "`isSystem`": {
        return isSystem;
      }
      case "`lastUpdatedDate`": {
        return lastUpdatedDate;
      }
      // Any name not listed, including a column of another table, ends in an exception rather than
      // a null property.
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  /**
   * Lets a content provider turn a column name into a property; it keeps getProperty's rule of
   * throwing on unknown names.
   */
  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
    @Override
    public IProperty fromName(String columnName) {
      return getProperty(columnName);
    }
  };
}
