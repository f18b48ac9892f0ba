/*
 * Adapts Android's SQLiteOpenHelper so that subclasses see a SQLiteDatabaseCompat instead of a raw
 * SQLiteDatabase. The inner helper made in the constructor forwards its create, upgrade and open
 * callbacks through wrap. getWritableDatabase wraps what the helper returns, so during one open
 * the callbacks and the caller share one wrapper object.
 */
package com.quaviro.sled.db.compat;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLiteOpenHelper whose callbacks get the SQLiteDatabaseCompat of the connection. The name may be
 * a plain database name or an absolute file path.
 */
public abstract class SQLiteOpenHelperCompat {
    private final SQLiteOpenHelper helper;
    private SQLiteDatabaseCompat database;

    public SQLiteOpenHelperCompat(Context context, String name, int version) {
        helper = new SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                SQLiteOpenHelperCompat.this.onCreate(wrap(db));
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelperCompat.this.onUpgrade(wrap(db), oldVersion, newVersion);
            }

            @Override
            public void onOpen(SQLiteDatabase db) {
                SQLiteOpenHelperCompat.this.onOpen(wrap(db));
            }
        };
    }

    private synchronized SQLiteDatabaseCompat wrap(SQLiteDatabase db) {
        // A new wrapper is made only when the helper hands back a different connection object, as
        // after a close and reopen; identity is compared, not equality.
        if (database == null || database.getDatabase() != db) {
            database = new SQLiteDatabaseCompat(db);
        }
        return database;
    }

    public abstract void onCreate(SQLiteDatabaseCompat db);

    public abstract void onUpgrade(SQLiteDatabaseCompat db, int oldVersion, int newVersion);

    public abstract void onOpen(SQLiteDatabaseCompat db);

    public SQLiteDatabaseCompat getWritableDatabase() {
        return wrap(helper.getWritableDatabase());
    }

    public synchronized void close() {
        helper.close();
        // Dropping the wrapper makes the next open build a fresh one for the new connection.
        database = null;
    }
}
