/*
 * Holds one typed query property per column of the FileUpload table, and maps column names back to
 * those properties for FileUploadModel_Adapter and for queries built against this table.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.LongProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

public class FileUploadModel_Table {
/**
   * Resolves a column name to the matching property of this table.
   */
  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
    @Override
    public IProperty fromName(String propertyName) {
      return getProperty(propertyName);
    }
  };

  public static final Property<String> uploadKey = new Property<String>(FileUploadModel.class, "uploadKey");

  public static final Property<String> uploadId = new Property<String>(FileUploadModel.class, "uploadId");

  public static final Property<String> localPath = new Property<String>(FileUploadModel.class, "localPath");

  public static final LongProperty lastModified = new LongProperty(FileUploadModel.class, "lastModified");

  public static final IProperty[] getAllColumnProperties() {
    // Builds a new array on each call, ordered like the INSERT column list.
    return new IProperty[]{uploadKey,uploadId,localPath,lastModified};
  }

  public static BaseProperty getProperty(String columnName) {
    // Quoting lets both uploadKey and `uploadKey` match the case labels; any other name throws
    // IllegalArgumentException.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    switch (columnName) {
      case "`uploadKey`": {
        return uploadKey;
      }
      case "`uploadId`": {
        return uploadId;
      }
      case "`localPath`": {
        return localPath;
      }
      case "`lastModified`": {
        return lastModified;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }
}
