/*
 * Does for a ModelContainer what DUsersBlackListModel_Adapter does for the model itself: values
 * are read from and written to the container under the keys "userId" and "createdDate", with the
 * same Long encoding of the date for binding and loading. toModel turns a filled container into a
 * DUsersBlackListModel. toForeignKeyContainer goes the other way and carries only the key column.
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
 * Moves DUsersBlackListModel values between a key/value ModelContainer and the `DUsersBlackList` table. The string
 * keys used below must match the column names registered in the constructor.
 */
public class DUsersBlackListModel_Container extends ModelContainerAdapter<DUsersBlackListModel> {
    private final DateConverter dateConverter;

    public DUsersBlackListModel_Container(DatabaseHolder holder) {
        // Registers each key with its Java type; createdDate is registered as Date, so containers
        // hold the Date and not its stored Long.
        columnMap.put("userId", String.class);
        columnMap.put("createdDate", Date.class);
        // The cast assumes the holder's converter for Date is a DateConverter; another type makes
        // it throw ClassCastException.
        dateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
    }

    public final Class<DUsersBlackListModel> getModelClass() {
        return DUsersBlackListModel.class;
    }

    public final String getTableName() {
        return "`DUsersBlackList`";
    }

    public final void bindToInsertValues(ContentValues values, ModelContainer<DUsersBlackListModel, ?> modelContainer) {
        // A null value from the container is written as an explicit NULL.
        String v_userId = modelContainer.getStringValue("userId");
        if (v_userId != null) {
            values.put(DUsersBlackListModel_Table.userId.getCursorKey(), v_userId);
        } else {
            values.putNull(DUsersBlackListModel_Table.userId.getCursorKey());
        }
        // The cast needs the container to hold a Date under createdDate; any other type throws
        // ClassCastException before conversion.
        Long v_createdDate = dateConverter.getDBValue((Date) modelContainer.getValue("createdDate"));
        if (v_createdDate != null) {
            values.put(DUsersBlackListModel_Table.createdDate.getCursorKey(), v_createdDate);
        } else {
            values.putNull(DUsersBlackListModel_Table.createdDate.getCursorKey());
        }
    }

    public final void bindToContentValues(ContentValues values, ModelContainer<DUsersBlackListModel, ?> modelContainer) {
        bindToInsertValues(values, modelContainer);
    }

    public final void bindToInsertStatement(DatabaseStatement statement, ModelContainer<DUsersBlackListModel, ?> modelContainer, int start) {
        String v_userId = modelContainer.getStringValue("userId");
        if (v_userId != null) {
            // Placeholders start+1 and start+2 follow the column order userId, createdDate of the
            // insert queries.
            statement.bindString(start + 1, v_userId);
        } else {
            statement.bindNull(start + 1);
        }
        Long v_createdDate = dateConverter.getDBValue((Date) modelContainer.getValue("createdDate"));
        if (v_createdDate != null) {
            statement.bindLong(start + 2, v_createdDate);
        } else {
            statement.bindNull(start + 2);
        }
    }

    public final void bindToStatement(DatabaseStatement statement, ModelContainer<DUsersBlackListModel, ?> modelContainer) {
        bindToInsertStatement(statement, modelContainer, 0);
    }

    public final boolean exists(ModelContainer<DUsersBlackListModel, ?> modelContainer, DatabaseWrapper wrapper) {
        // Checks the table for a row whose userId equals the container's userId; createdDate is
        // ignored.
        return new Select(Method.count()).from(DUsersBlackListModel.class).where(getPrimaryConditionClause(modelContainer)).count(wrapper) > 0;
    }

    public final ConditionGroup getPrimaryConditionClause(ModelContainer<DUsersBlackListModel, ?> modelContainer) {
        ConditionGroup clause = ConditionGroup.clause();
        clause.and(DUsersBlackListModel_Table.userId.eq(modelContainer.getStringValue("userId")));
        return clause;
    }

    public final DUsersBlackListModel toModel(ModelContainer<DUsersBlackListModel, ?> modelContainer) {
        DUsersBlackListModel model = new DUsersBlackListModel();
        model.userId = modelContainer.getStringValue("userId");
        // The Date is copied as held, with no converter, since loadFromCursor already stores the
        // converted Date in the container.
        model.createdDate = (Date) modelContainer.getValue("createdDate");
        return model;
    }

    public final void loadFromCursor(Cursor cursor, ModelContainer<DUsersBlackListModel, ?> modelContainer) {
        int index = cursor.getColumnIndex("userId");
        // Both a column absent from the projection and a NULL value take the default path, so the
        // two cases cannot be told apart afterwards.
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("userId");
        } else {
            modelContainer.put("userId", cursor.getString(index));
        }
        index = cursor.getColumnIndex("createdDate");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("createdDate");
        } else {
            // The stored long is decoded to a Date here, matching the Date type registered for
            // createdDate.
            modelContainer.put("createdDate", dateConverter.getModelValue(cursor.getLong(index)));
        }
    }

    /**
     * Only the key columns are carried, which is enough to identify the referenced row.
     */
    public final ForeignKeyContainer<DUsersBlackListModel> toForeignKeyContainer(DUsersBlackListModel model) {
        ForeignKeyContainer<DUsersBlackListModel> foreignKeyContainer = new ForeignKeyContainer<>(DUsersBlackListModel.class);
        // createdDate is left out, so a foreign key built from a model with only userId set refers
        // to the same row as one built from a fully loaded model.
        foreignKeyContainer.put(DUsersBlackListModel_Table.userId, model.userId);
        return foreignKeyContainer;
    }
}
