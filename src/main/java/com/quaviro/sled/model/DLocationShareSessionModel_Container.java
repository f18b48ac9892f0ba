/*
 * Copies a location-share session between a ModelContainer keyed by column name and the
 * `LocationShareSession` table, in both directions. The constructor registers each key with its
 * Java type and fetches the Date converter that every write and read of createdDate goes through.
 * Writes go through bindToInsertValues or bindToInsertStatement, which set talkWithType,
 * sessionId, running, joined and createdDate in that order. Reads go through loadFromCursor into a
 * container, and toModel turns a container into a model. The pair talkWithType and sessionId
 * serves as the row key for exists, the key clause and the foreign key container.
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
 * Moves DLocationShareSessionModel values between a key/value ModelContainer and the `LocationShareSession` table. The string
 * keys used below must match the column names registered in the constructor.
 */
public class DLocationShareSessionModel_Container extends ModelContainerAdapter<DLocationShareSessionModel> {
    /**
     * Shared by writes and reads so that createdDate is stored as a Long and rebuilt as a Date the
     * same way in both directions.
     */
    private final DateConverter dateConverter;

    public DLocationShareSessionModel_Container(DatabaseHolder holder) {
        // Booleans and talkWithType are registered with primitive types, while sessionId and
        // createdDate use reference types. The methods below read and write the container with
        // these exact strings, so renaming a key here means renaming it in each of them.
        columnMap.put("talkWithType", Integer.TYPE);
        columnMap.put("sessionId", String.class);
        columnMap.put("running", Boolean.TYPE);
        columnMap.put("joined", Boolean.TYPE);
        columnMap.put("createdDate", Date.class);
        // The converter is looked up in the holder by the Date class, and the cast requires it to
        // be a DateConverter; any other converter type makes the constructor throw
        // ClassCastException.
        dateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
    }

    public final Class<DLocationShareSessionModel> getModelClass() {
        return DLocationShareSessionModel.class;
    }

    public final String getTableName() {
        return "`LocationShareSession`";
    }

    /**
     * Fills insert values column by column. talkWithType is an int and always gets a value, while
     * sessionId and createdDate become SQL NULL when absent.
     */
    public final void bindToInsertValues(ContentValues values, ModelContainer<DLocationShareSessionModel, ?> modelContainer) {
        values.put(DLocationShareSessionModel_Table.talkWithType.getCursorKey(), modelContainer.getIntValue("talkWithType"));
        String v_sessionId = modelContainer.getStringValue("sessionId");
        if (v_sessionId != null) {
            values.put(DLocationShareSessionModel_Table.sessionId.getCursorKey(), v_sessionId);
        } else {
            values.putNull(DLocationShareSessionModel_Table.sessionId.getCursorKey());
        }
        // Booleans are stored as integers: true gives 1 and false gives 0.
        values.put(DLocationShareSessionModel_Table.running.getCursorKey(), modelContainer.getBoolValue("running") ? 1 : 0);
        values.put(DLocationShareSessionModel_Table.joined.getCursorKey(), modelContainer.getBoolValue("joined") ? 1 : 0);
        // The converter maps the Date to a Long. When it returns null, the column is still
        // written, as NULL, rather than left out.
        Long v_createdDate = dateConverter.getDBValue((Date) modelContainer.getValue("createdDate"));
        if (v_createdDate != null) {
            values.put(DLocationShareSessionModel_Table.createdDate.getCursorKey(), v_createdDate);
        } else {
            values.putNull(DLocationShareSessionModel_Table.createdDate.getCursorKey());
        }
    }

    /**
     * Update values carry the same five columns as insert, key columns included.
     */
    public final void bindToContentValues(ContentValues values, ModelContainer<DLocationShareSessionModel, ?> modelContainer) {
        bindToInsertValues(values, modelContainer);
    }

