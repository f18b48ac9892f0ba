/*
 * Translates a message record held as a name-to-value ModelContainer into SQLite bind values and
 * back, for the `new_message` table with forty columns keyed by msg_id. The container holds
 * model-side values such as Date, JSONObject and Boolean, and the two cached converters change
 * dates and JSON into long and string forms only at the database boundary: when binding in
 * bindToInsertValues and bindToInsertStatement, and when reading in loadFromCursor. loadFromCursor
 * fills the container from a row, and toModel then copies it into a fresh DMessageModel. exists,
 * getPrimaryConditionClause and toForeignKeyContainer all identify a row by msg_id alone. The
 * constructor caches the converters that binding and loading use, so it must run before any of
 * those steps.
 */
package com.quaviro.sled.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.converter.DateConverter;
import com.raizlabs.android.dbflow.converter.JSONObjectConverter;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.container.ForeignKeyContainer;
import com.raizlabs.android.dbflow.structure.container.ModelContainer;
import com.raizlabs.android.dbflow.structure.container.ModelContainerAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.Date;

import org.json.JSONObject;

/**
 * Moves DMessageModel values between a key/value ModelContainer and the `new_message` table. The string
 * keys used below must match the column names registered in the constructor.
 */
public class DMessageModel_Container extends ModelContainerAdapter<DMessageModel> {
    /**
     * Date converter cached from the database holder at construction. It stores send_time as a
     * Long and rebuilds a Date from that Long when a row is read.
     */
    private final DateConverter dateConverter;
    /**
     * JSON converter cached the same way. It turns local_extra_info into a String for storage and
     * parses the stored String back into a JSONObject on load.
     */
    private final JSONObjectConverter jsonObjectConverter;

    /**
     * Registers the expected Java type of every column under its column name, then looks up the
     * two converters. The keys registered here are the same strings that every get and put call
     * below reads and writes, so renaming a column means changing its key in all methods together.
     */
    public DMessageModel_Container(DatabaseHolder holder) {
        // Reference types such as String.class mark columns that are null-checked on binding and
        // may be stored as SQL NULL.
        columnMap.put("msg_id", String.class);
        columnMap.put("from_id", String.class);
        columnMap.put("from_name", String.class);
        // Primitive types such as Integer.TYPE mark columns read with getIntValue, getLongValue or
        // getBoolValue and bound without a null check, so they are always written as a number.
        columnMap.put("from_type", Integer.TYPE);
        columnMap.put("to_id", String.class);
        columnMap.put("to_name", String.class);
        columnMap.put("to_type", Integer.TYPE);
        columnMap.put("msg_type", Integer.TYPE);
        // send_time is registered as Date even though it is written as a Long. The container keeps
        // the Date, and dateConverter produces the storage form.
        columnMap.put("send_time", Date.class);
        columnMap.put("content", String.class);
        columnMap.put("created_time", Long.TYPE);
        columnMap.put("talk_with_company", String.class);
        columnMap.put("talk_with_id", String.class);
        columnMap.put("talk_with_name", String.class);
        columnMap.put("talk_with_type", Integer.TYPE);
        columnMap.put("is_read", Boolean.TYPE);
        columnMap.put("send_status", Integer.TYPE);
        columnMap.put("is_received", Boolean.TYPE);
        columnMap.put("keyword", String.class);
        columnMap.put("file_path", String.class);
        columnMap.put("thumbnail_path", String.class);
        columnMap.put("is_voice_played", Boolean.TYPE);
        columnMap.put("receipt_status", Integer.TYPE);
        columnMap.put("from_company", String.class);
        columnMap.put("to_company", String.class);
        columnMap.put("is_visible", Boolean.TYPE);
        columnMap.put("is_count_unread", Boolean.TYPE);
        columnMap.put("is_need_read_receipt", Boolean.TYPE);
        columnMap.put("is_delete_after_read", Boolean.TYPE);
        columnMap.put("at_user_ids", String.class);
        columnMap.put("to_device_types", String.class);
        // Registered as an int rather than a boolean. Unlike the is_* flags around it, it is
        // stored as the number itself and not squeezed to 1 or 0.
        columnMap.put("is_readed_on_screen", Integer.TYPE);
        columnMap.put("reply_msg_id", String.class);
        columnMap.put("is_hint_4_old_client", Boolean.TYPE);
        // Kept in the container as a JSONObject and stored as text through jsonObjectConverter.
        columnMap.put("local_extra_info", JSONObject.class);
        columnMap.put("encrypted_content", String.class);
        columnMap.put("is_readonly", Boolean.TYPE);
        columnMap.put("is_need_retry", Boolean.TYPE);
        columnMap.put("protocol_version_since", String.class);
        columnMap.put("content_for_send", String.class);
        // The casts assume the holder returns exactly these converter classes for Date and
        // JSONObject. Any other converter registered for those types makes construction fail with
        // a ClassCastException.
        dateConverter = (DateConverter) holder.getTypeConverterForClass(Date.class);
        jsonObjectConverter = (JSONObjectConverter) holder.getTypeConverterForClass(JSONObject.class);
    }

