/*
 * Converts RegionEnterprisesModel data between a generic ModelContainer of named values and a
 * nine-column `RegionEnterprises` row. bindToInsertValues and bindToInsertStatement read each key
 * from the container and write SQL NULL for absent strings and dates. loadFromCursor does the
 * reverse, filling the container by column name, and toModel turns a filled container into a typed
 * model without touching the database. eCode alone identifies a row: getPrimaryConditionClause,
 * exists and toForeignKeyContainer all key on it. The DateConverter taken from the DatabaseHolder
 * at construction handles lastUpdatedDate in both directions.
 */
package com.quaviro.sled.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.converter.DateConverter;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.container.ForeignKeyContainer;
import com.raizlabs.android.dbflow.structure.container.ModelContainer;
import com.raizlabs.android.dbflow.structure.container.ModelContainerAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.Date;

/**
 * Moves RegionEnterprisesModel values between a key/value ModelContainer and the `RegionEnterprises` table. The string
 * keys used below must match the column names registered in the constructor.
 */
public class RegionEnterprisesModel_Container extends ModelContainerAdapter<RegionEnterprisesModel> {
    /**
     * Holds the Date converter registered on the holder, cast so that getDBValue yields a Long and
     * getModelValue accepts one; construction fails with ClassCastException if the holder
     * registers a different converter type for Date.
     */
    private final DateConverter dateConverter;

    /**
     * Records the Java type expected under each key; the two counters are registered as primitive
     * int (Integer.TYPE), not the boxed class.
     */
    public RegionEnterprisesModel_Container(DatabaseHolder holder) {
        columnMap.put("eCode", String.class);
        columnMap.put("name", String.class);
        columnMap.put("shortName", String.class);
        columnMap.put("logo", String.class);
        columnMap.put("diskServiceUrl", String.class);
        columnMap.put("indiviConfig", String.class);
        columnMap.put("userCount", Integer.TYPE);
        columnMap.put("orderNo", Integer.TYPE);
        columnMap.put("lastUpdatedDate", Date.class);
        // Looked up once here and reused by every Date conversion below, so the holder must
        // already have its converters registered when this adapter is built.
        dateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
    }

    public final Class<RegionEnterprisesModel> getModelClass() {
        return RegionEnterprisesModel.class;
    }

    public final String getTableName() {
        return "`RegionEnterprises`";
    }

    /**
     * Every one of the nine keys is always written, a null string becoming putNull, so the
     * ContentValues never silently omits a column.
     */
    public final void bindToInsertValues(ContentValues values, ModelContainer<RegionEnterprisesModel, ?> modelContainer) {
        String v_eCode = modelContainer.getStringValue("eCode");
        if (v_eCode != null) {
            values.put(DEnterpriseModel_Table.eCode.getCursorKey(), v_eCode);
        } else {
            values.putNull(DEnterpriseModel_Table.eCode.getCursorKey());
        }
        String v_name = modelContainer.getStringValue("name");
        if (v_name != null) {
            values.put(DEnterpriseModel_Table.name.getCursorKey(), v_name);
        } else {
            values.putNull(DEnterpriseModel_Table.name.getCursorKey());
        }
        String v_shortName = modelContainer.getStringValue("shortName");
        if (v_shortName != null) {
            values.put(DEnterpriseModel_Table.shortName.getCursorKey(), v_shortName);
        } else {
            values.putNull(DEnterpriseModel_Table.shortName.getCursorKey());
        }
        String v_logo = modelContainer.getStringValue("logo");
        if (v_logo != null) {
            values.put(DEnterpriseModel_Table.logo.getCursorKey(), v_logo);
        } else {
            values.putNull(DEnterpriseModel_Table.logo.getCursorKey());
        }
        String v_diskServiceUrl = modelContainer.getStringValue("diskServiceUrl");
        if (v_diskServiceUrl != null) {
            values.put(DEnterpriseModel_Table.diskServiceUrl.getCursorKey(), v_diskServiceUrl);
        } else {
            values.putNull(DEnterpriseModel_Table.diskServiceUrl.getCursorKey());
        }
        String v_indiviConfig = modelContainer.getStringValue("indiviConfig");
        if (v_indiviConfig != null) {
            values.put(DEnterpriseModel_Table.indiviConfig.getCursorKey(), v_indiviConfig);
        } else {
            values.putNull(DEnterpriseModel_Table.indiviConfig.getCursorKey());
        }
        // The two counters have no null branch: getIntValue always yields a number, so these
        // columns are never written as SQL NULL from here.
        values.put(DEnterpriseModel_Table.userCount.getCursorKey(), modelContainer.getIntValue("userCount"));
        values.put(DEnterpriseModel_Table.orderNo.getCursorKey(), modelContainer.getIntValue("orderNo"));
        // The cast throws ClassCastException if anything other than a Date is stored under this
        // key; a null Long from the converter is stored as NULL rather than as 0.
        Long v_lastUpdatedDate = dateConverter.getDBValue((Date) modelContainer.getValue("lastUpdatedDate"));
        if (v_lastUpdatedDate != null) {
            values.put(DEnterpriseModel_Table.lastUpdatedDate.getCursorKey(), v_lastUpdatedDate);
        } else {
            values.putNull(DEnterpriseModel_Table.lastUpdatedDate.getCursorKey());
        }
    }

