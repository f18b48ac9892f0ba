package com.quaviro.sled.db.compat;

/**
 * One transaction on a shared connection. Rows written between beginTransaction and endTransaction
 * are kept only if setTransactionSuccessful was called.
 */
public class TransactionTask {
    private final SQLiteDatabaseCompat database;

    TransactionTask(SQLiteDatabaseCompat database) {
        this.database = database;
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
}
