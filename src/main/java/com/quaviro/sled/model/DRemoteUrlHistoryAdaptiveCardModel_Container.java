/*
 * Maps the same table as the model adapter, but reads and writes values in a ModelContainer, keyed
 * by the column names registered in columnMap. The bind methods pull values out by key, and
 * loadFromCursor fills the container from a row. toModel copies container values into a new model,
 * and toForeignKeyContainer builds a key-only container from a model. Dates pass through the
 * DateConverter obtained in the constructor, so the container holds Date objects while the table
 * holds Long values.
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
 * Moves DRemoteUrlHistoryAdaptiveCardModel values between a key/value ModelContainer and the `RemoteUrlHistoryAdaptiveCard` table. The string
 * keys used below must match the column names registered in the constructor.
 */
public class DRemoteUrlHistoryAdaptiveCardModel_Container extends ModelContainerAdapter<DRemoteUrlHistoryAdaptiveCardModel> {
    /**
     * Converts between the Date held in the container and the Long stored in the table; it is
     * fetched once from the holder in the constructor.
     */
    private final DateConverter dateConverter;

    public DRemoteUrlHistoryAdaptiveCardModel_Container(DatabaseHolder holder) {
        // Registers each key with its Java type; lastUsedDate is listed as Date, the type the
        // container holds, not the stored Long.
        columnMap.put("url", String.class);
        columnMap.put("lastUsedDate", Date.class);
        dateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
    }

    public final Class<DRemoteUrlHistoryAdaptiveCardModel> getModelClass() {
        return DRemoteUrlHistoryAdaptiveCardModel.class;
    }

    public final String getTableName() {
        return "`RemoteUrlHistoryAdaptiveCard`";
    }

    public final void bindToInsertValues(ContentValues values, ModelContainer<DRemoteUrlHistoryAdaptiveCardModel, ?> modelContainer) {
        String v_url = modelContainer.getStringValue("url");
        if (v_url != null) {
            values.put(DRemoteUrlHistoryAdaptiveCardModel_Table.url.getCursorKey(), v_url);
        } else {
            values.putNull(DRemoteUrlHistoryAdaptiveCardModel_Table.url.getCursorKey());
        }
        // The container value is cast to Date before conversion, so a value of any other type
        // under lastUsedDate throws ClassCastException here.
        Long v_lastUsedDate = dateConverter.getDBValue((Date) modelContainer.getValue("lastUsedDate"));
        if (v_lastUsedDate != null) {
            values.put(DRemoteUrlHistoryAdaptiveCardModel_Table.lastUsedDate.getCursorKey(), v_lastUsedDate);
        } else {
            values.putNull(DRemoteUrlHistoryAdaptiveCardModel_Table.lastUsedDate.getCursorKey());
        }
    }

    public final void bindToContentValues(ContentValues values, ModelContainer<DRemoteUrlHistoryAdaptiveCardModel, ?> modelContainer) {
        // Update values are identical to insert values, so the url key is written too.
        bindToInsertValues(values, modelContainer);
    }

    public final void bindToInsertStatement(DatabaseStatement statement, ModelContainer<DRemoteUrlHistoryAdaptiveCardModel, ?> modelContainer, int start) {
        String v_url = modelContainer.getStringValue("url");
        if (v_url != null) {
            statement.bindString(start + 1, v_url);
        } else {
            statement.bindNull(start + 1);
        }
        Long v_lastUsedDate = dateConverter.getDBValue((Date) modelContainer.getValue("lastUsedDate"));
        if (v_lastUsedDate != null) {
            statement.bindLong(start + 2, v_lastUsedDate);
        } else {
            statement.bindNull(start + 2);
        }
    }

    public final void bindToStatement(DatabaseStatement statement, ModelContainer<DRemoteUrlHistoryAdaptiveCardModel, ?> modelContainer) {
        // With start 0, url goes to placeholder 1 and lastUsedDate to placeholder 2, matching the
        // column order of the model adapter's INSERT statements.
        bindToInsertStatement(statement, modelContainer, 0);
    }

    public final boolean exists(ModelContainer<DRemoteUrlHistoryAdaptiveCardModel, ?> modelContainer, DatabaseWrapper wrapper) {
        // True when a row carries the container's url; since url is the primary key, the count is
        // 0 or 1.
        return new Select(Method.count()).from(DRemoteUrlHistoryAdaptiveCardModel.class).where(getPrimaryConditionClause(modelContainer)).count(wrapper) > 0;
    }

    public final ConditionGroup getPrimaryConditionClause(ModelContainer<DRemoteUrlHistoryAdaptiveCardModel, ?> modelContainer) {
        ConditionGroup clause = ConditionGroup.clause();
        // The url is read from the container, so it must have been put or loaded before exists or
        // this clause is used.
        clause.and(DRemoteUrlHistoryAdaptiveCardModel_Table.url.eq(modelContainer.getStringValue("url")));
        return clause;
    }

    public final DRemoteUrlHistoryAdaptiveCardModel toModel(ModelContainer<DRemoteUrlHistoryAdaptiveCardModel, ?> modelContainer) {
        DRemoteUrlHistoryAdaptiveCardModel model = new DRemoteUrlHistoryAdaptiveCardModel();
        model.url = modelContainer.getStringValue("url");
        // The Date is copied with only a cast and no conversion, because loadFromCursor has
        // already turned the stored Long into a Date.
        model.lastUsedDate = (Date) modelContainer.getValue("lastUsedDate");
        return model;
    }

    public final void loadFromCursor(Cursor cursor, ModelContainer<DRemoteUrlHistoryAdaptiveCardModel, ?> modelContainer) {
        int index = cursor.getColumnIndex("url");
        // If the cursor lacks the column (index -1) or the cell is NULL, putDefault is used for
        // that key instead of reading the cell.
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("url");
        } else {
            modelContainer.put("url", cursor.getString(index));
        }
        index = cursor.getColumnIndex("lastUsedDate");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("lastUsedDate");
        } else {
            // The stored Long is converted back to a Date here, which is why toModel needs only a
            // cast.
            modelContainer.put("lastUsedDate", dateConverter.getModelValue(cursor.getLong(index)));
        }
    }

    /**
     * Only the key columns are carried, which is enough to identify the referenced row.
     */
    public final ForeignKeyContainer<DRemoteUrlHistoryAdaptiveCardModel> toForeignKeyContainer(DRemoteUrlHistoryAdaptiveCardModel model) {
        ForeignKeyContainer<DRemoteUrlHistoryAdaptiveCardModel> foreignKeyContainer = new ForeignKeyContainer<>(DRemoteUrlHistoryAdaptiveCardModel.class);
        // The value is keyed by the url column handle rather than a plain string, so the container
        // names the column the same way queries do.
        foreignKeyContainer.put(DRemoteUrlHistoryAdaptiveCardModel_Table.url, model.url);
        return foreignKeyContainer;
    }
}
