// Stand-in for DBFlow's DatabaseWrapper (not served here): the calls made on an open SQLite connection.
package com.raizlabs.android.dbflow.structure.database;

import android.database.Cursor;

public interface DatabaseWrapper {
    void execSQL(String query);

    /** Runs a statement with its values bound in order (null, numbers, text or blobs). */
    void execSQL(String query, Object[] args);

    Cursor rawQuery(String query, String[] selectionArgs);

    /** Runs a query with its values bound with their own types, so numbers compare as numbers. */
    Cursor rawQueryWithArgs(String query, Object[] args);

    Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                 String groupBy, String having, String orderBy);

    DatabaseStatement compileStatement(String query);

    void beginTransaction();

    void setTransactionSuccessful();

    void endTransaction();

    int getVersion();
}
