// Stand-in for DBFlow's DatabaseHelperListener (not served here): open/create/upgrade callbacks of a database.
package com.raizlabs.android.dbflow;

import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public interface DatabaseHelperListener {
    void onOpen(DatabaseWrapper database);

    void onCreate(DatabaseWrapper database);

    void onUpgrade(DatabaseWrapper database, int oldVersion, int newVersion);
}
