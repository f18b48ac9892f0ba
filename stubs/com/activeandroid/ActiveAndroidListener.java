// Stand-in for the ActiveAndroid database listener (not served here): create/open/upgrade callbacks of the shared connection.
package com.activeandroid;

import com.quaviro.sled.db.compat.SQLiteDatabaseCompat;

public interface ActiveAndroidListener {
    void onCreate(SQLiteDatabaseCompat db);

    void onOpen(SQLiteDatabaseCompat db);

    void onUpgrade(SQLiteDatabaseCompat db, int oldVersion, int newVersion);
}
