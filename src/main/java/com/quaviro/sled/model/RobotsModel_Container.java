/*
 * Converts RobotsModel data between a generic ModelContainer of named values and the four TEXT
 * columns of `RobotsModel`. The write methods pull each string key and emit SQL NULL when it is
 * absent. loadFromCursor fills the container by column name, and toModel copies the container into
 * a typed model. robotId alone identifies a row for exists, getPrimaryConditionClause and the
 * foreign-key container, and no type converter is needed.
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
 * Moves RobotsModel values between a key/value ModelContainer and the `RobotsModel` table. The string
 * keys used below must match the column names registered in the constructor.
 */
public class RobotsModel_Container extends ModelContainerAdapter<RobotsModel> {

    /**
     * The holder is not used; every key is registered as String since all four columns are text.
     */
    public RobotsModel_Container(DatabaseHolder holder) {
        columnMap.put("robotId", String.class);
        columnMap.put("name", String.class);
        columnMap.put("avatar", String.class);
        columnMap.put("description", String.class);
    }

    public final Class<RobotsModel> getModelClass() {
        return RobotsModel.class;
    }

    public final String getTableName() {
        return "`RobotsModel`";
    }

    /**
     * Each of the four keys is always written, so a null value becomes an explicit NULL column
     * rather than being left out.
     */
    public final void bindToInsertValues(ContentValues values, ModelContainer<RobotsModel, ?> modelContainer) {
        String v_robotId = modelContainer.getStringValue("robotId");
        if (v_robotId != null) {
            values.put(RobotsModel_Table.robotId.getCursorKey(), v_robotId);
        } else {
            values.putNull(RobotsModel_Table.robotId.getCursorKey());
        }
        String v_name = modelContainer.getStringValue("name");
        if (v_name != null) {
            values.put(RobotsModel_Table.name.getCursorKey(), v_name);
        } else {
            values.putNull(RobotsModel_Table.name.getCursorKey());
        }
        String v_avatar = modelContainer.getStringValue("avatar");
        if (v_avatar != null) {
            values.put(RobotsModel_Table.avatar.getCursorKey(), v_avatar);
        } else {
            values.putNull(RobotsModel_Table.avatar.getCursorKey());
        }
        String v_description = modelContainer.getStringValue("description");
        if (v_description != null) {
            values.put(RobotsModel_Table.description.getCursorKey(), v_description);
        } else {
            values.putNull(RobotsModel_Table.description.getCursorKey());
        }
    }

    /**
     * Updates reuse the insert values, so robotId is rewritten along with the other three columns.
     */
    public final void bindToContentValues(ContentValues values, ModelContainer<RobotsModel, ?> modelContainer) {
        bindToInsertValues(values, modelContainer);
    }

    /**
     * Values go to placeholders start+1 through start+4 in the order robotId, name, avatar,
     * description; for example, start 4 binds them at 5 to 8, leaving 1 to 4 for arguments bound
     * earlier.
     */
    public final void bindToInsertStatement(DatabaseStatement statement, ModelContainer<RobotsModel, ?> modelContainer, int start) {
        String v_robotId = modelContainer.getStringValue("robotId");
        if (v_robotId != null) {
            statement.bindString(start + 1, v_robotId);
        } else {
            statement.bindNull(start + 1);
        }
        String v_name = modelContainer.getStringValue("name");
        if (v_name != null) {
            statement.bindString(start + 2, v_name);
        } else {
            statement.bindNull(start + 2);
        }
        String v_avatar = modelContainer.getStringValue("avatar");
        if (v_avatar != null) {
            statement.bindString(start + 3, v_avatar);
        } else {
            statement.bindNull(start + 3);
        }
        String v_description = modelContainer.getStringValue("description");
        if (v_description != null) {
            statement.bindString(start + 4, v_description);
        } else {
            statement.bindNull(start + 4);
        }
    }

    /**
     * An offset of 0 places the four values at placeholders 1 to 4.
     */
    public final void bindToStatement(DatabaseStatement statement, ModelContainer<RobotsModel, ?> modelContainer) {
        bindToInsertStatement(statement, modelContainer, 0);
    }

    /**
     * Performs a SELECT COUNT keyed on the container's robotId on every call; true whenever at
     * least one row matches.
     */
    public final boolean exists(ModelContainer<RobotsModel, ?> modelContainer, DatabaseWrapper wrapper) {
        return new Select(Method.count()).from(RobotsModel.class).where(getPrimaryConditionClause(modelContainer)).count(wrapper) > 0;
    }

    public final ConditionGroup getPrimaryConditionClause(ModelContainer<RobotsModel, ?> modelContainer) {
        ConditionGroup clause = ConditionGroup.clause();
        // Only robotId is used; name, avatar and description in the container do not affect which
        // row matches.
        clause.and(RobotsModel_Table.robotId.eq(modelContainer.getStringValue("robotId")));
        return clause;
    }

    /**
     * Creates a new model on each call from the container's values, with no database access.
     */
    public final RobotsModel toModel(ModelContainer<RobotsModel, ?> modelContainer) {
        RobotsModel model = new RobotsModel();
        model.robotId = modelContainer.getStringValue("robotId");
        model.name = modelContainer.getStringValue("name");
        model.avatar = modelContainer.getStringValue("avatar");
        model.description = modelContainer.getStringValue("description");
        return model;
    }

    /**
     * A column missing from the projection (index -1) or holding NULL gets putDefault; for
     * example, a cursor selecting only robotId leaves name, avatar and description at their
     * defaults.
     */
    public final void loadFromCursor(Cursor cursor, ModelContainer<RobotsModel, ?> modelContainer) {
        int index = cursor.getColumnIndex("robotId");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("robotId");
        } else {
            modelContainer.put("robotId", cursor.getString(index));
        }
        index = cursor.getColumnIndex("name");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("name");
        } else {
            modelContainer.put("name", cursor.getString(index));
        }
        index = cursor.getColumnIndex("avatar");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("avatar");
        } else {
            modelContainer.put("avatar", cursor.getString(index));
        }
        index = cursor.getColumnIndex("description");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("description");
        } else {
            modelContainer.put("description", cursor.getString(index));
        }
    }

    /**
     * Only the key columns are carried, which is enough to identify the referenced row.
     */
    public final ForeignKeyContainer<RobotsModel> toForeignKeyContainer(RobotsModel model) {
        ForeignKeyContainer<RobotsModel> foreignKeyContainer = new ForeignKeyContainer<>(RobotsModel.class);
        // A null robotId on the model is carried over as-is; nothing else from the model is
        // copied.
        foreignKeyContainer.put(RobotsModel_Table.robotId, model.robotId);
        return foreignKeyContainer;
    }
}
