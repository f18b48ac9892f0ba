/*
 * Converts an account record between a DBFlow ModelContainer, which is a map from column name to
 * value, and SQL bindings for the `NewAccount` table. The constructor registers twenty-one keys
 * with their Java types and fetches a Date converter from the DatabaseHolder. Both bind paths read
 * those keys and write them in one fixed order: strings and the date become SQL NULL when absent,
 * ints are stored as numbers and booleans as 1 or 0. loadFromCursor reverses this by column name,
 * and toModel copies container values into a fresh DAccountModel. exists and toForeignKeyContainer
 * identify a row by accountId alone.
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
 * Moves DAccountModel values between a key/value ModelContainer and the `NewAccount` table. The string
 * keys used below must match the column names registered in the constructor.
 */
public class DAccountModel_Container extends ModelContainerAdapter<DAccountModel> {
    /**
     * Converter between a Date and its stored Long form, taken from the holder once.
     * bindToInsertValues, bindToInsertStatement and loadFromCursor all dereference it, so the
     * holder must supply a converter for Date.
     */
    private final DateConverter dateConverter;

    /**
     * Registers each key with the Java type it holds: primitive types (Integer.TYPE, Boolean.TYPE)
     * for the int and boolean fields, and classes for String and Date. The twenty-one keys match
     * the property names in DAccountModel_Table.
     */
    public DAccountModel_Container(DatabaseHolder holder) {
        columnMap.put("accountId", String.class);
        columnMap.put("code", String.class);
        columnMap.put("name", String.class);
        columnMap.put("namePinYin", String.class);
        columnMap.put("namePY", String.class);
        columnMap.put("description", String.class);
        columnMap.put("icon", String.class);
        columnMap.put("eCode", String.class);
        columnMap.put("actionParams", String.class);
        columnMap.put("invokeType", Integer.TYPE);
        columnMap.put("msgReceiveType", Integer.TYPE);
        columnMap.put("orderNo", Integer.TYPE);
        columnMap.put("grade", Integer.TYPE);
        // The seven flags are registered as primitive boolean, but the bind methods store them as
        // 1 or 0.
        columnMap.put("isAllowReply", Boolean.TYPE);
        columnMap.put("isDeleted", Boolean.TYPE);
        columnMap.put("isEnabled", Boolean.TYPE);
        columnMap.put("isFollow", Boolean.TYPE);
        columnMap.put("isForceReceive", Boolean.TYPE);
        columnMap.put("isSticky", Boolean.TYPE);
        columnMap.put("isSystem", Boolean.TYPE);
        // This is the only key whose stored form differs from its Java type: it is a Date in the
        // container and a Long in the database, converted through dateConverter.
        columnMap.put("lastUpdatedDate", Date.class);
        // The result is cast, so if the holder returns a converter of any other type for Date,
        // this line throws ClassCastException and construction fails.
        dateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
    }

    public final Class<DAccountModel> getModelClass() {
        return DAccountModel.class;
    }

    /**
     * The table name is returned already quoted with backticks, the same form that
     * DAccountModel_Table.getProperty compares column names against.
     */
    public final String getTableName() {
        return "`NewAccount`";
    }

