/*
 * Forwards light-app results to a Weex page's success and error JSCallbacks, first converting
 * org.json values recursively into Map and List so the page receives plain collections; a null
 * callback silently drops that outcome.
 */
package bingo.lightapp;

import com.taobao.weex.bridge.JSCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 把结果交给weex页面的成功/失败回调（json先转为Map/List）。
 */
public class WeexCallback implements ICallback {
    protected JSCallback success;
    protected JSCallback error;

    public WeexCallback(JSCallback success, JSCallback error) {
        this.success = success;
        this.error = error;
    }

    @Override
    public void success() {
        // A success without a value invokes the callback with null.
        success(null);
    }

    @Override
    public void success(Object val) {
        if (success != null) success.invoke(toNative(val));
    }

    @Override
    public void error(Object val) {
        if (error != null) error.invoke(toNative(val));
    }

    /**
     * Recurses through nested objects and arrays: {"a":[1,{"b":2}]} becomes a Map whose "a" holds
     * a List of 1 and a Map.
     */
    protected static Object toNative(Object val) {
        try {
            if (val instanceof JSONObject) {
                JSONObject json = (JSONObject) val;
                Map<String, Object> map = new HashMap<>();
                for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String key = it.next();
                    map.put(key, toNative(json.get(key)));
                }
                return map;
            }
            if (val instanceof JSONArray) {
                JSONArray array = (JSONArray) val;
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) list.add(toNative(array.get(i)));
                return list;
            }
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
        // JSONObject.NULL becomes a Java null at any depth; other values pass through unchanged.
        return val == JSONObject.NULL ? null : val;
    }
}
