/*
 * Performs the same mapping as the model adapter, but reads values out of a ModelContainer by
 * string key instead of from model fields, and writes cursor values into the container instead of
 * into a model. The constructor records each key's Java type in columnMap and fetches the Date
 * converter, and every later method relies on those six key names. Dates live in the container as
 * Date objects: loadFromCursor converts stored milliseconds into Dates, the bind methods convert
 * them back, and toModel copies them unchanged. toForeignKeyContainer goes the other way, from a
 * model to a container holding just its key.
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
 * Moves DReadReceiptMessage values between a key/value ModelContainer and the `ReadReceiptMessage` table. The string
 * keys used below must match the column names registered in the constructor.
 */
public class DReadReceiptMessage_Container extends ModelContainerAdapter<DReadReceiptMessage> {
    private final DateConverter dateConverter;

    public DReadReceiptMessage_Container(DatabaseHolder holder) {
        columnMap.put("msgId", String.class);
        columnMap.put("userId", String.class);
        columnMap.put("userName", String.class);
        // Boolean.TYPE is the primitive boolean class, matching the primitive isReaded field of
        // the model.
        columnMap.put("isReaded", Boolean.TYPE);
        columnMap.put("createTime", Date.class);
        columnMap.put("readTime", Date.class);
        // Same cast as in the model adapter: construction fails if the holder's Date converter is
        // not a DateConverter.
        dateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
    }

    public final Class<DReadReceiptMessage> getModelClass() {
        return DReadReceiptMessage.class;
    }

    public final String getTableName() {
        return "`ReadReceiptMessage`";
    }

    public final void bindToInsertValues(ContentValues values, ModelContainer<DReadReceiptMessage, ?> modelContainer) {
        // Each column is looked up by its key name, and a null that comes back is written as SQL
        // NULL rather than left out.
        String v_msgId = modelContainer.getStringValue("msgId");
        if (v_msgId != null) {
            values.put(DReadReceiptMessage_Table.msgId.getCursorKey(), v_msgId);
        } else {
            values.putNull(DReadReceiptMessage_Table.msgId.getCursorKey());
        }
        String v_userId = modelContainer.getStringValue("userId");
        if (v_userId != null) {
            values.put(DReadReceiptMessage_Table.userId.getCursorKey(), v_userId);
        } else {
            values.putNull(DReadReceiptMessage_Table.userId.getCursorKey());
        }
        String v_userName = modelContainer.getStringValue("userName");
        if (v_userName != null) {
            values.put(DReadReceiptMessage_Table.userName.getCursorKey(), v_userName);
        } else {
            values.putNull(DReadReceiptMessage_Table.userName.getCursorKey());
        }
        // Whatever getBoolValue returns for this key is stored as 1 or 0.
        values.put(DReadReceiptMessage_Table.isReaded.getCursorKey(), modelContainer.getBoolValue("isReaded") ? 1 : 0);
        // The raw value is cast to Date before conversion, so a container holding anything other
        // than a Date or null under this key throws ClassCastException here.
        Long v_createTime = dateConverter.getDBValue((Date) modelContainer.getValue("createTime"));
        if (v_createTime != null) {
            values.put(DReadReceiptMessage_Table.createTime.getCursorKey(), v_createTime);
        } else {
            values.putNull(DReadReceiptMessage_Table.createTime.getCursorKey());
        }
        Long v_readTime = dateConverter.getDBValue((Date) modelContainer.getValue("readTime"));
        if (v_readTime != null) {
            values.put(DReadReceiptMessage_Table.readTime.getCursorKey(), v_readTime);
        } else {
            values.putNull(DReadReceiptMessage_Table.readTime.getCursorKey());
        }
    }

    public final void bindToContentValues(ContentValues values, ModelContainer<DReadReceiptMessage, ?> modelContainer) {
        bindToInsertValues(values, modelContainer);
    }

    public final void bindToInsertStatement(DatabaseStatement statement, ModelContainer<DReadReceiptMessage, ?> modelContainer, int start) {
        // Placeholders start+1 to start+6 follow the column order msgId, userId, userName,
        // isReaded, createTime, readTime, as in the adapter's insert queries.
        String v_msgId = modelContainer.getStringValue("msgId");
        if (v_msgId != null) {
            statement.bindString(start + 1, v_msgId);
        } else {
            statement.bindNull(start + 1);
        }
        String v_userId = modelContainer.getStringValue("userId");
        if (v_userId != null) {
            statement.bindString(start + 2, v_userId);
        } else {
            statement.bindNull(start + 2);
        }
        String v_userName = modelContainer.getStringValue("userName");
        if (v_userName != null) {
            statement.bindString(start + 3, v_userName);
        } else {
            statement.bindNull(start + 3);
        }
        statement.bindLong(start + 4, modelContainer.getBoolValue("isReaded") ? 1 : 0);
        Long v_createTime = dateConverter.getDBValue((Date) modelContainer.getValue("createTime"));
        if (v_createTime != null) {
            statement.bindLong(start + 5, v_createTime);
        } else {
            statement.bindNull(start + 5);
        }
        Long v_readTime = dateConverter.getDBValue((Date) modelContainer.getValue("readTime"));
        if (v_readTime != null) {
            statement.bindLong(start + 6, v_readTime);
        } else {
            statement.bindNull(start + 6);
        }
    }

