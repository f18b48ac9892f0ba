package com.quaviro.sled.db;

import com.quaviro.sled.db.compat.SQLiteDatabaseCompat;
import com.raizlabs.android.dbflow.config.AppDatabaseAppDatabase_Database;
import com.raizlabs.android.dbflow.config.BaseDatabaseDefinition;
import com.raizlabs.android.dbflow.structure.database.AndroidDatabase;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.OpenHelper;

/**
 * DBFlow's holder for the signed-in user's tables. The AppDatabase tables live on the connection
 * ActiveAndroid opened, so both libraries read and write the same file; the connection is closed
 * by ActiveAndroid, not here.
 */
public class MyDatabaseHolder extends com.raizlabs.android.dbflow.config.DatabaseHolder {
    private final BaseDatabaseDefinition appDatabase;
    private final DatabaseWrapper database;

    public MyDatabaseHolder(SQLiteDatabaseCompat db) {
        database = AndroidDatabase.from(db.getDatabase());
        appDatabase = new AppDatabaseAppDatabase_Database(this);
        appDatabase.setOpenHelper(new OpenHelper() {
            @Override
            public DatabaseWrapper getDatabase() {
                return database;
            }

            @Override
            public void closeDB() {
            }
        });
    }

    public void onCreate() {
        appDatabase.createTables(database);
    }

    /** Tables added since the file was made are created here, as the definition has no version of its own. */
    public void onOpen() {
        appDatabase.createTables(database);
    }

    public void onUpgrade(int oldVersion, int newVersion) {
        appDatabase.createTables(database);
    }
}
