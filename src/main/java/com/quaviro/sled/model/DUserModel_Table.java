/*
 * Gives typed query handles for the columns of DUserModel and maps column names back to those
 * handles. The static property fields are built once when the class loads and are shared by every
 * query that uses them. getAllColumnProperties hands out all 34 of them in one fixed order.
 * getProperty turns a raw or backtick-quoted name into the matching field. PROPERTY_CONVERTER
 * wraps getProperty so that content-provider code can resolve column names the same way.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

import java.util.Date;

import org.json.JSONObject;

/**
 * Column handles of `User`, used to build queries on DUserModel. Each name must equal the stored
 * column name.
 */
public class DUserModel_Table {
  /**
   * Each handle binds the model class to one column name, so query code can refer to columns
   * through these fields instead of repeating string literals.
   */
  public static final Property<String> userId = new Property<String>(DUserModel.class, "userId");

  public static final Property<String> loginId = new Property<String>(DUserModel.class, "loginId");

  public static final Property<String> name = new Property<String>(DUserModel.class, "name");

  public static final Property<String> namePinYin = new Property<String>(DUserModel.class, "namePinYin");

  public static final Property<String> keyword = new Property<String>(DUserModel.class, "keyword");

  public static final Property<String> orgId = new Property<String>(DUserModel.class, "orgId");

  public static final Property<String> orgName = new Property<String>(DUserModel.class, "orgName");

  public static final Property<String> organFullName = new Property<String>(DUserModel.class, "organFullName");

  public static final Property<String> eCode = new Property<String>(DUserModel.class, "eCode");

  public static final Property<String> eName = new Property<String>(DUserModel.class, "eName");

  public static final Property<String> eShortName = new Property<String>(DUserModel.class, "eShortName");

  public static final Property<String> eFullName = new Property<String>(DUserModel.class, "eFullName");

  public static final Property<String> email = new Property<String>(DUserModel.class, "email");

  public static final Property<String> mobile = new Property<String>(DUserModel.class, "mobile");

  public static final Property<String> mobile2 = new Property<String>(DUserModel.class, "mobile2");

  public static final Property<String> mobile3 = new Property<String>(DUserModel.class, "mobile3");

  public static final Property<String> telephone = new Property<String>(DUserModel.class, "telephone");

  public static final Property<String> homeTelephone = new Property<String>(DUserModel.class, "homeTelephone");

  public static final Property<String> identityNum = new Property<String>(DUserModel.class, "identityNum");

  public static final Property<String> userNum = new Property<String>(DUserModel.class, "userNum");

  public static final Property<String> postDescription = new Property<String>(DUserModel.class, "postDescription");

  public static final Property<String> comment = new Property<String>(DUserModel.class, "comment");

  public static final Property<String> avatar = new Property<String>(DUserModel.class, "avatar");

  public static final Property<String> workStatus = new Property<String>(DUserModel.class, "workStatus");

  /**
   * The three int columns use IntProperty, so comparisons on them take primitive int values rather
   * than a boxed generic type.
   */
  public static final IntProperty type = new IntProperty(DUserModel.class, "type");

  public static final IntProperty secretLevel = new IntProperty(DUserModel.class, "secretLevel");

  public static final IntProperty orderNo = new IntProperty(DUserModel.class, "orderNo");

  /**
   * The flag columns are typed as boxed Boolean, so query values for them are passed as Boolean
   * objects.
   */
  public static final Property<Boolean> isEnable = new Property<Boolean>(DUserModel.class, "isEnable");

  public static final Property<Boolean> isFriend = new Property<Boolean>(DUserModel.class, "isFriend");

  public static final Property<Boolean> isVisible = new Property<Boolean>(DUserModel.class, "isVisible");

  public static final Property<Boolean> isMarked = new Property<Boolean>(DUserModel.class, "isMarked");

  /**
   * These last three columns hold non-primitive values (a JSON object and two dates), typed by
   * their Java class.
   */
  public static final Property<JSONObject> extraData = new Property<JSONObject>(DUserModel.class, "extraData");

