// Stand-in for ActiveAndroid's Cache (not served here): the context, the open helper and the table info of each model class.
package com.activeandroid;

import android.content.Context;

import com.quaviro.sled.db.compat.SQLiteDatabaseCompat;

import java.util.HashMap;
import java.util.Map;

public final class Cache {
    private static Context context;
    private static DatabaseHelper databaseHelper;
    private static final Map<Class<?>, TableInfo> tableInfos = new HashMap<>();

    private Cache() {
    }

    static synchronized void initialize(Context context, DatabaseHelper helper) {
        Cache.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Cache.databaseHelper = helper;
        tableInfos.clear();
    }

    static synchronized void dispose() {
        if (databaseHelper != null) {
            databaseHelper.close();
        }
        databaseHelper = null;
        tableInfos.clear();
    }

    static synchronized boolean isInitialized() {
        return databaseHelper != null;
    }

    public static Context getContext() {
        return context;
    }

    /** The shared connection, opened (and created or upgraded) on first call. */
    public static synchronized SQLiteDatabaseCompat openDatabase() {
        if (databaseHelper == null) {
            throw new IllegalStateException("ActiveAndroid is not initialized");
        }
        return databaseHelper.getWritableDatabase();
    }

    /** The mapping of a model class; its table is made to exist on first use. */
    public static synchronized TableInfo getTableInfo(Class<?> type) {
        TableInfo info = tableInfos.get(type);
        if (info == null) {
            info = new TableInfo(type);
            info.ensureTable(openDatabase());
            tableInfos.put(type, info);
        }
        return info;
    }

    public static String getTableName(Class<?> type) {
        return getTableInfo(type).getTableName();
    }
}
