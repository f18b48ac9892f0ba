/*
 * Holds one typed query property per column of the FileUploadBlock table and resolves column names
 * back to those properties. FileUploadBlockModel builds its delete, select and update conditions
 * from these properties. FileUploadBlockModel_Adapter uses them for content-value keys, the
 * primary-key clause and column lookup by name.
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

import org.json.JSONObject;

public class FileUploadBlockModel_Table {
/**
   * Resolves a column name to the matching property of this table.
   */
  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
    @Override
    public IProperty fromName(String propertyName) {
      return getProperty(propertyName);
    }
  };

  public static final IntProperty id = new IntProperty(FileUploadBlockModel.class, "id");

  public static final Property<String> uploadId = new Property<String>(FileUploadBlockModel.class, "uploadId");

  public static final IntProperty state = new IntProperty(FileUploadBlockModel.class, "state");

  public static final LongProperty limit = new LongProperty(FileUploadBlockModel.class, "limit");

  public static final LongProperty offset = new LongProperty(FileUploadBlockModel.class, "offset");

  public static final Property<String> uploadUrl = new Property<String>(FileUploadBlockModel.class, "uploadUrl");

  public static final Property<String> blockFileId = new Property<String>(FileUploadBlockModel.class, "blockFileId");

  /**
   * Typed by the model's field type, JSONObject, although the column itself holds the text written
   * by the JSON converter.
   */
  public static final Property<JSONObject> headers = new Property<JSONObject>(FileUploadBlockModel.class, "headers");

  /**
   * Typed as Date, while the column holds the integer written by the Date converter.
   */
  public static final Property<Date> expireTime = new Property<Date>(FileUploadBlockModel.class, "expireTime");

  /**
   * Builds a new array on every call, in the same order as the column list of the insert
   * statements.
   */
  public static final IProperty[] getAllColumnProperties() {
    return new IProperty[]{id,uploadId,state,limit,offset,uploadUrl,blockFileId,headers,expireTime};
  }

  public static BaseProperty getProperty(String columnName) {
    // Quoting first lets both a plain name such as limit and an already quoted `limit` match the
    // backtick-quoted case labels.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`id`": {
        return id;
      }
      case "`uploadId`": {
        return uploadId;
      }
      case "`state`": {
        return state;
      }
      case "`limit`": {
        return limit;
      }
      case "`offset`": {
        return offset;
      }
      case "`uploadUrl`": {
        return uploadUrl;
      }
      case "`blockFileId`": {
        return blockFileId;
      }
      case "`headers`": {
        return headers;
      }
      case "`expireTime`": {
        return expireTime;
      }
      default: {
        // Names are matched exactly after quoting, so a misspelled name, a differently cased name
        // or another table's column ends up here.
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }
}
