/*
 * Binds RegionEnterprisesModel to the SQLite table RegionEnterprises for DBFlow. Saving goes
 * through bindToInsertValues or bindToInsertStatement, loading goes through newInstance and then
 * loadFromCursor, and exists and getPrimaryConditionClause find a row by eCode alone. The date
 * column passes through a DateConverter that the constructor fetches once from the database
 * holder. Column keys and property lookups are taken from DEnterpriseModel_Table, whose column
 * names must therefore equal this table's.
 */
package com.quaviro.sled.model;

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
 * Maps RegionEnterprisesModel to the `RegionEnterprises` table. Columns are bound and read in the
 * fixed order eCode, name, shortName, logo, diskServiceUrl, indiviConfig, userCount, orderNo,
 * lastUpdatedDate.
 */
public final class RegionEnterprisesModel_Adapter extends ModelAdapter<RegionEnterprisesModel> {
  /**
   * Kept in a field so every bind and load reuses the one converter taken from the holder.
   */
  private final DateConverter global_typeConverterDateConverter;

  public RegionEnterprisesModel_Adapter(DatabaseHolder holder) {
    // The holder returns a general type converter for Date; the cast fixes it as a DateConverter
    // so getDBValue gives a Long and getModelValue takes one.
    global_typeConverterDateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
  }

  @Override
  public final Class<RegionEnterprisesModel> getModelClass() {
    return RegionEnterprisesModel.class;
  }

  @Override
  public final String getTableName() {
    return "`RegionEnterprises`";
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    // The column list comes from DEnterpriseModel_Table, so its order must match the nine columns
    // of the insert queries below.
    return DEnterpriseModel_Table.getAllColumnProperties();
  }

  @Override
  public final void bindToInsertValues(ContentValues values, RegionEnterprisesModel model) {
    // Each of the six string columns is written as SQL NULL when its field is null, because
    // ContentValues needs putNull for that case.
    if (model.eCode != null) {
      values.put(DEnterpriseModel_Table.eCode.getCursorKey(), model.eCode);
    } else {
      values.putNull(DEnterpriseModel_Table.eCode.getCursorKey());
    }
    if (model.name != null) {
      values.put(DEnterpriseModel_Table.name.getCursorKey(), model.name);
    } else {
      values.putNull(DEnterpriseModel_Table.name.getCursorKey());
    }
    if (model.shortName != null) {
      values.put(DEnterpriseModel_Table.shortName.getCursorKey(), model.shortName);
    } else {
      values.putNull(DEnterpriseModel_Table.shortName.getCursorKey());
    }
    if (model.logo != null) {
      values.put(DEnterpriseModel_Table.logo.getCursorKey(), model.logo);
    } else {
      values.putNull(DEnterpriseModel_Table.logo.getCursorKey());
    }
    if (model.diskServiceUrl != null) {
      values.put(DEnterpriseModel_Table.diskServiceUrl.getCursorKey(), model.diskServiceUrl);
    } else {
      values.putNull(DEnterpriseModel_Table.diskServiceUrl.getCursorKey());
    }
    if (model.indiviConfig != null) {
      values.put(DEnterpriseModel_Table.indiviConfig.getCursorKey(), model.indiviConfig);
    } else {
      values.putNull(DEnterpriseModel_Table.indiviConfig.getCursorKey());
    }
    // userCount and orderNo are ints and are written without a null check.
    values.put(DEnterpriseModel_Table.userCount.getCursorKey(), model.userCount);
    values.put(DEnterpriseModel_Table.orderNo.getCursorKey(), model.orderNo);
    // DateConverter turns the Date into milliseconds since the epoch, so new Date(1000) is stored
    // as 1000, and gives null for a null date, which is then written as SQL NULL.
    Long reflastUpdatedDate = global_typeConverterDateConverter.getDBValue(model.lastUpdatedDate);
    if (reflastUpdatedDate != null) {
      values.put(DEnterpriseModel_Table.lastUpdatedDate.getCursorKey(), reflastUpdatedDate);
    } else {
      values.putNull(DEnterpriseModel_Table.lastUpdatedDate.getCursorKey());
    }
  }