    /**
     * Fills values keyed by each property's cursor key. The nine string fields and lastUpdatedDate
     * get putNull when absent, so their keys are present in values either way. The four int fields
     * and seven boolean fields have no null branch.
     */
    public final void bindToInsertValues(ContentValues values, ModelContainer<DAccountModel, ?> modelContainer) {
        String v_accountId = modelContainer.getStringValue("accountId");
        // The value is read once into a local, so the null test and the stored value are the same
        // object.
        if (v_accountId != null) {
            values.put(DAccountModel_Table.accountId.getCursorKey(), v_accountId);
        } else {
            values.putNull(DAccountModel_Table.accountId.getCursorKey());
        }
        String v_code = modelContainer.getStringValue("code");
        if (v_code != null) {
            values.put(DAccountModel_Table.code.getCursorKey(), v_code);
        } else {
            values.putNull(DAccountModel_Table.code.getCursorKey());
        }
        String v_name = modelContainer.getStringValue("name");
        if (v_name != null) {
            values.put(DAccountModel_Table.name.getCursorKey(), v_name);
        } else {
            values.putNull(DAccountModel_Table.name.getCursorKey());
        }
        String v_namePinYin = modelContainer.getStringValue("namePinYin");
        if (v_namePinYin != null) {
            values.put(DAccountModel_Table.namePinYin.getCursorKey(), v_namePinYin);
        } else {
            values.putNull(DAccountModel_Table.namePinYin.getCursorKey());
        }
        String v_namePY = modelContainer.getStringValue("namePY");
        if (v_namePY != null) {
            values.put(DAccountModel_Table.namePY.getCursorKey(), v_namePY);
        } else {
            values.putNull(DAccountModel_Table.namePY.getCursorKey());
        }
        String v_description = modelContainer.getStringValue("description");
        if (v_description != null) {
            values.put(DAccountModel_Table.description.getCursorKey(), v_description);
        } else {
            values.putNull(DAccountModel_Table.description.getCursorKey());
        }
        String v_icon = modelContainer.getStringValue("icon");
        if (v_icon != null) {
            values.put(DAccountModel_Table.icon.getCursorKey(), v_icon);
        } else {
            values.putNull(DAccountModel_Table.icon.getCursorKey());
        }
        String v_eCode = modelContainer.getStringValue("eCode");
        if (v_eCode != null) {
            values.put(DAccountModel_Table.eCode.getCursorKey(), v_eCode);
        } else {
            values.putNull(DAccountModel_Table.eCode.getCursorKey());
        }
        String v_actionParams = modelContainer.getStringValue("actionParams");
        if (v_actionParams != null) {
            values.put(DAccountModel_Table.actionParams.getCursorKey(), v_actionParams);
        } else {
            values.putNull(DAccountModel_Table.actionParams.getCursorKey());
        }
        values.put(DAccountModel_Table.invokeType.getCursorKey(), modelContainer.getIntValue("invokeType"));
        values.put(DAccountModel_Table.msgReceiveType.getCursorKey(), modelContainer.getIntValue("msgReceiveType"));
        values.put(DAccountModel_Table.orderNo.getCursorKey(), modelContainer.getIntValue("orderNo"));
        values.put(DAccountModel_Table.grade.getCursorKey(), modelContainer.getIntValue("grade"));
        // Booleans are stored as 1 or 0. loadFromCursor reads them back with == 1, so true
        // round-trips as 1 and false as 0.
        values.put(DAccountModel_Table.isAllowReply.getCursorKey(), modelContainer.getBoolValue("isAllowReply") ? 1 : 0);
        values.put(DAccountModel_Table.isDeleted.getCursorKey(), modelContainer.getBoolValue("isDeleted") ? 1 : 0);
        values.put(DAccountModel_Table.isEnabled.getCursorKey(), modelContainer.getBoolValue("isEnabled") ? 1 : 0);
        values.put(DAccountModel_Table.isFollow.getCursorKey(), modelContainer.getBoolValue("isFollow") ? 1 : 0);
        values.put(DAccountModel_Table.isForceReceive.getCursorKey(), modelContainer.getBoolValue("isForceReceive") ? 1 : 0);
        values.put(DAccountModel_Table.isSticky.getCursorKey(), modelContainer.getBoolValue("isSticky") ? 1 : 0);
        values.put(DAccountModel_Table.isSystem.getCursorKey(), modelContainer.getBoolValue("isSystem") ? 1 : 0);
        // The date is turned into its Long database form before storing; a null result is stored
        // as SQL NULL rather than as a number.
        Long v_lastUpdatedDate = dateConverter.getDBValue((Date) modelContainer.getValue("lastUpdatedDate"));
        if (v_lastUpdatedDate != null) {
            values.put(DAccountModel_Table.lastUpdatedDate.getCursorKey(), v_lastUpdatedDate);
        } else {
            values.putNull(DAccountModel_Table.lastUpdatedDate.getCursorKey());
        }
    }

