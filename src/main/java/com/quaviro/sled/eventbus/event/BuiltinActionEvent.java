package com.quaviro.sled.eventbus.event;

import android.content.Context;

import java.util.Properties;

/**
 * A built-in action key the app itself has no method for, offered to the plugins on the event bus;
 * the one that runs it sets the result to true.
 */
public class BuiltinActionEvent extends BaseResultEvent<Boolean> {
    protected Context context;
    protected String key;
    protected Properties params;
    protected Object extra;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Properties getParams() {
        return params;
    }

    public void setParams(Properties params) {
        this.params = params;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }
}