    /**
     * Updates write the same full set of nine columns as inserts, including the key column eCode.
     */
    public final void bindToContentValues(ContentValues values, ModelContainer<RegionEnterprisesModel, ?> modelContainer) {
        bindToInsertValues(values, modelContainer);
    }

    /**
     * Placeholders run from start+1 to start+9 in the order eCode, name, shortName, logo,
     * diskServiceUrl, indiviConfig, userCount, orderNo, lastUpdatedDate, and must line up with the
     * column order of the statement being bound; with start 0, eCode lands at 1 and
     * lastUpdatedDate at 9.
     */
    public final void bindToInsertStatement(DatabaseStatement statement, ModelContainer<RegionEnterprisesModel, ?> modelContainer, int start) {
        String v_eCode = modelContainer.getStringValue("eCode");
        if (v_eCode != null) {
            statement.bindString(start + 1, v_eCode);
        } else {
            statement.bindNull(start + 1);
        }
        String v_name = modelContainer.getStringValue("name");
        if (v_name != null) {
            statement.bindString(start + 2, v_name);
        } else {
            statement.bindNull(start + 2);
        }
        String v_shortName = modelContainer.getStringValue("shortName");
        if (v_shortName != null) {
            statement.bindString(start + 3, v_shortName);
        } else {
            statement.bindNull(start + 3);
        }
        String v_logo = modelContainer.getStringValue("logo");
        if (v_logo != null) {
            statement.bindString(start + 4, v_logo);
        } else {
            statement.bindNull(start + 4);
        }
        String v_diskServiceUrl = modelContainer.getStringValue("diskServiceUrl");
        if (v_diskServiceUrl != null) {
            statement.bindString(start + 5, v_diskServiceUrl);
        } else {
            statement.bindNull(start + 5);
        }
        String v_indiviConfig = modelContainer.getStringValue("indiviConfig");
        if (v_indiviConfig != null) {
            statement.bindString(start + 6, v_indiviConfig);
        } else {
            statement.bindNull(start + 6);
        }
        // The int counters are widened to long because the statement binds integers only as longs.
        statement.bindLong(start + 7, modelContainer.getIntValue("userCount"));
        statement.bindLong(start + 8, modelContainer.getIntValue("orderNo"));
        Long v_lastUpdatedDate = dateConverter.getDBValue((Date) modelContainer.getValue("lastUpdatedDate"));
        if (v_lastUpdatedDate != null) {
            statement.bindLong(start + 9, v_lastUpdatedDate);
        } else {
            statement.bindNull(start + 9);
        }
    }

    /**
     * Uses an offset of 0, so this container's values occupy placeholders 1 through 9.
     */
    public final void bindToStatement(DatabaseStatement statement, ModelContainer<RegionEnterprisesModel, ?> modelContainer) {
        bindToInsertStatement(statement, modelContainer, 0);
    }