    /**
     * Names DMessageModel as the model class this adapter maps, the same class that toModel
     * instantiates.
     */
    public final Class<DMessageModel> getModelClass() {
        return DMessageModel.class;
    }

    /**
     * Returned with backticks so the name can be placed in generated SQL as a quoted identifier.
     */
    public final String getTableName() {
        return "`new_message`";
    }

    /**
     * Fills ContentValues with all forty columns from the container. Nullable values (strings, the
     * converted date and the JSON text) get an explicit putNull when absent, so the key is still
     * present and the column is written as NULL rather than left out. Primitive columns always get
     * a value. Booleans become 1 or 0; for example, is_read true is stored as 1.
     */
    public final void bindToInsertValues(ContentValues values, ModelContainer<DMessageModel, ?> modelContainer) {
        String v_msg_id = modelContainer.getStringValue("msg_id");
        if (v_msg_id != null) {
            values.put(DMessageModel_Table.msg_id.getCursorKey(), v_msg_id);
        } else {
            // putNull keeps the key present in ContentValues, so the column is set to NULL
            // explicitly. Without it the column would be missing from the insert or update, and
            // would keep its default or its old value.
            values.putNull(DMessageModel_Table.msg_id.getCursorKey());
        }
        String v_from_id = modelContainer.getStringValue("from_id");
        if (v_from_id != null) {
            values.put(DMessageModel_Table.from_id.getCursorKey(), v_from_id);
        } else {
            values.putNull(DMessageModel_Table.from_id.getCursorKey());
        }
        String v_from_name = modelContainer.getStringValue("from_name");
        if (v_from_name != null) {
            values.put(DMessageModel_Table.from_name.getCursorKey(), v_from_name);
        } else {
            values.putNull(DMessageModel_Table.from_name.getCursorKey());
        }
        // getIntValue returns a primitive, so from_type needs no null branch and is always written
        // as a number.
        values.put(DMessageModel_Table.from_type.getCursorKey(), modelContainer.getIntValue("from_type"));
        String v_to_id = modelContainer.getStringValue("to_id");
        if (v_to_id != null) {
            values.put(DMessageModel_Table.to_id.getCursorKey(), v_to_id);
        } else {
            values.putNull(DMessageModel_Table.to_id.getCursorKey());
        }
        String v_to_name = modelContainer.getStringValue("to_name");
        if (v_to_name != null) {
            values.put(DMessageModel_Table.to_name.getCursorKey(), v_to_name);
        } else {
            values.putNull(DMessageModel_Table.to_name.getCursorKey());
        }
        values.put(DMessageModel_Table.to_type.getCursorKey(), modelContainer.getIntValue("to_type"));
        values.put(DMessageModel_Table.msg_type.getCursorKey(), modelContainer.getIntValue("msg_type"));
        // dateConverter turns the Date into a Long. When that Long is null, the column is stored
        // as NULL rather than as zero.
        Long v_send_time = dateConverter.getDBValue((Date) modelContainer.getValue("send_time"));
        if (v_send_time != null) {
            values.put(DMessageModel_Table.send_time.getCursorKey(), v_send_time);
        } else {
            values.putNull(DMessageModel_Table.send_time.getCursorKey());
        }
        String v_content = modelContainer.getStringValue("content");
        if (v_content != null) {
            values.put(DMessageModel_Table.content.getCursorKey(), v_content);
        } else {
            values.putNull(DMessageModel_Table.content.getCursorKey());
        }
        // created_time is a plain long, so it is always written and never NULL.
        values.put(DMessageModel_Table.created_time.getCursorKey(), modelContainer.getLongValue("created_time"));
        String v_talk_with_company = modelContainer.getStringValue("talk_with_company");
        if (v_talk_with_company != null) {
            values.put(DMessageModel_Table.talk_with_company.getCursorKey(), v_talk_with_company);
        } else {
            values.putNull(DMessageModel_Table.talk_with_company.getCursorKey());
        }
        String v_talk_with_id = modelContainer.getStringValue("talk_with_id");
        if (v_talk_with_id != null) {
            values.put(DMessageModel_Table.talk_with_id.getCursorKey(), v_talk_with_id);
        } else {
            values.putNull(DMessageModel_Table.talk_with_id.getCursorKey());
        }
        String v_talk_with_name = modelContainer.getStringValue("talk_with_name");
        if (v_talk_with_name != null) {
            values.put(DMessageModel_Table.talk_with_name.getCursorKey(), v_talk_with_name);
        } else {
            values.putNull(DMessageModel_Table.talk_with_name.getCursorKey());
        }
        values.put(DMessageModel_Table.talk_with_type.getCursorKey(), modelContainer.getIntValue("talk_with_type"));
        // SQLite has no boolean type, so flags are stored as integers: true maps to 1 and false to
        // 0. This matches the == 1 test in loadFromCursor.
        values.put(DMessageModel_Table.is_read.getCursorKey(), modelContainer.getBoolValue("is_read") ? 1 : 0);
        values.put(DMessageModel_Table.send_status.getCursorKey(), modelContainer.getIntValue("send_status"));
        values.put(DMessageModel_Table.is_received.getCursorKey(), modelContainer.getBoolValue("is_received") ? 1 : 0);
        String v_keyword = modelContainer.getStringValue("keyword");
        if (v_keyword != null) {
            values.put(DMessageModel_Table.keyword.getCursorKey(), v_keyword);
        } else {
            values.putNull(DMessageModel_Table.keyword.getCursorKey());
        }
        String v_file_path = modelContainer.getStringValue("file_path");
        if (v_file_path != null) {
            values.put(DMessageModel_Table.file_path.getCursorKey(), v_file_path);
        } else {
            values.putNull(DMessageModel_Table.file_path.getCursorKey());
        }
        String v_thumbnail_path = modelContainer.getStringValue("thumbnail_path");
        if (v_thumbnail_path != null) {
            values.put(DMessageModel_Table.thumbnail_path.getCursorKey(), v_thumbnail_path);
        } else {
            values.putNull(DMessageModel_Table.thumbnail_path.getCursorKey());
        }
        values.put(DMessageModel_Table.is_voice_played.getCursorKey(), modelContainer.getBoolValue("is_voice_played") ? 1 : 0);
        values.put(DMessageModel_Table.receipt_status.getCursorKey(), modelContainer.getIntValue("receipt_status"));
        String v_from_company = modelContainer.getStringValue("from_company");
        if (v_from_company != null) {
            values.put(DMessageModel_Table.from_company.getCursorKey(), v_from_company);
        } else {
            values.putNull(DMessageModel_Table.from_company.getCursorKey());
        }
        String v_to_company = modelContainer.getStringValue("to_company");
        if (v_to_company != null) {
            values.put(DMessageModel_Table.to_company.getCursorKey(), v_to_company);
        } else {
            values.putNull(DMessageModel_Table.to_company.getCursorKey());
        }
        values.put(DMessageModel_Table.is_visible.getCursorKey(), modelContainer.getBoolValue("is_visible") ? 1 : 0);
        values.put(DMessageModel_Table.is_count_unread.getCursorKey(), modelContainer.getBoolValue("is_count_unread") ? 1 : 0);
        values.put(DMessageModel_Table.is_need_read_receipt.getCursorKey(), modelContainer.getBoolValue("is_need_read_receipt") ? 1 : 0);
        values.put(DMessageModel_Table.is_delete_after_read.getCursorKey(), modelContainer.getBoolValue("is_delete_after_read") ? 1 : 0);
        String v_at_user_ids = modelContainer.getStringValue("at_user_ids");
        if (v_at_user_ids != null) {
            values.put(DMessageModel_Table.at_user_ids.getCursorKey(), v_at_user_ids);
        } else {
            values.putNull(DMessageModel_Table.at_user_ids.getCursorKey());
        }
        String v_to_device_types = modelContainer.getStringValue("to_device_types");
        if (v_to_device_types != null) {
            values.put(DMessageModel_Table.to_device_types.getCursorKey(), v_to_device_types);
        } else {
            values.putNull(DMessageModel_Table.to_device_types.getCursorKey());
        }
        values.put(DMessageModel_Table.is_readed_on_screen.getCursorKey(), modelContainer.getIntValue("is_readed_on_screen"));
        String v_reply_msg_id = modelContainer.getStringValue("reply_msg_id");
        if (v_reply_msg_id != null) {
            values.put(DMessageModel_Table.reply_msg_id.getCursorKey(), v_reply_msg_id);
        } else {
            values.putNull(DMessageModel_Table.reply_msg_id.getCursorKey());
        }
        values.put(DMessageModel_Table.is_hint_4_old_client.getCursorKey(), modelContainer.getBoolValue("is_hint_4_old_client") ? 1 : 0);
        // The JSONObject is turned into text before storage. A null converted value puts NULL in
        // the column.
        String v_local_extra_info = jsonObjectConverter.getDBValue((JSONObject) modelContainer.getValue("local_extra_info"));
        if (v_local_extra_info != null) {
            values.put(DMessageModel_Table.local_extra_info.getCursorKey(), v_local_extra_info);
        } else {
            values.putNull(DMessageModel_Table.local_extra_info.getCursorKey());
        }
        String v_encrypted_content = modelContainer.getStringValue("encrypted_content");
        if (v_encrypted_content != null) {
            values.put(DMessageModel_Table.encrypted_content.getCursorKey(), v_encrypted_content);
        } else {
            values.putNull(DMessageModel_Table.encrypted_content.getCursorKey());
        }
        values.put(DMessageModel_Table.is_readonly.getCursorKey(), modelContainer.getBoolValue("is_readonly") ? 1 : 0);
        values.put(DMessageModel_Table.is_need_retry.getCursorKey(), modelContainer.getBoolValue("is_need_retry") ? 1 : 0);
        String v_protocol_version_since = modelContainer.getStringValue("protocol_version_since");
        if (v_protocol_version_since != null) {
            values.put(DMessageModel_Table.protocol_version_since.getCursorKey(), v_protocol_version_since);
        } else {
            values.putNull(DMessageModel_Table.protocol_version_since.getCursorKey());
        }
        String v_content_for_send = modelContainer.getStringValue("content_for_send");
        if (v_content_for_send != null) {
            values.put(DMessageModel_Table.content_for_send.getCursorKey(), v_content_for_send);
        } else {
            values.putNull(DMessageModel_Table.content_for_send.getCursorKey());
        }
    }

