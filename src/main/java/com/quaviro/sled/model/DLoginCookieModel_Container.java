/*
 * Copies login cookies between a ModelContainer keyed by column name and the `LoginCookie` table.
 * The constructor registers each key with its Java type, and each method then reads or writes
 * those keys. bindToInsertValues and bindToInsertStatement write name, value, domain, path and
 * expiresIn in that fixed order, loadFromCursor fills a container from a row, and toModel turns a
 * container into a DLoginCookieModel. The key trio name, domain and path drives exists, the key
 * clause and the foreign key container, matching the primary key in the adapter's creation query.
 */
package com.quaviro.sled.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.container.ForeignKeyContainer;
import com.raizlabs.android.dbflow.structure.container.ModelContainer;
import com.raizlabs.android.dbflow.structure.container.ModelContainerAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * Moves DLoginCookieModel values between a key/value ModelContainer and the `LoginCookie` table. The string
 * keys used below must match the column names registered in the constructor.
 */
public class DLoginCookieModel_Container extends ModelContainerAdapter<DLoginCookieModel> {

    public DLoginCookieModel_Container(DatabaseHolder holder) {
        // The methods below read and write the container with these exact strings. expiresIn is
        // registered with the primitive long type, unlike the four string keys.
        columnMap.put("name", String.class);
        columnMap.put("value", String.class);
        columnMap.put("domain", String.class);
        columnMap.put("path", String.class);
        columnMap.put("expiresIn", Long.TYPE);
    }

    public final Class<DLoginCookieModel> getModelClass() {
        return DLoginCookieModel.class;
    }

    public final String getTableName() {
        return "`LoginCookie`";
    }

    /**
     * Absent string values become SQL NULL so every column is present in the values; expiresIn is
     * read as a long and put as is.
     */
    public final void bindToInsertValues(ContentValues values, ModelContainer<DLoginCookieModel, ?> modelContainer) {
        String v_name = modelContainer.getStringValue("name");
        if (v_name != null) {
            values.put(DLoginCookieModel_Table.name.getCursorKey(), v_name);
        } else {
            values.putNull(DLoginCookieModel_Table.name.getCursorKey());
        }
        String v_value = modelContainer.getStringValue("value");
        if (v_value != null) {
            values.put(DLoginCookieModel_Table.value.getCursorKey(), v_value);
        } else {
            values.putNull(DLoginCookieModel_Table.value.getCursorKey());
        }
        String v_domain = modelContainer.getStringValue("domain");
        if (v_domain != null) {
            values.put(DLoginCookieModel_Table.domain.getCursorKey(), v_domain);
        } else {
            values.putNull(DLoginCookieModel_Table.domain.getCursorKey());
        }
        String v_path = modelContainer.getStringValue("path");
        if (v_path != null) {
            values.put(DLoginCookieModel_Table.path.getCursorKey(), v_path);
        } else {
            values.putNull(DLoginCookieModel_Table.path.getCursorKey());
        }
        // A value of 0 here stands for a cookie with no expiry date, since getExpires on the model
        // returns null for 0 or less.
        values.put(DLoginCookieModel_Table.expiresIn.getCursorKey(), modelContainer.getLongValue("expiresIn"));
    }

    /**
     * Update values are the same columns as insert, the key columns included.
     */
    public final void bindToContentValues(ContentValues values, ModelContainer<DLoginCookieModel, ?> modelContainer) {
        bindToInsertValues(values, modelContainer);
    }

    /**
     * Positions run from start+1 to start+5 in the order of the adapter's insert queries. With
     * start 0, name binds to 1 and expiresIn to 5.
     */
    public final void bindToInsertStatement(DatabaseStatement statement, ModelContainer<DLoginCookieModel, ?> modelContainer, int start) {
        String v_name = modelContainer.getStringValue("name");
        if (v_name != null) {
            statement.bindString(start + 1, v_name);
        } else {
            statement.bindNull(start + 1);
        }
        String v_value = modelContainer.getStringValue("value");
        if (v_value != null) {
            statement.bindString(start + 2, v_value);
        } else {
            statement.bindNull(start + 2);
        }
        String v_domain = modelContainer.getStringValue("domain");
        if (v_domain != null) {
            statement.bindString(start + 3, v_domain);
        } else {
            statement.bindNull(start + 3);
        }
        String v_path = modelContainer.getStringValue("path");
        if (v_path != null) {
            statement.bindString(start + 4, v_path);
        } else {
            statement.bindNull(start + 4);
        }
        statement.bindLong(start + 5, modelContainer.getLongValue("expiresIn"));
    }

