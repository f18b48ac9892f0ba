/*
 * Extends the date-time picker bridge with a wheel-style date picker and a single-choice option
 * picker, both sent to the "picker" channel. date turns the web's zero-based month into a
 * year-month-day string for the native side, then turns the picked string back into numeric fields
 * through a CallbackMappingBase before the result reaches the Cordova callback. oneSelect forwards
 * its four arguments unchanged.
 */
package com.quaviro.nativeplugin.plugins.mapping.cordova260;

import com.quaviro.cordova260.nativeplugin.mapping.CallbackMappingBase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova260.api.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WheelPickerPlugin extends DateTimePickerPlugin {

    @Override
    public void date(JSONArray args, CallbackContext callbackContext) throws JSONException {
        JSONObject defaultValue = args.getJSONObject(0);

        int year = defaultValue.getInt("year");
        int month = defaultValue.getInt("month") + 1; //This plugin from web side start at zero => January is zero
        int day = defaultValue.getInt("day");

        Map<String, String> maps = new HashMap<>();
        // The parts are not zero-padded, so month 0 and day 5 give a value ending in "-1-5", with
        // the year first.
        maps.put("value", year + "-" + month + "-" + day);
        maps.put("format", "yyyy-MM-dd");

        executeChannel("picker", "pickDate", maps, new CallbackMappingBase<Map, Map>(callbackContext) {
            @Override
            public Map successMapping(Map objects) {
                String format = "yyyy-MM-dd";

                try{
                    String data = (String)objects.get("data");

                    SimpleDateFormat formatter = new SimpleDateFormat(format);
                    Date date =  formatter.parse(data);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);

                    HashMap<String, Object> result = new HashMap<String, Object>();
                    result.put("year", calendar.get(Calendar.YEAR));
                    result.put("month", calendar.get(Calendar.MONTH) + 1);
                    result.put("day", calendar.get(Calendar.DAY_OF_MONTH));
                    result.put("full", data);

                    return result;
                }catch(Throwable e){
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Expects [options array, selected key, title, buttons object]; any missing or mistyped
     * position throws JSONException before the channel is called.
     */
    public void oneSelect(JSONArray args, CallbackContext callbackContext) throws JSONException {
        JSONArray data = args.getJSONArray(0);
        String selectedKey = args.getString(1);
        String title = args.getString(2);
        JSONObject buttons = args.getJSONObject(3);

        Map<String, Object> params = new HashMap<>();
        params.put("data", data);
        params.put("value", selectedKey);
        params.put("title", title);
        params.put("buttons", buttons);

        executeChannel("picker", "pickOptions", params, callbackContext);
    }
}