    /**
     * Updates reuse the insert mapping unchanged, so an update writes every column, msg_id
     * included, not just the ones that changed.
     */
    public final void bindToContentValues(ContentValues values, ModelContainer<DMessageModel, ?> modelContainer) {
        bindToInsertValues(values, modelContainer);
    }

    /**
     * Binds the same forty values as bindToInsertValues, but by position into a prepared
     * statement. Positions run from start + 1 to start + 40 because statement parameters are
     * numbered from 1. With start 0, msg_id binds to parameter 1 and content_for_send to 40; with
     * start 3 they bind to 4 and 43. Each position must match the column at that place in the
     * statement, so adding or reordering a column means shifting every later index.
     */
    public final void bindToInsertStatement(DatabaseStatement statement, ModelContainer<DMessageModel, ?> modelContainer, int start) {
        String v_msg_id = modelContainer.getStringValue("msg_id");
        if (v_msg_id != null) {
            // bindString and bindNull target the same position, so each parameter is set exactly
            // once whichever branch runs.
            statement.bindString(start + 1, v_msg_id);
        } else {
            statement.bindNull(start + 1);
        }
        String v_from_id = modelContainer.getStringValue("from_id");
        if (v_from_id != null) {
            statement.bindString(start + 2, v_from_id);
        } else {
            statement.bindNull(start + 2);
        }
        String v_from_name = modelContainer.getStringValue("from_name");
        if (v_from_name != null) {
            statement.bindString(start + 3, v_from_name);
        } else {
            statement.bindNull(start + 3);
        }
        // Int columns are widened to long for bindLong; the stored value is unchanged.
        statement.bindLong(start + 4, modelContainer.getIntValue("from_type"));
        String v_to_id = modelContainer.getStringValue("to_id");
        if (v_to_id != null) {
            statement.bindString(start + 5, v_to_id);
        } else {
            statement.bindNull(start + 5);
        }
        String v_to_name = modelContainer.getStringValue("to_name");
        if (v_to_name != null) {
            statement.bindString(start + 6, v_to_name);
        } else {
            statement.bindNull(start + 6);
        }
        statement.bindLong(start + 7, modelContainer.getIntValue("to_type"));
        statement.bindLong(start + 8, modelContainer.getIntValue("msg_type"));
        // Same conversion as in bindToInsertValues, so both binding paths store send_time
        // identically.
        Long v_send_time = dateConverter.getDBValue((Date) modelContainer.getValue("send_time"));
        if (v_send_time != null) {
            statement.bindLong(start + 9, v_send_time);
        } else {
            statement.bindNull(start + 9);
        }
        String v_content = modelContainer.getStringValue("content");
        if (v_content != null) {
            statement.bindString(start + 10, v_content);
        } else {
            statement.bindNull(start + 10);
        }
        // Bound with its full long value, matching the Long.TYPE registration.
        statement.bindLong(start + 11, modelContainer.getLongValue("created_time"));
        String v_talk_with_company = modelContainer.getStringValue("talk_with_company");
        if (v_talk_with_company != null) {
            statement.bindString(start + 12, v_talk_with_company);
        } else {
            statement.bindNull(start + 12);
        }
        String v_talk_with_id = modelContainer.getStringValue("talk_with_id");
        if (v_talk_with_id != null) {
            statement.bindString(start + 13, v_talk_with_id);
        } else {
            statement.bindNull(start + 13);
        }
        String v_talk_with_name = modelContainer.getStringValue("talk_with_name");
        if (v_talk_with_name != null) {
            statement.bindString(start + 14, v_talk_with_name);
        } else {
            statement.bindNull(start + 14);
        }
        statement.bindLong(start + 15, modelContainer.getIntValue("talk_with_type"));
        // Flags use the same 1/0 encoding as the ContentValues path.
        statement.bindLong(start + 16, modelContainer.getBoolValue("is_read") ? 1 : 0);
        statement.bindLong(start + 17, modelContainer.getIntValue("send_status"));
        statement.bindLong(start + 18, modelContainer.getBoolValue("is_received") ? 1 : 0);
        String v_keyword = modelContainer.getStringValue("keyword");
        if (v_keyword != null) {
            statement.bindString(start + 19, v_keyword);
        } else {
            statement.bindNull(start + 19);
        }
        String v_file_path = modelContainer.getStringValue("file_path");
        if (v_file_path != null) {
            statement.bindString(start + 20, v_file_path);
        } else {
            statement.bindNull(start + 20);
        }
        String v_thumbnail_path = modelContainer.getStringValue("thumbnail_path");
        if (v_thumbnail_path != null) {
            statement.bindString(start + 21, v_thumbnail_path);
        } else {
            statement.bindNull(start + 21);
        }
        statement.bindLong(start + 22, modelContainer.getBoolValue("is_voice_played") ? 1 : 0);
        statement.bindLong(start + 23, modelContainer.getIntValue("receipt_status"));
        String v_from_company = modelContainer.getStringValue("from_company");
        if (v_from_company != null) {
            statement.bindString(start + 24, v_from_company);
        } else {
            statement.bindNull(start + 24);
        }
        String v_to_company = modelContainer.getStringValue("to_company");
        if (v_to_company != null) {
            statement.bindString(start + 25, v_to_company);
        } else {
            statement.bindNull(start + 25);
        }
        statement.bindLong(start + 26, modelContainer.getBoolValue("is_visible") ? 1 : 0);
        statement.bindLong(start + 27, modelContainer.getBoolValue("is_count_unread") ? 1 : 0);
        statement.bindLong(start + 28, modelContainer.getBoolValue("is_need_read_receipt") ? 1 : 0);
        statement.bindLong(start + 29, modelContainer.getBoolValue("is_delete_after_read") ? 1 : 0);
        String v_at_user_ids = modelContainer.getStringValue("at_user_ids");
        if (v_at_user_ids != null) {
            statement.bindString(start + 30, v_at_user_ids);
        } else {
            statement.bindNull(start + 30);
        }
        String v_to_device_types = modelContainer.getStringValue("to_device_types");
        if (v_to_device_types != null) {
            statement.bindString(start + 31, v_to_device_types);
        } else {
            statement.bindNull(start + 31);
        }
        statement.bindLong(start + 32, modelContainer.getIntValue("is_readed_on_screen"));
        String v_reply_msg_id = modelContainer.getStringValue("reply_msg_id");
        if (v_reply_msg_id != null) {
            statement.bindString(start + 33, v_reply_msg_id);
        } else {
            statement.bindNull(start + 33);
        }
        statement.bindLong(start + 34, modelContainer.getBoolValue("is_hint_4_old_client") ? 1 : 0);
        // local_extra_info goes through the same JSON-to-text conversion as in the ContentValues
        // path.
        String v_local_extra_info = jsonObjectConverter.getDBValue((JSONObject) modelContainer.getValue("local_extra_info"));
        if (v_local_extra_info != null) {
            statement.bindString(start + 35, v_local_extra_info);
        } else {
            statement.bindNull(start + 35);
        }
        String v_encrypted_content = modelContainer.getStringValue("encrypted_content");
        if (v_encrypted_content != null) {
            statement.bindString(start + 36, v_encrypted_content);
        } else {
            statement.bindNull(start + 36);
        }
        statement.bindLong(start + 37, modelContainer.getBoolValue("is_readonly") ? 1 : 0);
        statement.bindLong(start + 38, modelContainer.getBoolValue("is_need_retry") ? 1 : 0);
        String v_protocol_version_since = modelContainer.getStringValue("protocol_version_since");
        if (v_protocol_version_since != null) {
            statement.bindString(start + 39, v_protocol_version_since);
        } else {
            statement.bindNull(start + 39);
        }
        String v_content_for_send = modelContainer.getStringValue("content_for_send");
        if (v_content_for_send != null) {
            statement.bindString(start + 40, v_content_for_send);
        } else {
            statement.bindNull(start + 40);
        }
    }

