package com.quaviro.sled.db.compat;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * The per-user SQLite connection that ActiveAndroid and DBFlow share. The type picks the database
 * file of a user; DEFAULT_TYPE is the plain file used for a signed-in user's data.
 */
public class SQLiteDatabaseCompat {
    public static final int DEFAULT_TYPE = 0;

    private final SQLiteDatabase database;

    public SQLiteDatabaseCompat(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * The database file name for a user and type. Other types get their number in the name so
     * each type has a file of its own.
     */
    public static String getDbNameByType(String userId, int type) {
        return type == DEFAULT_TYPE ? userId + ".db" : userId + "-" + type + ".db";
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return database.rawQuery(sql, selectionArgs);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public void execSQL(String sql) {
        database.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        database.execSQL(sql, bindArgs);
    }

    public SQLiteStatement compileStatement(String sql) {
        return database.compileStatement(sql);
    }

    public long insert(String table, ContentValues values) {
        return database.insert(table, null, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return database.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return database.delete(table, whereClause, whereArgs);
    }

    public void beginTransaction() {
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();
    }

    public boolean inTransaction() {
        return database.inTransaction();
    }

    /** A transaction on this connection, begun and ended by its holder. */
    public TransactionTask createTransactionTask() {
        return new TransactionTask(this);
    }

    public int getVersion() {
        return database.getVersion();
    }

    public boolean isOpen() {
        return database.isOpen();
    }

    public void close() {
        database.close();
    }
}
