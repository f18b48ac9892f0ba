/*
 * Exposes two kinds of key-value storage to native calls: a process-wide in-memory map of runtime
 * variables, and SharedPreferences files chosen per call by an optional name. Every preference
 * method resolves its file through getSharedPreferences, which falls back to the default
 * preferences when no name is given. Results go back through the callback context: the commit
 * boolean for writes and removals, strings for reads.
 */
package com.quaviro.nativeplugin.plugins;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.quaviro.nativeplugin.NativeMethod;
import com.quaviro.nativeplugin.channel.ICallbackContext;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@NativePluginHandlerRegister(pluginName = StoragePlugin.PLUGIN_CODE)
public class StoragePlugin extends PluginHandlerAbstract {

    public final static String PLUGIN_CODE = "storage";

    public static final String STORAGE_KEY = "storage_key";
    public static final String STORAGE_VALUE = "storage_value";
    public static final String STORAGE_DEFAULT_VALUE = "storage_default_value";
    public static final String SHARED_PRE_NAME = "shared_pre_name";

    /**
     * Static, so variables set through one StoragePlugin instance are visible to every other
     * instance in the process; nothing in this class removes entries from it.
     */
    private static final Map<String, Object> runtimeVariable = new HashMap<String, Object>();

    @NativeMethod
    public void setVariable(Map<String, Object> params, ICallbackContext callbackContext) {
        // Every entry of the incoming map becomes a variable, so a call with {"a": 1} overwrites
        // any existing "a".
        runtimeVariable.putAll(params);
    }

    @NativeMethod
    public void getVariable(Map<String, Object> params, ICallbackContext callbackContext) {
        String varKey = !params.containsKey(STORAGE_KEY) ? null : (String) params.get(STORAGE_KEY);
        // A missing or empty storage_key fails the call.
        if (TextUtils.isEmpty(varKey)) {
            callbackContext.error();
            return;
        }

        // containsKey is checked instead of testing get for null, so a variable stored with a null
        // value comes back as null. An unknown key succeeds with "", which a caller cannot tell
        // apart from a variable set to "".
        if (runtimeVariable.containsKey(varKey)) {
            callbackContext.success(runtimeVariable.get(varKey));
        } else {
            callbackContext.success("");
        }
    }

    @NativeMethod
    public void saveSharedPref(Map<String, Object> params, ICallbackContext callbackContext) {
        String key = (String) params.get(STORAGE_KEY);
        String val = (String) params.get(STORAGE_VALUE);
        String spName = (String) params.get(SHARED_PRE_NAME);

        SharedPreferences sharedPreferences = getSharedPreferences(spName);
        // commit writes synchronously, and its boolean outcome is what the caller receives.
        callbackContext.success(sharedPreferences.edit().putString(key, val).commit());
    }

    @NativeMethod
    public void getSharedPref(Map<String, Object> params, ICallbackContext callbackContext) {
        String key = (String) params.get(STORAGE_KEY);
        String defaultValue = (String) params.get(STORAGE_DEFAULT_VALUE);
        String spName = (String) params.get(SHARED_PRE_NAME);

        SharedPreferences sharedPreferences = getSharedPreferences(spName);
        String value = sharedPreferences.getString(key, defaultValue);
        callbackContext.success(value);
    }

    @NativeMethod
    public void loadAllSharedPrefData(Map<String, Object> params, ICallbackContext callbackContext) {
        String spName = (String) params.get(SHARED_PRE_NAME);
        SharedPreferences sharedPreferences = getSharedPreferences(spName);
        
        Map<String, Object> result = new HashMap<>();
        Map<String, ?> prefs = sharedPreferences.getAll();
        Iterator it = prefs.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry) it.next();
            // Each stored value, whatever its type, is converted to its string form, so an int 5
            // comes back as "5".
            result.put(pairs.getKey().toString(), pairs.getValue().toString());
        }
        callbackContext.success(result);
    }

    @NativeMethod
    public void removeSharedPrefData(Map<String, Object> params, ICallbackContext callbackContext) {
        String spName = (String) params.get(SHARED_PRE_NAME);
        String key = (String) params.get(STORAGE_KEY);
        SharedPreferences sharedPreferences = getSharedPreferences(spName);
        callbackContext.success(sharedPreferences.edit().remove(key).commit());
    }

    private SharedPreferences getSharedPreferences(String spName) {
        SharedPreferences sharedPreferences;
        if (!TextUtils.isEmpty(spName)) {
            // A named file is opened through the activity in private mode; an empty or missing
            // name uses the context's default preferences instead.
            sharedPreferences = getActivity().getSharedPreferences(spName, Context.MODE_PRIVATE);
        } else {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        }
        return sharedPreferences;
    }
}