    /**
     * Plain statement binding starts at offset 0, so the forty values fill parameters 1 through
     * 40.
     */
    public final void bindToStatement(DatabaseStatement statement, ModelContainer<DMessageModel, ?> modelContainer) {
        bindToInsertStatement(statement, modelContainer, 0);
    }

    /**
     * Runs a SELECT COUNT over the table, restricted by the msg_id clause, and reports whether at
     * least one row matched. A count of 2 or more also returns true.
     */
    public final boolean exists(ModelContainer<DMessageModel, ?> modelContainer, DatabaseWrapper wrapper) {
        // Method.count() makes the select return a single number, and count(wrapper) runs the
        // query on the given database.
        return new Select(Method.count()).from(DMessageModel.class).where(getPrimaryConditionClause(modelContainer)).count(wrapper) > 0;
    }

    /**
     * Builds the WHERE clause that identifies a row. msg_id is the only column in it, so exists
     * treats two messages with the same msg_id as the same row.
     */
    public final ConditionGroup getPrimaryConditionClause(ModelContainer<DMessageModel, ?> modelContainer) {
        ConditionGroup clause = ConditionGroup.clause();
        // The value passed to eq is the container's current msg_id, so the clause reflects
        // whatever msg_id the container holds when this is called.
        clause.and(DMessageModel_Table.msg_id.eq(modelContainer.getStringValue("msg_id")));
        return clause;
    }