    public final void bindToStatement(DatabaseStatement statement, ModelContainer<DReadReceiptMessage, ?> modelContainer) {
        // Start 0 binds placeholders 1 through 6.
        bindToInsertStatement(statement, modelContainer, 0);
    }

    public final boolean exists(ModelContainer<DReadReceiptMessage, ?> modelContainer, DatabaseWrapper wrapper) {
        // True when at least one row has the container's msgId and userId.
        return new Select(Method.count()).from(DReadReceiptMessage.class).where(getPrimaryConditionClause(modelContainer)).count(wrapper) > 0;
    }

    public final ConditionGroup getPrimaryConditionClause(ModelContainer<DReadReceiptMessage, ?> modelContainer) {
        ConditionGroup clause = ConditionGroup.clause();
        // The row is identified by both key columns together, read from the container by key name
        // as in the bind methods.
        clause.and(DReadReceiptMessage_Table.msgId.eq(modelContainer.getStringValue("msgId")));
        clause.and(DReadReceiptMessage_Table.userId.eq(modelContainer.getStringValue("userId")));
        return clause;
    }

    public final DReadReceiptMessage toModel(ModelContainer<DReadReceiptMessage, ?> modelContainer) {
        DReadReceiptMessage model = new DReadReceiptMessage();
        // Values are copied as they are, with no converter. Dates must therefore already be Date
        // objects, which is how loadFromCursor leaves them.
        model.msgId = modelContainer.getStringValue("msgId");
        model.userId = modelContainer.getStringValue("userId");
        model.userName = modelContainer.getStringValue("userName");
        model.isReaded = modelContainer.getBoolValue("isReaded");
        model.createTime = (Date) modelContainer.getValue("createTime");
        model.readTime = (Date) modelContainer.getValue("readTime");
        return model;
    }

    public final void loadFromCursor(Cursor cursor, ModelContainer<DReadReceiptMessage, ?> modelContainer) {
        // One index variable is reused for each column in turn. Each lookup is by name, so
        // projection order does not matter.
        int index = cursor.getColumnIndex("msgId");
        if (index == -1 || cursor.isNull(index)) {
            // Where the model adapter assigns null or false, the container instead stores its own
            // default for the key through putDefault.
            modelContainer.putDefault("msgId");
        } else {
            modelContainer.put("msgId", cursor.getString(index));
        }
        index = cursor.getColumnIndex("userId");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("userId");
        } else {
            modelContainer.put("userId", cursor.getString(index));
        }
        index = cursor.getColumnIndex("userName");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("userName");
        } else {
            modelContainer.put("userName", cursor.getString(index));
        }
        index = cursor.getColumnIndex("isReaded");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("isReaded");
        } else {
            // As in the model adapter, only the integer 1 becomes true.
            modelContainer.put("isReaded", cursor.getInt(index) == 1);
        }
        index = cursor.getColumnIndex("createTime");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("createTime");
        } else {
            // Stored milliseconds become a Date here, which is the type the bind methods and
            // toModel cast back to.
            modelContainer.put("createTime", dateConverter.getModelValue(cursor.getLong(index)));
        }
        index = cursor.getColumnIndex("readTime");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("readTime");
        } else {
            modelContainer.put("readTime", dateConverter.getModelValue(cursor.getLong(index)));
        }
    }

    /**
     * Only the key columns are carried, which is enough to identify the referenced row.
     */
    public final ForeignKeyContainer<DReadReceiptMessage> toForeignKeyContainer(DReadReceiptMessage model) {
        ForeignKeyContainer<DReadReceiptMessage> foreignKeyContainer = new ForeignKeyContainer<>(DReadReceiptMessage.class);
        // Keys are put by their table property rather than by string, tying the container's
        // entries to the same column handles used in queries.
        foreignKeyContainer.put(DReadReceiptMessage_Table.msgId, model.msgId);
        foreignKeyContainer.put(DReadReceiptMessage_Table.userId, model.userId);
        return foreignKeyContainer;
    }
}