    /**
     * Delegates, so both ContentValues paths produce the same twenty-one entries, accountId
     * included.
     */
    public final void bindToContentValues(ContentValues values, ModelContainer<DAccountModel, ?> modelContainer) {
        bindToInsertValues(values, modelContainer);
    }

    /**
     * Binds the same twenty-one values as bindToInsertValues to placeholders start+1 through
     * start+21, in the order of DAccountModel_Table.getAllColumnProperties. For example, start 5
     * puts accountId at 6 and lastUpdatedDate at 26.
     */
    public final void bindToInsertStatement(DatabaseStatement statement, ModelContainer<DAccountModel, ?> modelContainer, int start) {
        String v_accountId = modelContainer.getStringValue("accountId");
        if (v_accountId != null) {
            statement.bindString(start + 1, v_accountId);
        } else {
            statement.bindNull(start + 1);
        }
        String v_code = modelContainer.getStringValue("code");
        if (v_code != null) {
            statement.bindString(start + 2, v_code);
        } else {
            statement.bindNull(start + 2);
        }
        String v_name = modelContainer.getStringValue("name");
        if (v_name != null) {
            statement.bindString(start + 3, v_name);
        } else {
            statement.bindNull(start + 3);
        }
        String v_namePinYin = modelContainer.getStringValue("namePinYin");
        if (v_namePinYin != null) {
            statement.bindString(start + 4, v_namePinYin);
        } else {
            statement.bindNull(start + 4);
        }
        String v_namePY = modelContainer.getStringValue("namePY");
        if (v_namePY != null) {
            statement.bindString(start + 5, v_namePY);
        } else {
            statement.bindNull(start + 5);
        }
        String v_description = modelContainer.getStringValue("description");
        if (v_description != null) {
            statement.bindString(start + 6, v_description);
        } else {
            statement.bindNull(start + 6);
        }
        String v_icon = modelContainer.getStringValue("icon");
        if (v_icon != null) {
            statement.bindString(start + 7, v_icon);
        } else {
            statement.bindNull(start + 7);
        }
        String v_eCode = modelContainer.getStringValue("eCode");
        if (v_eCode != null) {
            statement.bindString(start + 8, v_eCode);
        } else {
            statement.bindNull(start + 8);
        }
        String v_actionParams = modelContainer.getStringValue("actionParams");
        if (v_actionParams != null) {
            statement.bindString(start + 9, v_actionParams);
        } else {
            statement.bindNull(start + 9);
        }
        // Each int field is widened to long for bindLong.
        statement.bindLong(start + 10, modelContainer.getIntValue("invokeType"));
        statement.bindLong(start + 11, modelContainer.getIntValue("msgReceiveType"));
        statement.bindLong(start + 12, modelContainer.getIntValue("orderNo"));
        statement.bindLong(start + 13, modelContainer.getIntValue("grade"));
        // Booleans bind as 1 or 0, the same encoding the ContentValues path uses.
        statement.bindLong(start + 14, modelContainer.getBoolValue("isAllowReply") ? 1 : 0);
        statement.bindLong(start + 15, modelContainer.getBoolValue("isDeleted") ? 1 : 0);
        statement.bindLong(start + 16, modelContainer.getBoolValue("isEnabled") ? 1 : 0);
        statement.bindLong(start + 17, modelContainer.getBoolValue("isFollow") ? 1 : 0);
        statement.bindLong(start + 18, modelContainer.getBoolValue("isForceReceive") ? 1 : 0);
        statement.bindLong(start + 19, modelContainer.getBoolValue("isSticky") ? 1 : 0);
        statement.bindLong(start + 20, modelContainer.getBoolValue("isSystem") ? 1 : 0);
        // Uses the same converter as bindToInsertValues, so both paths store the same Long for a
        // given date.
        Long v_lastUpdatedDate = dateConverter.getDBValue((Date) modelContainer.getValue("lastUpdatedDate"));
        if (v_lastUpdatedDate != null) {
            statement.bindLong(start + 21, v_lastUpdatedDate);
        } else {
            statement.bindNull(start + 21);
        }
    }

