/*
 * Holds typed, query-ready column handles for the UploadFileBlock table, one static property per
 * stored column of UploadFileBlockModel. The handles are built once with the model class and a
 * column name. getAllColumnProperties returns them in a fixed order. getProperty maps a column
 * name back to its handle. PROPERTY_CONVERTER hands that lookup to BaseContentProvider, so name
 * resolution lives in one place.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.LongProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

/**
 * Column handles of `UploadFileBlock`, used to build queries on UploadFileBlockModel. Each name
 * must equal the stored column name.
 */
public class UploadFileBlockModel_Table {
  public static final Property<String> localPath = new Property<String>(UploadFileBlockModel.class, "localPath");

  /**
   * The integer and long columns use IntProperty and LongProperty so numeric comparisons can be
   * built on them; the String columns use the generic Property.
   */
  public static final IntProperty localOrder = new IntProperty(UploadFileBlockModel.class, "localOrder");

  public static final Property<String> uploadId = new Property<String>(UploadFileBlockModel.class, "uploadId");

  public static final Property<String> uploadBlockId = new Property<String>(UploadFileBlockModel.class, "uploadBlockId");

  public static final LongProperty size = new LongProperty(UploadFileBlockModel.class, "size");

  public static final Property<String> tempFilePath = new Property<String>(UploadFileBlockModel.class, "tempFilePath");

  public static final IntProperty state = new IntProperty(UploadFileBlockModel.class, "state");

  /**
   * The order must match the column order of the adapter's insert queries.
   */
  public static final IProperty[] getAllColumnProperties() {
    // A new array is built on each call, so a caller changing its array does not affect later
    // callers.
    return new IProperty[]{localPath,localOrder,uploadId,uploadBlockId,size,tempFilePath,state};
  }

  /**
   * The match is case-sensitive: "LocalPath" becomes "`LocalPath`" and hits no case.
   */
  public static BaseProperty getProperty(String columnName) {
    // The name is quoted first, so "name" and "`name`" resolve to the same property.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`localPath`": {
        return localPath;
      }
      case "`localOrder`": {
        return localOrder;
      }
      case "`uploadId`": {
        return uploadId;
      }
      case "`uploadBlockId`": {
        return uploadBlockId;
      }
      case "`size`": {
        return size;
      }
      case "`tempFilePath`": {
        return tempFilePath;
      }
      case "`state`": {
        return state;
      }
      default: {
        // Reached for any name that is not one of the seven columns, including names from another
        // table.
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  /**
   * Delegates straight to getProperty, so an unknown name passed by the content provider ends in
   * the same IllegalArgumentException.
   */
  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
    @Override
    public IProperty fromName(String columnName) {
      return getProperty(columnName);
    }
  };
}
