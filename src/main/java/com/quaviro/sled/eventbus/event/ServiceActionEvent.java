/*
 * Event naming an action to perform, with a Context, a parameter map and one extra object; its
 * result type is Boolean through BaseResultEvent.
 */
package com.quaviro.sled.eventbus.event;

import android.content.Context;

import java.util.Map;

public class ServiceActionEvent extends BaseResultEvent<Boolean>{
    protected Context context;
    protected String actionName;
    /**
     * Raw Map with no key or value types, so readers must cast the entries.
     */
    protected Map params;
    protected Object extra;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public Map getParams() {
        return params;
    }

    public void setParams(Map params) {
        this.params = params;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }
}
