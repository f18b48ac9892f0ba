package com.quaviro.sled.db;

import com.activeandroid.ActiveAndroidListener;
import com.quaviro.sled.db.compat.SQLiteDatabaseCompat;

/**
 * The app's listener on the per-user connection. ActiveAndroid creates its own tables when a model
 * is first used, so the base callbacks only log; AuthManager overrides them to open DBFlow on the
 * same connection.
 */
public class CMActiveAndroidListener implements ActiveAndroidListener {

    @Override
    public void onCreate(SQLiteDatabaseCompat db) {
        android.util.Log.d("CMActiveAndroid", "database created, version " + db.getVersion());
    }

    @Override
    public void onOpen(SQLiteDatabaseCompat db) {
        android.util.Log.d("CMActiveAndroid", "database opened, version " + db.getVersion());
    }

    @Override
    public void onUpgrade(SQLiteDatabaseCompat db, int oldVersion, int newVersion) {
        android.util.Log.d("CMActiveAndroid", "database upgraded from " + oldVersion + " to " + newVersion);
    }
}
