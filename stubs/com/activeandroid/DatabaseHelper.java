// Stand-in for ActiveAndroid's DatabaseHelper (not served here): opens the named database and passes its callbacks to the listener.
package com.activeandroid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.quaviro.sled.db.compat.SQLiteDatabaseCompat;
import com.quaviro.sled.db.compat.SQLiteOpenHelperCompat;

/**
 * Unlike ActiveAndroid's helper, which itself creates the model tables and runs the asset
 * migration scripts, this one only forwards create, open and upgrade to the listener.
 */
public class DatabaseHelper extends SQLiteOpenHelperCompat {
    private final ActiveAndroidListener listener;

    public DatabaseHelper(Context context, String name, ActiveAndroidListener listener) {
        super(context, name, getDbVersion(context));
        this.listener = listener;
    }

    /** The AA_DB_VERSION meta-data of the application, 1 when it is not set. */
    public static int getDbVersion(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.getInt("AA_DB_VERSION") > 0) {
                return info.metaData.getInt("AA_DB_VERSION");
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return 1;
    }

    @Override
    public void onCreate(SQLiteDatabaseCompat db) {
        if (listener != null) {
            listener.onCreate(db);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabaseCompat db, int oldVersion, int newVersion) {
        if (listener != null) {
            listener.onUpgrade(db, oldVersion, newVersion);
        }
    }

    @Override
    public void onOpen(SQLiteDatabaseCompat db) {
        if (listener != null) {
            listener.onOpen(db);
        }
    }
}
