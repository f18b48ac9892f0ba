package com.quaviro.app.develop;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.converter.DateConverter;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.Date;

/**
 * Maps DevelopRemoteUrlHistoryModel to the `DevelopRemoteUrlHistoryModel` table. Columns are
 * bound and read in the fixed order url, lastUsedDate.
 */
public final class DevelopRemoteUrlHistoryModel_Adapter extends ModelAdapter<DevelopRemoteUrlHistoryModel> {
  private final DateConverter global_typeConverterDateConverter;

  public DevelopRemoteUrlHistoryModel_Adapter(DatabaseHolder holder) {
    global_typeConverterDateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final Class<DevelopRemoteUrlHistoryModel> getModelClass() {
    return DevelopRemoteUrlHistoryModel.class;
  }

  @Override
  public final String getTableName() {
    return "`DevelopRemoteUrlHistoryModel`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return DevelopRemoteUrlHistoryModel_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, DevelopRemoteUrlHistoryModel model) {
    if (model.url != null) {
      values.put(DevelopRemoteUrlHistoryModel_Table.url.getCursorKey(), model.url);
    } else {
      values.putNull(DevelopRemoteUrlHistoryModel_Table.url.getCursorKey());
    }
    Long reflastUsedDate = global_typeConverterDateConverter.getDBValue(model.lastUsedDate);
    if (reflastUsedDate != null) {
      values.put(DevelopRemoteUrlHistoryModel_Table.lastUsedDate.getCursorKey(), reflastUsedDate);
    } else {
      values.putNull(DevelopRemoteUrlHistoryModel_Table.lastUsedDate.getCursorKey());
    }
  }

  @Override
  public final void bindToContentValues(ContentValues values, DevelopRemoteUrlHistoryModel model) {
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, DevelopRemoteUrlHistoryModel model, int start) {
    // Placeholders are start+1..start+2 in the same order as the insert queries.
    if (model.url != null) {
      statement.bindString(start + 1, model.url);
    } else {
      statement.bindNull(start + 1);
    }
    Long reflastUsedDate = global_typeConverterDateConverter.getDBValue(model.lastUsedDate);
    if (reflastUsedDate != null) {
      statement.bindLong(start + 2, reflastUsedDate);
    } else {
      statement.bindNull(start + 2);
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, DevelopRemoteUrlHistoryModel model) {
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `DevelopRemoteUrlHistoryModel`(`url`,`lastUsedDate`) VALUES (?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `DevelopRemoteUrlHistoryModel`(`url`,`lastUsedDate`) VALUES (?,?)";
  }

  /**
   * Replaces any existing row with the same url.
   */
  @Override
  public final String getInsertOrReplaceStatementQuery() {
    return "INSERT OR REPLACE INTO `DevelopRemoteUrlHistoryModel`(`url`,`lastUsedDate`) VALUES (?,?)";
  }

  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `DevelopRemoteUrlHistoryModel`(`url` TEXT,`lastUsedDate` INTEGER, PRIMARY KEY(`url`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, DevelopRemoteUrlHistoryModel model) {
    // Columns are looked up by name, so projection order does not matter. A missing column or SQL
    // NULL gives null, 0 or false.
    int index_url = cursor.getColumnIndex("url");
    if (index_url != -1 && !cursor.isNull(index_url)) {
      model.url = cursor.getString(index_url);
    } else {
      model.url = null;
    }
    int index_lastUsedDate = cursor.getColumnIndex("lastUsedDate");
    if (index_lastUsedDate != -1 && !cursor.isNull(index_lastUsedDate)) {
      model.lastUsedDate = global_typeConverterDateConverter.getModelValue(cursor.getLong(index_lastUsedDate));
    } else {
      model.lastUsedDate = null;
    }
  }

  @Override
  public final boolean exists(DevelopRemoteUrlHistoryModel model, DatabaseWrapper wrapper) {
    return new Select(Method.count()).from(DevelopRemoteUrlHistoryModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(DevelopRemoteUrlHistoryModel model) {
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(DevelopRemoteUrlHistoryModel_Table.url.eq(model.url));
    return clause;
  }

  @Override
  public final DevelopRemoteUrlHistoryModel newInstance() {
    return new DevelopRemoteUrlHistoryModel();
  }

  @Override
  public final BaseProperty getProperty(String name) {
    return DevelopRemoteUrlHistoryModel_Table.getProperty(name);
  }
}
