/*
 * Declares typed column handles for the MultiThreadDownload table that DBFlow queries and the
 * adapter use as cursor keys. getAllColumnProperties gives them in insert-column order,
 * getProperty finds one by column name, and PROPERTY_CONVERTER offers that lookup to
 * content-provider code.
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
 * Column handles of `MultiThreadDownload`, used to build queries on MultiThreadDownloadModel. Each
 * name must equal the stored column name.
 */
public class MultiThreadDownloadModel_Table {
  /**
   * String columns use the generic Property, while numeric columns use IntProperty or LongProperty
   * to match their field types.
   */
  public static final Property<String> url = new Property<String>(MultiThreadDownloadModel.class, "url");

  public static final IntProperty threadId = new IntProperty(MultiThreadDownloadModel.class, "threadId");

  public static final LongProperty startPos = new LongProperty(MultiThreadDownloadModel.class, "startPos");

  public static final LongProperty endPos = new LongProperty(MultiThreadDownloadModel.class, "endPos");

  public static final LongProperty completeSize = new LongProperty(MultiThreadDownloadModel.class, "completeSize");

  public static final Property<String> localPath = new Property<String>(MultiThreadDownloadModel.class, "localPath");

  /**
   * The order must match the column order of the adapter's insert queries.
   */
  public static final IProperty[] getAllColumnProperties() {
    // A new array is built on each call, so a caller that changes it does not affect later calls.
    return new IProperty[]{url,threadId,startPos,endPos,completeSize,localPath};
  }

  public static BaseProperty getProperty(String columnName) {
    // The name is quoted first, so "name" and "`name`" resolve to the same property.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    // The switch compares against backquoted names; for example "startPos" is quoted to
    // "`startPos`" and returns the startPos handle.
    switch (columnName) {
      case "`url`": {
        return url;
      }
      case "`threadId`": {
        return threadId;
      }
      case "`startPos`": {
        return startPos;
      }
      case "`endPos`": {
        return endPos;
      }
      case "`completeSize`": {
        return completeSize;
      }
      case "`localPath`": {
        return localPath;
      }
      default: {
        // Any other name, such as a misspelt "thread_id", throws rather than returning null.
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  /**
   * Routes content-provider name lookups through getProperty, so an unknown column name throws
   * there too.
   */
  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
    @Override
    public IProperty fromName(String columnName) {
      return getProperty(columnName);
    }
  };
}