    /**
     * Runs a SELECT COUNT over the rows whose eCode equals the container's eCode, so each call is
     * a database query; any count of 1 or more returns true.
     */
    public final boolean exists(ModelContainer<RegionEnterprisesModel, ?> modelContainer, DatabaseWrapper wrapper) {
        return new Select(Method.count()).from(RegionEnterprisesModel.class).where(getPrimaryConditionClause(modelContainer)).count(wrapper) > 0;
    }

    public final ConditionGroup getPrimaryConditionClause(ModelContainer<RegionEnterprisesModel, ?> modelContainer) {
        ConditionGroup clause = ConditionGroup.clause();
        // Only eCode takes part in the match; every other value in the container is ignored when
        // locating the row.
        clause.and(DEnterpriseModel_Table.eCode.eq(modelContainer.getStringValue("eCode")));
        return clause;
    }

    /**
     * Builds a fresh model on each call from the container's values alone, with no database
     * access; the Date cast throws if another type is stored under lastUpdatedDate.
     */
    public final RegionEnterprisesModel toModel(ModelContainer<RegionEnterprisesModel, ?> modelContainer) {
        RegionEnterprisesModel model = new RegionEnterprisesModel();
        model.eCode = modelContainer.getStringValue("eCode");
        model.name = modelContainer.getStringValue("name");
        model.shortName = modelContainer.getStringValue("shortName");
        model.logo = modelContainer.getStringValue("logo");
        model.diskServiceUrl = modelContainer.getStringValue("diskServiceUrl");
        model.indiviConfig = modelContainer.getStringValue("indiviConfig");
        model.userCount = modelContainer.getIntValue("userCount");
        model.orderNo = modelContainer.getIntValue("orderNo");
        model.lastUpdatedDate = (Date) modelContainer.getValue("lastUpdatedDate");
        return model;
    }

    /**
     * getColumnIndex returns -1 when a column is not in the query's projection, so a missing
     * column and a SQL NULL both fall to putDefault; for example, a cursor selecting only eCode
     * and name leaves the other seven keys at their defaults.
     */
    public final void loadFromCursor(Cursor cursor, ModelContainer<RegionEnterprisesModel, ?> modelContainer) {
        int index = cursor.getColumnIndex("eCode");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("eCode");
        } else {
            modelContainer.put("eCode", cursor.getString(index));
        }
        index = cursor.getColumnIndex("name");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("name");
        } else {
            modelContainer.put("name", cursor.getString(index));
        }
        index = cursor.getColumnIndex("shortName");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("shortName");
        } else {
            modelContainer.put("shortName", cursor.getString(index));
        }
        index = cursor.getColumnIndex("logo");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("logo");
        } else {
            modelContainer.put("logo", cursor.getString(index));
        }
        index = cursor.getColumnIndex("diskServiceUrl");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("diskServiceUrl");
        } else {
            modelContainer.put("diskServiceUrl", cursor.getString(index));
        }
        index = cursor.getColumnIndex("indiviConfig");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("indiviConfig");
        } else {
            modelContainer.put("indiviConfig", cursor.getString(index));
        }
        index = cursor.getColumnIndex("userCount");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("userCount");
        } else {
            // Boxed with Integer.valueOf because the container stores values as objects.
            modelContainer.put("userCount", Integer.valueOf(cursor.getInt(index)));
        }
        index = cursor.getColumnIndex("orderNo");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("orderNo");
        } else {
            modelContainer.put("orderNo", Integer.valueOf(cursor.getInt(index)));
        }
        index = cursor.getColumnIndex("lastUpdatedDate");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("lastUpdatedDate");
        } else {
            // The stored long is handed back to the same converter used for writing, so a Date
            // round-trips through getDBValue and getModelValue.
            modelContainer.put("lastUpdatedDate", dateConverter.getModelValue(cursor.getLong(index)));
        }
    }

    /**
     * Only the key columns are carried, which is enough to identify the referenced row.
     */
    public final ForeignKeyContainer<RegionEnterprisesModel> toForeignKeyContainer(RegionEnterprisesModel model) {
        ForeignKeyContainer<RegionEnterprisesModel> foreignKeyContainer = new ForeignKeyContainer<>(RegionEnterprisesModel.class);
        foreignKeyContainer.put(DEnterpriseModel_Table.eCode, model.eCode);
        return foreignKeyContainer;
    }
}