    public final void bindToStatement(DatabaseStatement statement, ModelContainer<DLoginCookieModel, ?> modelContainer) {
        bindToInsertStatement(statement, modelContainer, 0);
    }

    /**
     * Counts rows with the container's name, domain and path; any count above 0 means a matching
     * cookie is stored.
     */
    public final boolean exists(ModelContainer<DLoginCookieModel, ?> modelContainer, DatabaseWrapper wrapper) {
        return new Select(Method.count()).from(DLoginCookieModel.class).where(getPrimaryConditionClause(modelContainer)).count(wrapper) > 0;
    }

    /**
     * All three conditions are joined with AND, so cookies that share a name but differ in domain
     * or path count as distinct rows.
     */
    public final ConditionGroup getPrimaryConditionClause(ModelContainer<DLoginCookieModel, ?> modelContainer) {
        ConditionGroup clause = ConditionGroup.clause();
        clause.and(DLoginCookieModel_Table.name.eq(modelContainer.getStringValue("name")));
        clause.and(DLoginCookieModel_Table.domain.eq(modelContainer.getStringValue("domain")));
        clause.and(DLoginCookieModel_Table.path.eq(modelContainer.getStringValue("path")));
        return clause;
    }

    /**
     * Each field is copied straight from the container with no conversion; the result is a new
     * model that has not been saved.
     */
    public final DLoginCookieModel toModel(ModelContainer<DLoginCookieModel, ?> modelContainer) {
        DLoginCookieModel model = new DLoginCookieModel();
        model.name = modelContainer.getStringValue("name");
        model.value = modelContainer.getStringValue("value");
        model.domain = modelContainer.getStringValue("domain");
        model.path = modelContainer.getStringValue("path");
        model.expiresIn = modelContainer.getLongValue("expiresIn");
        return model;
    }

    /**
     * Columns are found by name, so cursor column order does not matter. A missing column (index
     * -1) or SQL NULL stores the container's default for that key instead of a value.
     */
    public final void loadFromCursor(Cursor cursor, ModelContainer<DLoginCookieModel, ?> modelContainer) {
        int index = cursor.getColumnIndex("name");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("name");
        } else {
            modelContainer.put("name", cursor.getString(index));
        }
        index = cursor.getColumnIndex("value");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("value");
        } else {
            modelContainer.put("value", cursor.getString(index));
        }
        index = cursor.getColumnIndex("domain");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("domain");
        } else {
            modelContainer.put("domain", cursor.getString(index));
        }
        index = cursor.getColumnIndex("path");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("path");
        } else {
            modelContainer.put("path", cursor.getString(index));
        }
        index = cursor.getColumnIndex("expiresIn");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("expiresIn");
        } else {
            // A stored expiresIn of 0 stays 0 here and reads as no expiry once the container
            // becomes a model.
            modelContainer.put("expiresIn", Long.valueOf(cursor.getLong(index)));
        }
    }

    /**
     * Only the key columns are carried, which is enough to identify the referenced row.
     */
    public final ForeignKeyContainer<DLoginCookieModel> toForeignKeyContainer(DLoginCookieModel model) {
        ForeignKeyContainer<DLoginCookieModel> foreignKeyContainer = new ForeignKeyContainer<>(DLoginCookieModel.class);
        foreignKeyContainer.put(DLoginCookieModel_Table.name, model.name);
        foreignKeyContainer.put(DLoginCookieModel_Table.domain, model.domain);
        foreignKeyContainer.put(DLoginCookieModel_Table.path, model.path);
        return foreignKeyContainer;
    }
}
