/*
 * Registers a Cordova plugin named WheelSelectPlugin that opens native pickers over the picker
 * channel. date sends a yyyy-MM-dd default built from a year/month/day object and maps the chosen
 * date back to numeric fields. oneSelect forwards an option list, the selected key, a title and
 * button labels unchanged.
 */
package com.quaviro.nativeplugin.plugins.mapping.cordova;

import com.quaviro.cordova.nativeplugin.annotation.CordovaPluginRegister;
import com.quaviro.cordova.nativeplugin.mapping.CallbackMappingBase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 界面选择器相关的工具类
 *
 */
@CordovaPluginRegister(pluginName = "WheelSelectPlugin")
public class WheelPickerPlugin extends DateTimePickerPlugin {


    @Override
    public void date(JSONArray args, final CallbackContext callbackContext) throws JSONException {

        String format = "yyyy-MM-dd";

        JSONObject defaultValue = args.getJSONObject(0);
        int year = defaultValue.getInt("year");
        // The incoming month is treated as zero-based and shifted up once, and the value string is
        // not zero-padded: month 3, day 7 give "Y-4-7".
        int month = defaultValue.getInt("month") + 1;
        int day = defaultValue.getInt("day");

        //在原生中解析哪些字段
        Map<String, String> params = new HashMap<String, String>();
        params.put("value", year + "-" + month + "-" + day);
        params.put("format", format);

        executeChannel("picker", "pickDate", params, new CallbackMappingBase<Map, Map>(callbackContext) {
            @Override
            public Map successMapping(Map input) {
                try {
                    String data = (String) input.get("data");
                    // The native reply's data string is re-parsed with the same yyyy-MM-dd
                    // pattern; if it is missing or fails to parse, the error is rethrown as a
                    // RuntimeException.
                    Date date = new SimpleDateFormat(format).parse(data);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    HashMap<String, Object> result = new HashMap<String, Object>();
                    result.put("year", calendar.get(Calendar.YEAR));
                    // Calendar months are zero-based, so adding one returns a one-based month:
                    // "2020-04-07" yields month 4, one more than the month value the caller passed
                    // in.
                    result.put("month", calendar.get(Calendar.MONTH) + 1);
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
     * Reads four positional arguments: a data array, the selected key, a title and a buttons
     * object. A missing or mistyped one throws JSONException before anything is sent.
     */
    public void oneSelect(JSONArray args, CallbackContext callbackContext) throws JSONException {
        JSONArray data = args.getJSONArray(0);
        String selectedKey = args.getString(1);
        String title = args.getString(2);
        JSONObject buttons = args.getJSONObject(3);

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("data", data);
        params.put("value", selectedKey);
        params.put("title", title);
        params.put("buttons", buttons);

        executeChannel("picker", "pickOptions", params,callbackContext);

    }


}
