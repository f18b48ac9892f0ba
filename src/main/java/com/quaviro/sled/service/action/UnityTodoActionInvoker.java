/*
 * Opens the unified to-do list, either as the legacy fragment screen or as a Flutter page built by
 * the discovery module. The choice is made by the "isOldUnityTodo" parameter.
 */
package com.quaviro.sled.service.action;

import android.content.Context;
import android.content.Intent;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.unitytodo.UnityTodoFragment;

import java.util.Iterator;
import java.util.Set;

public class UnityTodoActionInvoker extends BaseActionInvoker {

    public UnityTodoActionInvoker(Context context) {
        super(context);
    }

    @Override
    public void invoke() throws Throwable {
        boolean isOldUnityTodo = false;
        if(params.containsKey("isOldUnityTodo")){
            // Only "true", in any case, selects the legacy screen; any other value, or no value,
            // uses the Flutter page.
            isOldUnityTodo = Boolean.parseBoolean(params.getProperty("isOldUnityTodo"));
        }
        if(isOldUnityTodo) {
            Intent intent = NormalFragmentActivity.makeIntent(context, UnityTodoFragment.class);
            // Every string parameter is copied as a string extra. For example, type=work becomes
            // an extra "type" with value "work".
            Set<String> keys = params.stringPropertyNames();
            if (keys != null && keys.size() > 0) {
                Iterator<String> iterator = keys.iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = params.getProperty(key);
                    intent.putExtra(key, value);
                }
            }
            context.startActivity(intent);
        } else {
            // These entries are written into the shared params before the intent is built,
            // overwriting any caller values for entryPoint and text.
            params.put("entryPoint", "/unity_todo/home");
            params.put("text"," ");
            Intent intent = ModuleApiManager.getDiscoveryApi().makeOpenFlutterIntent(context, params);
            context.startActivity(intent);
        }

    }
}
