/*
 * Maps the Cordova DateTimePicker date and time actions onto the native picker plugin's pickDate
 * method. Each reads defaults from the first JSON argument, joins them into a value string with a
 * matching format, and turns the returned data string back into numeric fields by parsing it with
 * that same format. The reply also keeps the raw string under full.
 */
package com.quaviro.nativeplugin.plugins.mapping.cordova;

import com.quaviro.cordova.nativeplugin.annotation.CordovaPluginRegister;
import com.quaviro.cordova.nativeplugin.mapping.CallbackMappingBase;
import com.quaviro.cordova.nativeplugin.mapping.PluginMappingBase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@CordovaPluginRegister(pluginName = "DateTimePicker") // 由cordova.js直接调用这里, 由java转发到native插件处理
public class DateTimePickerPlugin extends PluginMappingBase {

    public void date(JSONArray args, CallbackContext callbackContext) throws JSONException {
        String format = "yyyy-MM-dd";
        // getJSONObject and getInt throw JSONException when the object or a key is missing, so the
        // action fails before anything is sent.
        JSONObject defaultValue = args.getJSONObject(0);
        int year = defaultValue.getInt("year");
        int month = defaultValue.getInt("month");
        int day = defaultValue.getInt("day");

        Map<String, String> params = new HashMap<String, String>();
        // The numbers are joined as they are, without padding to the widths the format names.
        params.put("value", year + "-" + month + "-" + day);
        params.put("format", format);
        executeChannel("picker", "pickDate", params, new CallbackMappingBase<Map, Map>(callbackContext) {

            @Override
            public Map successMapping(Map input) {
                try {
                    String data = (String) input.get("data");
                    // A new SimpleDateFormat is made per call; a missing or unparsable data string
                    // ends in the catch below.
                    Date date = new SimpleDateFormat(format).parse(data);

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);

                    HashMap<String, Object> result = new HashMap<String, Object>();
                    result.put("year", calendar.get(Calendar.YEAR));
                    // Calendar.MONTH counts from 0; add 1 so a picked month "03" comes back as 3, as it was sent.
                    result.put("month", calendar.get(Calendar.MONTH) + 1);
                    result.put("day", calendar.get(Calendar.DAY_OF_MONTH));
                    result.put("full", data);
                    return result;
                } catch (Throwable e) {
                    // Parse and cast failures are rethrown as a RuntimeException wrapping the
                    // cause.
                    throw new RuntimeException(e);
                }
            }
        });
    }

    public void time(JSONArray args, CallbackContext callbackContext) throws JSONException {
        // The time picker uses the same pickDate method as date; only the HH:mm format differs.
        String format = "HH:mm";
        JSONObject defaultValue = args.getJSONObject(0);
        int hour = defaultValue.getInt("hour");
        int minute = defaultValue.getInt("minute");

        Map<String, String> params = new HashMap<String, String>();
        // As in date, no padding is added: hour 9 and minute 5 are sent as 9:5.
        params.put("value", hour + ":" + minute);
        params.put("format", format);
        executeChannel("picker", "pickDate", params, new CallbackMappingBase<Map, Map>(callbackContext) {

            @Override
            public Map successMapping(Map input) {
                try {
                    String data = (String) input.get("data");
                    Date date = new SimpleDateFormat(format).parse(data);

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);

                    HashMap<String, Object> result = new HashMap<String, Object>();
                    // HOUR_OF_DAY runs from 0 to 23, matching the 24-hour HH in the format.
                    result.put("hour", calendar.get(Calendar.HOUR_OF_DAY));
                    result.put("minute", calendar.get(Calendar.MINUTE));
                    result.put("full", data);
                    return result;
                } catch (Throwable e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }
}
