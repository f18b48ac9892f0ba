/*
 * Declares one typed DBFlow property for each of the forty columns of the DMessageModel table, so
 * queries can build conditions and orderings from typed fields, and maps a column name back to its
 * property. Most fields are String, Boolean, Date or JSONObject properties, while integer-valued
 * columns use IntProperty and created_time uses LongProperty. A new column needs a field, an entry
 * in the getAllColumnProperties array and a case in getProperty for all three lookups to see it.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.LongProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

import java.util.Date;

import org.json.JSONObject;

public class DMessageModel_Table {
  /**
   * Used by content-provider code that needs a property from a column name; it forwards to
   * getProperty, so unknown names throw IllegalArgumentException here too.
   */
  public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
    @Override
    public IProperty fromName(String name) {
      return getProperty(name);
    }
  };

  /**
   * msg_id is declared first and is the first entry of the column array; the remaining fields
   * follow the same order as that array.
   */
  public static final Property<String> msg_id = new Property<>(DMessageModel.class, "msg_id");

  public static final Property<String> from_id = new Property<>(DMessageModel.class, "from_id");

  public static final Property<String> from_name = new Property<>(DMessageModel.class, "from_name");

  public static final IntProperty from_type = new IntProperty(DMessageModel.class, "from_type");

  public static final Property<String> to_id = new Property<>(DMessageModel.class, "to_id");

  public static final Property<String> to_name = new Property<>(DMessageModel.class, "to_name");

  public static final IntProperty to_type = new IntProperty(DMessageModel.class, "to_type");

  public static final IntProperty msg_type = new IntProperty(DMessageModel.class, "msg_type");

  /**
   * send_time is typed as Date while created_time below is a LongProperty, so conditions on
   * send_time take Date values and conditions on created_time take long values.
   */
  public static final Property<Date> send_time = new Property<>(DMessageModel.class, "send_time");

  public static final Property<String> content = new Property<>(DMessageModel.class, "content");

  public static final LongProperty created_time = new LongProperty(DMessageModel.class, "created_time");

  public static final Property<String> talk_with_company = new Property<>(DMessageModel.class, "talk_with_company");

  public static final Property<String> talk_with_id = new Property<>(DMessageModel.class, "talk_with_id");

  public static final Property<String> talk_with_name = new Property<>(DMessageModel.class, "talk_with_name");

  public static final IntProperty talk_with_type = new IntProperty(DMessageModel.class, "talk_with_type");

  /**
   * Boolean-typed columns such as is_read take Boolean arguments in eq and similar conditions.
   */
  public static final Property<Boolean> is_read = new Property<>(DMessageModel.class, "is_read");

  public static final IntProperty send_status = new IntProperty(DMessageModel.class, "send_status");

  public static final Property<Boolean> is_received = new Property<>(DMessageModel.class, "is_received");

  public static final Property<String> keyword = new Property<>(DMessageModel.class, "keyword");

  public static final Property<String> file_path = new Property<>(DMessageModel.class, "file_path");

  public static final Property<String> thumbnail_path = new Property<>(DMessageModel.class, "thumbnail_path");

  public static final Property<Boolean> is_voice_played = new Property<>(DMessageModel.class, "is_voice_played");

  /**
   * receipt_status, like send_status, is an IntProperty, so its conditions take int values.
   */
  public static final IntProperty receipt_status = new IntProperty(DMessageModel.class, "receipt_status");

  public static final Property<String> from_company = new Property<>(DMessageModel.class, "from_company");

  public static final Property<String> to_company = new Property<>(DMessageModel.class, "to_company");

  public static final Property<Boolean> is_visible = new Property<>(DMessageModel.class, "is_visible");

  public static final Property<Boolean> is_count_unread = new Property<>(DMessageModel.class, "is_count_unread");

  public static final Property<Boolean> is_need_read_receipt = new Property<>(DMessageModel.class, "is_need_read_receipt");

  public static final Property<Boolean> is_delete_after_read = new Property<>(DMessageModel.class, "is_delete_after_read");

  public static final Property<String> at_user_ids = new Property<>(DMessageModel.class, "at_user_ids");

  public static final Property<String> to_device_types = new Property<>(DMessageModel.class, "to_device_types");

  /**
   * Unlike the other is_ columns, is_readed_on_screen is an IntProperty, so conditions on it
   * compare integers rather than Boolean values.
   */
  public static final IntProperty is_readed_on_screen = new IntProperty(DMessageModel.class, "is_readed_on_screen");

  public static final Property<String> reply_msg_id = new Property<>(DMessageModel.class, "reply_msg_id");

  public static final Property<Boolean> is_hint_4_old_client = new Property<>(DMessageModel.class, "is_hint_4_old_client");

  /**
   * Typed as JSONObject, so conditions on this property take JSONObject values rather than
   * strings.
   */
  public static final Property<JSONObject> local_extra_info = new Property<>(DMessageModel.class, "local_extra_info");

  public static final Property<String> encrypted_content = new Property<>(DMessageModel.class, "encrypted_content");

  public static final Property<Boolean> is_readonly = new Property<>(DMessageModel.class, "is_readonly");

  public static final Property<Boolean> is_need_retry = new Property<>(DMessageModel.class, "is_need_retry");

  public static final Property<String> protocol_version_since = new Property<>(DMessageModel.class, "protocol_version_since");

  public static final Property<String> content_for_send = new Property<>(DMessageModel.class, "content_for_send");

  public static final IProperty[] getAllColumnProperties() {
    // Returns all forty properties in declaration order, in a new array on every call; callers
    // that rely on positions must follow this order.
    return new IProperty[]{msg_id,from_id,from_name,from_type,to_id,to_name,to_type,msg_type,send_time,content,created_time,talk_with_company,talk_with_id,talk_with_name,talk_with_type,is_read,send_status,is_received,keyword,file_path,thumbnail_path,is_voice_played,receipt_status,from_company,to_company,is_visible,is_count_unread,is_need_read_receipt,is_delete_after_read,at_user_ids,to_device_types,is_readed_on_screen,reply_msg_id,is_hint_4_old_client,local_extra_info,encrypted_content,is_readonly,is_need_retry,protocol_version_since,content_for_send};
  }

  public static BaseProperty getProperty(String columnName) {
    // Wraps an unquoted name in backticks so it matches the quoted case labels; msg_id and
    // `msg_id` both resolve to the msg_id property.
    columnName = QueryBuilder.quoteIfNeeded(columnName);
    // A switch on a String compares with equals, so matching is case-sensitive; MSG_ID falls
    // through to the default case.
    switch (columnName) {
      case "`msg_id`": {
        return msg_id;
      }
      case "`from_id`": {
        return from_id;
      }
      case "`from_name`": {
        return from_name;
      }
      case "`from_type`": {
        return from_type;
      }
      case "`to_id`": {
        return to_id;
      }
      case "`to_name`": {
        return to_name;
      }
      case "`to_type`": {
        return to_type;
      }
      case "`msg_type`": {
        return msg_type;
      }
      case "`send_time`": {
        return send_time;
      }
      case "`content`": {
        return content;
      }
      case "`created_time`": {
        return created_time;
      }
      case "`talk_with_company`": {
        return talk_with_company;
      }
      case "`talk_with_id`": {
        return talk_with_id;
      }
      case "`talk_with_name`": {
        return talk_with_name;
      }
      case "`talk_with_type`": {
        return talk_with_type;
      }
      case "`is_read`": {
        return is_read;
      }
      case "`send_status`": {
        return send_status;
      }
      case "`is_received`": {
        return is_received;
      }
      case "`keyword`": {
        return keyword;
      }
      case "`file_path`": {
        return file_path;
      }
      case "`thumbnail_path`": {
        return thumbnail_path;
      }
      case "`is_voice_played`": {
        return is_voice_played;
      }
      case "`receipt_status`": {
        return receipt_status;
      }
      case "`from_company`": {
        return from_company;
      }
      case "`to_company`": {
        return to_company;
      }
      case "`is_visible`": {
        return is_visible;
      }
      case "`is_count_unread`": {
        return is_count_unread;
      }
      case "`is_need_read_receipt`": {
        return is_need_read_receipt;
      }
      case "`is_delete_after_read`": {
        return is_delete_after_read;
      }
      case "`at_user_ids`": {
        return at_user_ids;
      }
      case "`to_device_types`": {
        return to_device_types;
      }
      case "`is_readed_on_screen`": {
        return is_readed_on_screen;
      }
      case "`reply_msg_id`": {
        return reply_msg_id;
      }
      case "`is_hint_4_old_client`": {
        return is_hint_4_old_client;
      }
      case "`local_extra_info`": {
        return local_extra_info;
      }
      case "`encrypted_content`": {
        return encrypted_content;
      }
      case "`is_readonly`": {
        return is_readonly;
      }
      case "`is_need_retry`": {
        return is_need_retry;
      }
      case "`protocol_version_since`": {
        return protocol_version_since;
      }
      case "`content_for_send`": {
        return content_for_send;
      }
      default: {
        // Any name not listed, including columns of other tables, throws instead of returning
        // null, so callers need not null-check the result.
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }
}