    /**
     * Positions are start+1 through start+5. With start 0, talkWithType goes to placeholder 1 and
     * createdDate to 5; with start 2 they shift to 3 and 7. The order must follow the insert
     * query's column order.
     */
    public final void bindToInsertStatement(DatabaseStatement statement, ModelContainer<DLocationShareSessionModel, ?> modelContainer, int start) {
        statement.bindLong(start + 1, modelContainer.getIntValue("talkWithType"));
        String v_sessionId = modelContainer.getStringValue("sessionId");
        if (v_sessionId != null) {
            statement.bindString(start + 2, v_sessionId);
        } else {
            statement.bindNull(start + 2);
        }
        statement.bindLong(start + 3, modelContainer.getBoolValue("running") ? 1 : 0);
        statement.bindLong(start + 4, modelContainer.getBoolValue("joined") ? 1 : 0);
        Long v_createdDate = dateConverter.getDBValue((Date) modelContainer.getValue("createdDate"));
        if (v_createdDate != null) {
            statement.bindLong(start + 5, v_createdDate);
        } else {
            statement.bindNull(start + 5);
        }
    }

    public final void bindToStatement(DatabaseStatement statement, ModelContainer<DLocationShareSessionModel, ?> modelContainer) {
        bindToInsertStatement(statement, modelContainer, 0);
    }

    /**
     * Counts the rows that match the container's two key columns; any count above 0 means the row
     * exists.
     */
    public final boolean exists(ModelContainer<DLocationShareSessionModel, ?> modelContainer, DatabaseWrapper wrapper) {
        return new Select(Method.count()).from(DLocationShareSessionModel.class).where(getPrimaryConditionClause(modelContainer)).count(wrapper) > 0;
    }

    /**
     * Both conditions are joined with AND, so a row matches only when talkWithType and sessionId
     * are both equal.
     */
    public final ConditionGroup getPrimaryConditionClause(ModelContainer<DLocationShareSessionModel, ?> modelContainer) {
        ConditionGroup clause = ConditionGroup.clause();
        clause.and(DLocationShareSessionModel_Table.talkWithType.eq(modelContainer.getIntValue("talkWithType")));
        clause.and(DLocationShareSessionModel_Table.sessionId.eq(modelContainer.getStringValue("sessionId")));
        return clause;
    }

    /**
     * Builds a new model from the container's values. createdDate is cast and passed over as the
     * same Date object, with no conversion.
     */
    public final DLocationShareSessionModel toModel(ModelContainer<DLocationShareSessionModel, ?> modelContainer) {
        DLocationShareSessionModel model = new DLocationShareSessionModel();
        model.talkWithType = modelContainer.getIntValue("talkWithType");
        model.sessionId = modelContainer.getStringValue("sessionId");
        model.running = modelContainer.getBoolValue("running");
        model.joined = modelContainer.getBoolValue("joined");
        model.createdDate = (Date) modelContainer.getValue("createdDate");
        return model;
    }

    /**
     * Each column is looked up by name, so column order in the cursor does not matter. A missing
     * column (index -1) or SQL NULL stores the container's default for that key instead of a
     * value.
     */
    public final void loadFromCursor(Cursor cursor, ModelContainer<DLocationShareSessionModel, ?> modelContainer) {
        int index = cursor.getColumnIndex("talkWithType");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("talkWithType");
        } else {
            modelContainer.put("talkWithType", Integer.valueOf(cursor.getInt(index)));
        }
        index = cursor.getColumnIndex("sessionId");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("sessionId");
        } else {
            modelContainer.put("sessionId", cursor.getString(index));
        }
        index = cursor.getColumnIndex("running");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("running");
        } else {
            // Only a stored 1 reads back as true; 0, or any other integer such as 2, reads as
            // false.
            modelContainer.put("running", cursor.getInt(index) == 1);
        }
        index = cursor.getColumnIndex("joined");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("joined");
        } else {
            modelContainer.put("joined", cursor.getInt(index) == 1);
        }
        index = cursor.getColumnIndex("createdDate");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("createdDate");
        } else {
            // The stored Long goes back through the same converter that was used on write.
            modelContainer.put("createdDate", dateConverter.getModelValue(cursor.getLong(index)));
        }
    }

    /**
     * Only the key columns are carried, which is enough to identify the referenced row.
     */
    public final ForeignKeyContainer<DLocationShareSessionModel> toForeignKeyContainer(DLocationShareSessionModel model) {
        ForeignKeyContainer<DLocationShareSessionModel> foreignKeyContainer = new ForeignKeyContainer<>(DLocationShareSessionModel.class);
        foreignKeyContainer.put(DLocationShareSessionModel_Table.talkWithType, model.talkWithType);
        foreignKeyContainer.put(DLocationShareSessionModel_Table.sessionId, model.sessionId);
        return foreignKeyContainer;
    }
}