    /**
     * With start 0 the placeholders are 1 to 21, which fits a statement whose only parameters are
     * these columns in this order.
     */
    public final void bindToStatement(DatabaseStatement statement, ModelContainer<DAccountModel, ?> modelContainer) {
        bindToInsertStatement(statement, modelContainer, 0);
    }

    /**
     * Runs a COUNT restricted by the accountId clause and returns true for any count above zero.
     */
    public final boolean exists(ModelContainer<DAccountModel, ?> modelContainer, DatabaseWrapper wrapper) {
        return new Select(Method.count()).from(DAccountModel.class).where(getPrimaryConditionClause(modelContainer)).count(wrapper) > 0;
    }

    /**
     * Identifies a row by accountId alone, so no other field affects which row exists matches.
     */
    public final ConditionGroup getPrimaryConditionClause(ModelContainer<DAccountModel, ?> modelContainer) {
        ConditionGroup clause = ConditionGroup.clause();
        clause.and(DAccountModel_Table.accountId.eq(modelContainer.getStringValue("accountId")));
        return clause;
    }

    /**
     * Builds a new DAccountModel from the container without touching the database, assigning
     * fields directly rather than through setters.
     */
    public final DAccountModel toModel(ModelContainer<DAccountModel, ?> modelContainer) {
        DAccountModel model = new DAccountModel();
        model.accountId = modelContainer.getStringValue("accountId");
        model.code = modelContainer.getStringValue("code");
        model.name = modelContainer.getStringValue("name");
        model.namePinYin = modelContainer.getStringValue("namePinYin");
        model.namePY = modelContainer.getStringValue("namePY");
        model.description = modelContainer.getStringValue("description");
        model.icon = modelContainer.getStringValue("icon");
        model.eCode = modelContainer.getStringValue("eCode");
        model.actionParams = modelContainer.getStringValue("actionParams");
        model.invokeType = modelContainer.getIntValue("invokeType");
        model.msgReceiveType = modelContainer.getIntValue("msgReceiveType");
        model.orderNo = modelContainer.getIntValue("orderNo");
        model.grade = modelContainer.getIntValue("grade");
        model.isAllowReply = modelContainer.getBoolValue("isAllowReply");
        model.isDeleted = modelContainer.getBoolValue("isDeleted");
        model.isEnabled = modelContainer.getBoolValue("isEnabled");
        model.isFollow = modelContainer.getBoolValue("isFollow");
        model.isForceReceive = modelContainer.getBoolValue("isForceReceive");
        model.isSticky = modelContainer.getBoolValue("isSticky");
        model.isSystem = modelContainer.getBoolValue("isSystem");
        // The container holds the date as a Date, not as its Long database form, so the cast
        // requires a Date or null under this key.
        model.lastUpdatedDate = (Date) modelContainer.getValue("lastUpdatedDate");
        return model;
    }

