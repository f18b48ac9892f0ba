/*
 * Holds one process-wide factory that builds the Intent for opening a new page from a context and
 * an EntryInfo.
 */
package com.quaviro.nativeplugin.activity;

import android.content.Context;
import android.content.Intent;

import com.quaviro.nativeplugin.EntryInfo;
import com.quaviro.utils.Method;

/**
 * 保存创建"打开新页面"Intent的方法，由AppContainer.ConfigBuilder设置。
 */
public class StartMainEntryActivityMethod {
    /**
     * Null until the setter is called. A later call replaces the factory for every caller.
     */
    private static Method.Func2<Context, EntryInfo, Intent> startMainEntryIntentCreatorMethod;

    public static void setStartMainEntryIntentCreatorMethod(Method.Func2<Context, EntryInfo, Intent> method) {
        startMainEntryIntentCreatorMethod = method;
    }

    /**
     * Callers receive null if no factory was ever set.
     */
    public static Method.Func2<Context, EntryInfo, Intent> getStartMainEntryIntentCreatorMethod() {
        return startMainEntryIntentCreatorMethod;
    }
}