  public static final Property<Date> lastUpdatedDate = new Property<Date>(DUserModel.class, "lastUpdatedDate");

  public static final Property<Date> lastUpdatedDateOnServer = new Property<Date>(DUserModel.class, "lastUpdatedDateOnServer");

  /**
   * The order must match the column order of the adapter's insert queries.
   */
  public static final IProperty[] getAllColumnProperties() {
    // A new array is built on every call, so a caller may reorder or overwrite its copy without
    // changing what later callers get. It has 34 entries: 24 String columns, 3 int columns, 4
    // Boolean columns, extraData and the two dates.
    return new IProperty[]{userId,loginId,name,namePinYin,keyword,orgId,orgName,organFullName,eCode,eName,eShortName,eFullName,email,mobile,mobile2,mobile3,telephone,homeTelephone,identityNum,userNum,postDescription,comment,avatar,workStatus,type,secretLevel,orderNo,isEnable,isFriend,isVisible,isMarked,extraData,lastUpdatedDate,lastUpdatedDateOnServer};
  }

  /**
   * Returns the shared static handle for a column name, not a new one. An unknown name ends in the
   * IllegalArgumentException below and never returns null. For example, "mobile2" becomes
   * "`mobile2`" and returns the mobile2 field.
   */
  public static BaseProperty getProperty(String columnName) {
    // The name is quoted first, so "name" and "`name`" resolve to the same property.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    // A switch on a String compares with equals, so matching is case-sensitive: "Mobile2" reaches
    // no case and throws.
    switch (columnName) {
      case "`userId`": {
        return userId;
      }
      case "`loginId`": {
        return loginId;
      }
      case "`name`": {
        return name;
      }
      case "`namePinYin`": {
        return namePinYin;
      }
      case "`keyword`": {
        return keyword;
      }
      case "`orgId`": {
        return orgId;
      }
      case "`orgName`": {
        return orgName;
      }
      case "`organFullName`": {
        return organFullName;
      }
      case "`eCode`": {
        return eCode;
      }
      case "`eName`": {
        return eName;
      }
      case "`eShortName`": {
        return eShortName;
      }
      case "`eFullName`": {
        return eFullName;
      }
      case "`email`": {
        return email;
      }
      case "`mobile`": {
        return mobile;
      }
      case "`mobile2`": {
        return mobile2;
      }
      case "`mobile3`": {
        return mobile3;
      }
      case "`telephone`": {
        return telephone;
      }
      case "`homeTelephone`": {
        return homeTelephone;
      }
      case "`identityNum`": {
        return identityNum;
      }
      case "`userNum`": {
        return userNum;
      }
      case "`postDescription`": {
        return postDescription;
      }
      case "`comment`": {
        return comment;
      }
      case "`avatar`": {
        return avatar;
      }
      case "`workStatus`": {
        return workStatus;
      }
      // This case and the two after it return IntProperty values, which are also BaseProperty
      // values, so callers get the general type here.
      case "`type`": {
        return type;
      }
      case "`secretLevel`": {
        return secretLevel;
      }
      case "`orderNo`": {
        return orderNo;
      }
      case "`isEnable`": {
        return isEnable;
      }
      case "`isFriend`": {
        return isFriend;
      }
      case "`isVisible`": {
        return isVisible;
      }
      case "`isMarked`": {
        return isMarked;
      }
      case "`extraData`": {
        return extraData;
      }
      case "`lastUpdatedDate`": {
        return lastUpdatedDate;
      }
      case "`lastUpdatedDateOnServer`": {
        return lastUpdatedDateOnServer;
      }
      // Any name outside the 34 columns lands here, including a name that is correct apart from
      // its letter case.
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  /**
   * One stateless anonymous instance is shared by all users. It adds no lookup logic of its own,
   * so an unknown name throws the same IllegalArgumentException from fromName.
   */
  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
    @Override
    public IProperty fromName(String columnName) {
      return getProperty(columnName);
    }
  };
}
