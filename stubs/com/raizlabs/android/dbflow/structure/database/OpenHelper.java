// Stand-in for DBFlow's OpenHelper (not served here): what a database definition needs from its connection holder.
package com.raizlabs.android.dbflow.structure.database;

public interface OpenHelper {
    DatabaseWrapper getDatabase();

    void closeDB();
}
