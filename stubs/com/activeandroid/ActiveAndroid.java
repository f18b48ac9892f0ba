// Stand-in for ActiveAndroid (not served here): opens the per-user database and runs transactions on it.
package com.activeandroid;

import android.content.Context;

import com.quaviro.sled.db.compat.SQLiteDatabaseCompat;

public final class ActiveAndroid {
    private ActiveAndroid() {
    }

    /**
     * Prepares the named database of the given type; it is opened, and the listener called, on the
     * first Cache.openDatabase(). The cache size and the last flag are accepted as callers pass them.
     */
    public static synchronized void initialize(Context context, int type, String databaseName, int cacheSize,
                                               boolean loggingEnabled, ActiveAndroidListener listener) {
        if (Cache.isInitialized()) {
            return;
        }
        Cache.initialize(context, new DatabaseHelper(context, databaseName, listener));
    }

    public static synchronized boolean isInitialized() {
        return Cache.isInitialized();
    }

    public static synchronized void dispose() {
        Cache.dispose();
    }

    public static SQLiteDatabaseCompat getDatabase() {
        return Cache.openDatabase();
    }

    public static void beginTransaction() {
        Cache.openDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        Cache.openDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        Cache.openDatabase().endTransaction();
    }

    public static boolean inTransaction() {
        return Cache.isInitialized() && Cache.openDatabase().inTransaction();
    }

    public static void execSQL(String sql) {
        Cache.openDatabase().execSQL(sql);
    }

    public static void execSQL(String sql, Object... bindArgs) {
        Cache.openDatabase().execSQL(sql, bindArgs);
    }
}
