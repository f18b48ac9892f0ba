/*
 * Opens native date and time pickers through the picker channel's pickDate action and turns the
 * chosen string back into numeric fields. Each method builds a value/format pair from a JSON
 * object of defaults. It then wraps the callback in a CallbackMappingBase whose successMapping
 * re-parses the returned data with the same pattern. Date months stay zero-based in both
 * directions, matching Calendar.
 */
package com.quaviro.nativeplugin.plugins.mapping.cordova260;

import com.quaviro.cordova260.nativeplugin.mapping.CallbackMappingBase;
import com.quaviro.cordova260.nativeplugin.mapping.PluginMappingBase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova260.api.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 界面选择器相关的工具类
 *
 */
public class DateTimePickerPlugin extends PluginMappingBase {


    public void date(JSONArray args, final CallbackContext callbackContext) throws JSONException {

        String format = "yyyy-MM-dd";

        JSONObject defaultValue = args.getJSONObject(0);
        int year = defaultValue.getInt("year");
        // Month is zero-based, like the returned month, and is sent one-based in the value string,
        // which is not zero-padded: month 3, day 7 give "Y-4-7".
        int month = defaultValue.getInt("month");
        int day = defaultValue.getInt("day");

        //在原生中解析哪些字段
        Map<String, String> params = new HashMap<String, String>();
        params.put("value", year + "-" + (month + 1) + "-" + day);
        params.put("format", format);

        executeChannel("picker", "pickDate", params, new CallbackMappingBase<Map, Map>(callbackContext) {
            @Override
            public Map successMapping(Map input) {
                try {
                    String data = (String) input.get("data");
                    // Re-parsing with the pattern that was sent means a reply that is missing or
                    // shaped differently fails to parse, and the error is rethrown unchecked.
                    Date date = new SimpleDateFormat(format).parse(data);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    HashMap<String, Object> result = new HashMap<String, Object>();
                    result.put("year", calendar.get(Calendar.YEAR));
                    // Calendar.MONTH is zero-based, so the returned month matches the zero-based
                    // month the caller supplied: "2020-04-07" yields month 3.
                    result.put("month", calendar.get(Calendar.MONTH));
                    result.put("day", calendar.get(Calendar.DAY_OF_MONTH));
                    result.put("full", data);
                    return result;
                } catch (final Throwable throwable) {
                    throw new RuntimeException(throwable);
                }
            }
        });


    }

    /**
     * Sends to the same pickDate action as date; only the HH:mm format and the fields read back
     * differ.
     */
    public void time(JSONArray args, final CallbackContext callbackContext) throws JSONException {

        String format = "HH:mm";

        JSONObject defaultValue = args.getJSONObject(0);
        int hour = defaultValue.getInt("hour");
        int minute = defaultValue.getInt("minute");


        //在原生中解析哪些字段
        Map<String, String> params = new HashMap<String, String>();
        // Hour and minute are not zero-padded: hour 9, minute 5 send "9:5", even though the format
        // field says HH:mm.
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
                    // HOUR_OF_DAY gives the 24-hour value, so a reply of "21:30" yields hour 21
                    // and minute 30. The parsed date part is dropped.
                    result.put("hour", calendar.get(Calendar.HOUR_OF_DAY));
                    result.put("minute", calendar.get(Calendar.MINUTE));
                    result.put("full", data);
                    return result;
                } catch (final Throwable throwable) {
                    throw new RuntimeException(throwable);
                }
            }
        });


    }
}
