// Stand-in for DBFlow's FlowSQLiteOpenHelper (not served here): opens a definition's own database file and creates its tables.
package com.raizlabs.android.dbflow.structure.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raizlabs.android.dbflow.DatabaseHelperListener;
import com.raizlabs.android.dbflow.config.BaseDatabaseDefinition;
import com.raizlabs.android.dbflow.config.FlowManager;

public class FlowSQLiteOpenHelper extends SQLiteOpenHelper implements OpenHelper {
    private final BaseDatabaseDefinition definition;
    private final DatabaseHelperListener listener;

    public FlowSQLiteOpenHelper(BaseDatabaseDefinition definition, DatabaseHelperListener listener) {
        // SQLite versions start at 1; a definition without a version is opened as version 1.
        super(FlowManager.getContext(), definition.isInMemory() ? null : definition.getDatabaseFileName(),
                null, Math.max(1, definition.getDatabaseVersion()));
        this.definition = definition;
        this.listener = listener;
    }

    @Override
    public DatabaseWrapper getDatabase() {
        return AndroidDatabase.from(getWritableDatabase());
    }

    @Override
    public void closeDB() {
        close();
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        db.setForeignKeyConstraintsEnabled(definition.isForeignKeysSupported());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DatabaseWrapper wrapper = AndroidDatabase.from(db);
        definition.createTables(wrapper);
        if (listener != null) {
            listener.onCreate(wrapper);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DatabaseWrapper wrapper = AndroidDatabase.from(db);
        // On an upgrade this stub only runs the table creation again, while DBFlow's helper also
        // runs the migrations the definition registers for the versions between oldVersion and
        // newVersion.
        definition.createTables(wrapper);
        if (listener != null) {
            listener.onUpgrade(wrapper, oldVersion, newVersion);
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        if (listener != null) {
            listener.onOpen(AndroidDatabase.from(db));
        }
    }
}
