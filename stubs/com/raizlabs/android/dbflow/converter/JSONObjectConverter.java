// Stand-in for the JSONObject converter registered with DBFlow (not served here): a JSONObject is stored as its JSON text.
package com.raizlabs.android.dbflow.converter;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectConverter extends TypeConverter<String, JSONObject> {
    @Override
    public String getDBValue(JSONObject model) {
        return model == null ? null : model.toString();
    }

    @Override
    public JSONObject getModelValue(String data) {
        if (data == null) {
            return null;
        }
        try {
            return new JSONObject(data);
        } catch (JSONException e) {
            return null;
        }
    }
}