    /**
     * Reads each column by name, so the cursor may list columns in any order or omit some. A
     * missing column (index -1) or SQL NULL makes the key take putDefault instead of a value, so
     * each of the twenty-one keys is handled on every call.
     */
    public final void loadFromCursor(Cursor cursor, ModelContainer<DAccountModel, ?> modelContainer) {
        int index = cursor.getColumnIndex("accountId");
        // The index test comes first, so cursor.isNull is never called with -1.
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("accountId");
        } else {
            modelContainer.put("accountId", cursor.getString(index));
        }
        index = cursor.getColumnIndex("code");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("code");
        } else {
            modelContainer.put("code", cursor.getString(index));
        }
        index = cursor.getColumnIndex("name");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("name");
        } else {
            modelContainer.put("name", cursor.getString(index));
        }
        index = cursor.getColumnIndex("namePinYin");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("namePinYin");
        } else {
            modelContainer.put("namePinYin", cursor.getString(index));
        }
        index = cursor.getColumnIndex("namePY");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("namePY");
        } else {
            modelContainer.put("namePY", cursor.getString(index));
        }
        index = cursor.getColumnIndex("description");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("description");
        } else {
            modelContainer.put("description", cursor.getString(index));
        }
        index = cursor.getColumnIndex("icon");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("icon");
        } else {
            modelContainer.put("icon", cursor.getString(index));
        }
        index = cursor.getColumnIndex("eCode");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("eCode");
        } else {
            modelContainer.put("eCode", cursor.getString(index));
        }
        index = cursor.getColumnIndex("actionParams");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("actionParams");
        } else {
            modelContainer.put("actionParams", cursor.getString(index));
        }
        index = cursor.getColumnIndex("invokeType");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("invokeType");
        } else {
            modelContainer.put("invokeType", Integer.valueOf(cursor.getInt(index)));
        }
        index = cursor.getColumnIndex("msgReceiveType");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("msgReceiveType");
        } else {
            modelContainer.put("msgReceiveType", Integer.valueOf(cursor.getInt(index)));
        }
        index = cursor.getColumnIndex("orderNo");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("orderNo");
        } else {
            modelContainer.put("orderNo", Integer.valueOf(cursor.getInt(index)));
        }
        index = cursor.getColumnIndex("grade");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("grade");
        } else {
            modelContainer.put("grade", Integer.valueOf(cursor.getInt(index)));
        }
        index = cursor.getColumnIndex("isAllowReply");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("isAllowReply");
        } else {
            // Only a stored 1 gives true; 0 gives false, and so would any other integer, such as
            // 2.
            modelContainer.put("isAllowReply", cursor.getInt(index) == 1);
        }
        index = cursor.getColumnIndex("isDeleted");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("isDeleted");
        } else {
            modelContainer.put("isDeleted", cursor.getInt(index) == 1);
        }
        index = cursor.getColumnIndex("isEnabled");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("isEnabled");
        } else {
            modelContainer.put("isEnabled", cursor.getInt(index) == 1);
        }
        index = cursor.getColumnIndex("isFollow");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("isFollow");
        } else {
            modelContainer.put("isFollow", cursor.getInt(index) == 1);
        }
        index = cursor.getColumnIndex("isForceReceive");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("isForceReceive");
        } else {
            modelContainer.put("isForceReceive", cursor.getInt(index) == 1);
        }
        index = cursor.getColumnIndex("isSticky");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("isSticky");
        } else {
            modelContainer.put("isSticky", cursor.getInt(index) == 1);
        }
        index = cursor.getColumnIndex("isSystem");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("isSystem");
        } else {
            modelContainer.put("isSystem", cursor.getInt(index) == 1);
        }
        index = cursor.getColumnIndex("lastUpdatedDate");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("lastUpdatedDate");
        } else {
            // The stored long, such as the value bindToInsertStatement wrote, goes back through
            // the same converter to become a Date.
            modelContainer.put("lastUpdatedDate", dateConverter.getModelValue(cursor.getLong(index)));
        }
    }

    /**
     * Only the key columns are carried, which is enough to identify the referenced row.
     */
    public final ForeignKeyContainer<DAccountModel> toForeignKeyContainer(DAccountModel model) {
        // accountId is the same column that getPrimaryConditionClause uses to identify a row.
        ForeignKeyContainer<DAccountModel> foreignKeyContainer = new ForeignKeyContainer<>(DAccountModel.class);
        foreignKeyContainer.put(DAccountModel_Table.accountId, model.accountId);
        return foreignKeyContainer;
    }
}