    /**
     * Copies container values straight into a new DMessageModel without conversion, because the
     * container already holds model-side objects. send_time and local_extra_info are simply cast
     * back to Date and JSONObject. Some field names differ from their column names; for example,
     * is_voice_played goes to isPlayed and is_readed_on_screen to isReadOnScreen.
     */
    public final DMessageModel toModel(ModelContainer<DMessageModel, ?> modelContainer) {
        DMessageModel model = new DMessageModel();
        model.msgId = modelContainer.getStringValue("msg_id");
        model.fromId = modelContainer.getStringValue("from_id");
        model.fromName = modelContainer.getStringValue("from_name");
        model.fromType = modelContainer.getIntValue("from_type");
        model.toId = modelContainer.getStringValue("to_id");
        model.toName = modelContainer.getStringValue("to_name");
        model.toType = modelContainer.getIntValue("to_type");
        model.msgType = modelContainer.getIntValue("msg_type");
        // The cast works because loadFromCursor stores the Date produced by dateConverter, not the
        // stored Long.
        model.sendTime = (Date) modelContainer.getValue("send_time");
        model.content = modelContainer.getStringValue("content");
        model.createdTime = modelContainer.getLongValue("created_time");
        model.talkWithCompany = modelContainer.getStringValue("talk_with_company");
        model.talkWithId = modelContainer.getStringValue("talk_with_id");
        model.talkWithName = modelContainer.getStringValue("talk_with_name");
        model.talkWithType = modelContainer.getIntValue("talk_with_type");
        model.isRead = modelContainer.getBoolValue("is_read");
        model.sendStatus = modelContainer.getIntValue("send_status");
        model.isReceived = modelContainer.getBoolValue("is_received");
        model.keyword = modelContainer.getStringValue("keyword");
        model.filePath = modelContainer.getStringValue("file_path");
        model.thumbnailPath = modelContainer.getStringValue("thumbnail_path");
        model.isPlayed = modelContainer.getBoolValue("is_voice_played");
        model.receiptStatus = modelContainer.getIntValue("receipt_status");
        model.fromCompany = modelContainer.getStringValue("from_company");
        model.toCompany = modelContainer.getStringValue("to_company");
        model.isVisible = modelContainer.getBoolValue("is_visible");
        model.isCountUnread = modelContainer.getBoolValue("is_count_unread");
        model.isNeedReadReceipt = modelContainer.getBoolValue("is_need_read_receipt");
        model.isDeleteAfterRead = modelContainer.getBoolValue("is_delete_after_read");
        model.atUserIds = modelContainer.getStringValue("at_user_ids");
        model.toDeviceTypes = modelContainer.getStringValue("to_device_types");
        // is_readed_on_screen is an int column and lands in an int field, not a boolean.
        model.isReadOnScreen = modelContainer.getIntValue("is_readed_on_screen");
        model.replyMsgId = modelContainer.getStringValue("reply_msg_id");
        model.isHint4OldClient = modelContainer.getBoolValue("is_hint_4_old_client");
        // Cast back from the JSONObject that loadFromCursor put in; casting a null value yields
        // null.
        model.localExtraInfo = (JSONObject) modelContainer.getValue("local_extra_info");
        model.encryptedContent = modelContainer.getStringValue("encrypted_content");
        model.isReadOnly = modelContainer.getBoolValue("is_readonly");
        model.isNeedRetry = modelContainer.getBoolValue("is_need_retry");
        model.protocolVersionSince = modelContainer.getStringValue("protocol_version_since");
        model.contentForSend = modelContainer.getStringValue("content_for_send");
        return model;
    }