  @Override
  public final void bindToContentValues(ContentValues values, RegionEnterprisesModel model) {
    // An update writes all nine columns, as an insert does, because none is generated by the
    // database.
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, RegionEnterprisesModel model, int start) {
    // Placeholders are start+1..start+9 in the same order as the insert queries.
    if (model.eCode != null) {
      statement.bindString(start + 1, model.eCode);
    } else {
      statement.bindNull(start + 1);
    }
    if (model.name != null) {
      statement.bindString(start + 2, model.name);
    } else {
      statement.bindNull(start + 2);
    }
    if (model.shortName != null) {
      statement.bindString(start + 3, model.shortName);
    } else {
      statement.bindNull(start + 3);
    }
    if (model.logo != null) {
      statement.bindString(start + 4, model.logo);
    } else {
      statement.bindNull(start + 4);
    }
    if (model.diskServiceUrl != null) {
      statement.bindString(start + 5, model.diskServiceUrl);
    } else {
      statement.bindNull(start + 5);
    }
    if (model.indiviConfig != null) {
      statement.bindString(start + 6, model.indiviConfig);
    } else {
      statement.bindNull(start + 6);
    }
    statement.bindLong(start + 7, model.userCount);
    statement.bindLong(start + 8, model.orderNo);
    // The same conversion as in bindToInsertValues, so both save paths store an identical value
    // for the date.
    Long reflastUpdatedDate = global_typeConverterDateConverter.getDBValue(model.lastUpdatedDate);
    if (reflastUpdatedDate != null) {
      statement.bindLong(start + 9, reflastUpdatedDate);
    } else {
      statement.bindNull(start + 9);
    }
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, RegionEnterprisesModel model) {
    // A start of 0 puts the values on placeholders 1 to 9.
    bindToInsertStatement(statement, model, 0);
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `RegionEnterprises`(`eCode`,`name`,`shortName`,`logo`,`diskServiceUrl`,`indiviConfig`,`userCount`,`orderNo`,`lastUpdatedDate`) VALUES (?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Identical to the insert query, so compiled and plain inserts bind the same placeholders.
    return "INSERT INTO `RegionEnterprises`(`eCode`,`name`,`shortName`,`logo`,`diskServiceUrl`,`indiviConfig`,`userCount`,`orderNo`,`lastUpdatedDate`) VALUES (?,?,?,?,?,?,?,?,?)";
  }

  /**
   * Replaces any existing row with the same eCode.
   */
  @Override
  public final String getInsertOrReplaceStatementQuery() {
    return "INSERT OR REPLACE INTO `RegionEnterprises`(`eCode`,`name`,`shortName`,`logo`,`diskServiceUrl`,`indiviConfig`,`userCount`,`orderNo`,`lastUpdatedDate`) VALUES (?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // eCode is the only key, so two enterprises with the same eCode cannot both be stored; the
    // date is kept as an INTEGER.
    return "CREATE TABLE IF NOT EXISTS `RegionEnterprises`(`eCode` TEXT,`name` TEXT,`shortName` TEXT,`logo` TEXT,`diskServiceUrl` TEXT,`indiviConfig` TEXT,`userCount` INTEGER,`orderNo` INTEGER,`lastUpdatedDate` INTEGER, PRIMARY KEY(`eCode`));";
  }

  @Override
  public final void loadFromCursor(Cursor cursor, RegionEnterprisesModel model) {
    // Columns are looked up by name, so projection order does not matter. A missing column or SQL
    // NULL gives null, 0 or false.
    int index_eCode = cursor.getColumnIndex("eCode");
    if (index_eCode != -1 && !cursor.isNull(index_eCode)) {
      model.eCode = cursor.getString(index_eCode);
    } else {
      model.eCode = null;
    }
    int index_name = cursor.getColumnIndex("name");
    if (index_name != -1 && !cursor.isNull(index_name)) {
      model.name = cursor.getString(index_name);
    } else {
      model.name = null;
    }
    int index_shortName = cursor.getColumnIndex("shortName");
    if (index_shortName != -1 && !cursor.isNull(index_shortName)) {
      model.shortName = cursor.getString(index_shortName);
    } else {
      model.shortName = null;
    }
    int index_logo = cursor.getColumnIndex("logo");
    if (index_logo != -1 && !cursor.isNull(index_logo)) {
      model.logo = cursor.getString(index_logo);
    } else {
      model.logo = null;
    }
    int index_diskServiceUrl = cursor.getColumnIndex("diskServiceUrl");
    if (index_diskServiceUrl != -1 && !cursor.isNull(index_diskServiceUrl)) {
      model.diskServiceUrl = cursor.getString(index_diskServiceUrl);
    } else {
      model.diskServiceUrl = null;
    }
    int index_indiviConfig = cursor.getColumnIndex("indiviConfig");
    if (index_indiviConfig != -1 && !cursor.isNull(index_indiviConfig)) {
      model.indiviConfig = cursor.getString(index_indiviConfig);
    } else {
      model.indiviConfig = null;
    }
    int index_userCount = cursor.getColumnIndex("userCount");
    if (index_userCount != -1 && !cursor.isNull(index_userCount)) {
      // userCount and orderNo are read with getInt to match their int fields and fall back to 0
      // when missing or NULL.
      model.userCount = cursor.getInt(index_userCount);
    } else {
      model.userCount = 0;
    }
    int index_orderNo = cursor.getColumnIndex("orderNo");
    if (index_orderNo != -1 && !cursor.isNull(index_orderNo)) {
      model.orderNo = cursor.getInt(index_orderNo);
    } else {
      model.orderNo = 0;
    }
    int index_lastUpdatedDate = cursor.getColumnIndex("lastUpdatedDate");
    if (index_lastUpdatedDate != -1 && !cursor.isNull(index_lastUpdatedDate)) {
      // getModelValue turns the stored milliseconds back into a Date; a NULL column gives a null
      // date rather than the epoch.
      model.lastUpdatedDate = global_typeConverterDateConverter.getModelValue(cursor.getLong(index_lastUpdatedDate));
    } else {
      model.lastUpdatedDate = null;
    }
  }

  @Override
  public final boolean exists(RegionEnterprisesModel model, DatabaseWrapper wrapper) {
    // Counts the rows whose eCode equals the model's, so the answer is true when that enterprise
    // is already stored.
    return new Select(Method.count()).from(RegionEnterprisesModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  @Override
  public final ConditionGroup getPrimaryConditionClause(RegionEnterprisesModel model) {
    ConditionGroup clause = ConditionGroup.clause();
    // Only eCode is matched, the same single key as in the creation query.
    clause.and(DEnterpriseModel_Table.eCode.eq(model.eCode));
    return clause;
  }

  @Override
  public final RegionEnterprisesModel newInstance() {
    // Gives an empty model for loadFromCursor to fill; it needs RegionEnterprisesModel's
    // no-argument constructor.
    return new RegionEnterprisesModel();
  }

  @Override
  public final BaseProperty getProperty(String name) {
    // Resolves names through DEnterpriseModel_Table, like the cursor keys above, so a name it does
    // not know is rejected there.
    return DEnterpriseModel_Table.getProperty(name);
  }
}
