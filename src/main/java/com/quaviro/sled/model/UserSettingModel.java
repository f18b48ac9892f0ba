/*
 * Caches server-side user settings as ActiveAndroid rows, one string value per (dataType, dataKey)
 * pair. get looks a row up by both keys, and getValue and setValue build on it as a read with
 * fallback and an insert-or-update. loadFromJSONObject only fills fields from JSON; a caller must
 * call save to store them.
 */
package com.quaviro.sled.model;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 用户设置：按(dataType, dataKey)保存一个值，本地缓存服务端的用户设置。
 */
@Table(name = "UserSetting")
public class UserSettingModel extends Model implements Serializable {
	@Column(name = "dataType")
	protected String dataType;
	@Column(name = "dataKey")
	protected String dataKey;
	@Column(name = "dataValue")
	protected String dataValue;

	public static UserSettingModel get(String dataType, String dataKey) {
		// Returns one matching row, or null when none matches; both keys must match exactly.
		return new Select().from(UserSettingModel.class).where("dataType = ?", dataType).and("dataKey = ?", dataKey).executeSingle();
	}

	/**
	 * 没有该设置或值为空时返回defaultValue
	 */
	public static String getValue(String dataType, String dataKey, String defaultValue) {
		UserSettingModel model = get(dataType, dataKey);
		// A stored empty string counts as missing, so setValue(type, key, "") makes later reads
		// return the default.
		if (model == null || TextUtils.isEmpty(model.dataValue))
			return defaultValue;
		return model.dataValue;
	}

	/**
	 * Looking the row up first makes repeated calls update one row instead of adding duplicates
	 * for the same pair.
	 */
	public static void setValue(String dataType, String dataKey, String dataValue) {
		UserSettingModel model = get(dataType, dataKey);
		if (model == null) {
			model = new UserSettingModel();
			model.dataType = dataType;
			model.dataKey = dataKey;
		}
		model.dataValue = dataValue;
		// Inserts the new row or updates the found one.
		model.save();
	}

	public void loadFromJSONObject(JSONObject jsonObject) {
		// Missing keys become null rather than "", and the object is not saved here.
		dataType = jsonObject.optString("dataType", null);
		dataKey = jsonObject.optString("dataKey", null);
		dataValue = jsonObject.optString("dataValue", null);
	}

	public String getDataType() {
		return dataType;
	}

	public String getDataKey() {
		return dataKey;
	}

	public String getDataValue() {
		return dataValue;
	}
}