    /**
     * Reads one cursor row into the container, column by column. Each column is looked up by name,
     * so the cursor may carry the columns in any order, or only some of them. getColumnIndex
     * returns -1 for a column the query did not select; that case, like a NULL value, puts the
     * container's default for the key instead of reading the cursor. Converted columns go through
     * the cached converters, so the container ends up with Date and JSONObject values.
     */
    public final void loadFromCursor(Cursor cursor, ModelContainer<DMessageModel, ?> modelContainer) {
        int index = cursor.getColumnIndex("msg_id");
        // The -1 test comes first, so isNull is only asked about a column that exists in the
        // cursor.
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("msg_id");
        } else {
            // getString returns the text as stored; no trimming or conversion is applied.
            modelContainer.put("msg_id", cursor.getString(index));
        }
        index = cursor.getColumnIndex("from_id");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("from_id");
        } else {
            modelContainer.put("from_id", cursor.getString(index));
        }
        index = cursor.getColumnIndex("from_name");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("from_name");
        } else {
            modelContainer.put("from_name", cursor.getString(index));
        }
        index = cursor.getColumnIndex("from_type");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("from_type");
        } else {
            // Wrapped with Integer.valueOf because the container stores objects; getIntValue later
            // unwraps it.
            modelContainer.put("from_type", Integer.valueOf(cursor.getInt(index)));
        }
        index = cursor.getColumnIndex("to_id");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("to_id");
        } else {
            modelContainer.put("to_id", cursor.getString(index));
        }
        index = cursor.getColumnIndex("to_name");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("to_name");
        } else {
            modelContainer.put("to_name", cursor.getString(index));
        }
        index = cursor.getColumnIndex("to_type");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("to_type");
        } else {
            modelContainer.put("to_type", Integer.valueOf(cursor.getInt(index)));
        }
        index = cursor.getColumnIndex("msg_type");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("msg_type");
        } else {
            modelContainer.put("msg_type", Integer.valueOf(cursor.getInt(index)));
        }
        index = cursor.getColumnIndex("send_time");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("send_time");
        } else {
            // The stored Long is turned back into a Date before it enters the container, which
            // lets toModel cast it directly.
            modelContainer.put("send_time", dateConverter.getModelValue(cursor.getLong(index)));
        }
        index = cursor.getColumnIndex("content");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("content");
        } else {
            modelContainer.put("content", cursor.getString(index));
        }
        index = cursor.getColumnIndex("created_time");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("created_time");
        } else {
            // created_time is read as a long, the same full width it was written with.
            modelContainer.put("created_time", Long.valueOf(cursor.getLong(index)));
        }
        index = cursor.getColumnIndex("talk_with_company");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("talk_with_company");
        } else {
            modelContainer.put("talk_with_company", cursor.getString(index));
        }
        index = cursor.getColumnIndex("talk_with_id");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("talk_with_id");
        } else {
            modelContainer.put("talk_with_id", cursor.getString(index));
        }
        index = cursor.getColumnIndex("talk_with_name");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("talk_with_name");
        } else {
            modelContainer.put("talk_with_name", cursor.getString(index));
        }
        index = cursor.getColumnIndex("talk_with_type");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("talk_with_type");
        } else {
            modelContainer.put("talk_with_type", Integer.valueOf(cursor.getInt(index)));
        }
        index = cursor.getColumnIndex("is_read");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("is_read");
        } else {
            // Only a stored 1 reads as true; any other non-null integer, such as 0 or 2, reads as
            // false.
            modelContainer.put("is_read", cursor.getInt(index) == 1);
        }
        index = cursor.getColumnIndex("send_status");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("send_status");
        } else {
            modelContainer.put("send_status", Integer.valueOf(cursor.getInt(index)));
        }
        index = cursor.getColumnIndex("is_received");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("is_received");
        } else {
            modelContainer.put("is_received", cursor.getInt(index) == 1);
        }
        index = cursor.getColumnIndex("keyword");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("keyword");
        } else {
            modelContainer.put("keyword", cursor.getString(index));
        }
        index = cursor.getColumnIndex("file_path");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("file_path");
        } else {
            modelContainer.put("file_path", cursor.getString(index));
        }
        index = cursor.getColumnIndex("thumbnail_path");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("thumbnail_path");
        } else {
            modelContainer.put("thumbnail_path", cursor.getString(index));
        }
        index = cursor.getColumnIndex("is_voice_played");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("is_voice_played");
        } else {
            modelContainer.put("is_voice_played", cursor.getInt(index) == 1);
        }
        index = cursor.getColumnIndex("receipt_status");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("receipt_status");
        } else {
            modelContainer.put("receipt_status", Integer.valueOf(cursor.getInt(index)));
        }
        index = cursor.getColumnIndex("from_company");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("from_company");
        } else {
            modelContainer.put("from_company", cursor.getString(index));
        }
        index = cursor.getColumnIndex("to_company");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("to_company");
        } else {
            modelContainer.put("to_company", cursor.getString(index));
        }
        index = cursor.getColumnIndex("is_visible");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("is_visible");
        } else {
            modelContainer.put("is_visible", cursor.getInt(index) == 1);
        }
        index = cursor.getColumnIndex("is_count_unread");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("is_count_unread");
        } else {
            modelContainer.put("is_count_unread", cursor.getInt(index) == 1);
        }
        index = cursor.getColumnIndex("is_need_read_receipt");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("is_need_read_receipt");
        } else {
            modelContainer.put("is_need_read_receipt", cursor.getInt(index) == 1);
        }
        index = cursor.getColumnIndex("is_delete_after_read");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("is_delete_after_read");
        } else {
            modelContainer.put("is_delete_after_read", cursor.getInt(index) == 1);
        }
        index = cursor.getColumnIndex("at_user_ids");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("at_user_ids");
        } else {
            modelContainer.put("at_user_ids", cursor.getString(index));
        }
        index = cursor.getColumnIndex("to_device_types");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("to_device_types");
        } else {
            modelContainer.put("to_device_types", cursor.getString(index));
        }
        index = cursor.getColumnIndex("is_readed_on_screen");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("is_readed_on_screen");
        } else {
            modelContainer.put("is_readed_on_screen", Integer.valueOf(cursor.getInt(index)));
        }
        index = cursor.getColumnIndex("reply_msg_id");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("reply_msg_id");
        } else {
            modelContainer.put("reply_msg_id", cursor.getString(index));
        }
        index = cursor.getColumnIndex("is_hint_4_old_client");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("is_hint_4_old_client");
        } else {
            modelContainer.put("is_hint_4_old_client", cursor.getInt(index) == 1);
        }
        index = cursor.getColumnIndex("local_extra_info");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("local_extra_info");
        } else {
            // The converter parses the stored text back into a JSONObject before it is placed in
            // the container.
            modelContainer.put("local_extra_info", jsonObjectConverter.getModelValue(cursor.getString(index)));
        }
        index = cursor.getColumnIndex("encrypted_content");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("encrypted_content");
        } else {
            modelContainer.put("encrypted_content", cursor.getString(index));
        }
        index = cursor.getColumnIndex("is_readonly");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("is_readonly");
        } else {
            modelContainer.put("is_readonly", cursor.getInt(index) == 1);
        }
        index = cursor.getColumnIndex("is_need_retry");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("is_need_retry");
        } else {
            modelContainer.put("is_need_retry", cursor.getInt(index) == 1);
        }
        index = cursor.getColumnIndex("protocol_version_since");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("protocol_version_since");
        } else {
            modelContainer.put("protocol_version_since", cursor.getString(index));
        }
        index = cursor.getColumnIndex("content_for_send");
        if (index == -1 || cursor.isNull(index)) {
            modelContainer.putDefault("content_for_send");
        } else {
            modelContainer.put("content_for_send", cursor.getString(index));
        }
    }

    /**
     * Only the key columns are carried, which is enough to identify the referenced row.
     */
    public final ForeignKeyContainer<DMessageModel> toForeignKeyContainer(DMessageModel model) {
        // Builds a reference to this message for use as a foreign key in another model.
        ForeignKeyContainer<DMessageModel> foreignKeyContainer = new ForeignKeyContainer<>(DMessageModel.class);
        // msg_id is the same single key that getPrimaryConditionClause matches on, so the
        // reference points at the row that exists would find.
        foreignKeyContainer.put(DMessageModel_Table.msg_id, model.msgId);
        return foreignKeyContainer;
    }
}
