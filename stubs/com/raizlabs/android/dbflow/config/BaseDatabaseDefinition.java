// Stand-in for DBFlow's BaseDatabaseDefinition (not served here): the tables of one database, their adapters and its connection.
package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.DatabaseHelperListener;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.container.ModelContainerAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.OpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseDatabaseDefinition {
    protected final List<Class<?>> models = new ArrayList<>();
    protected final Map<String, Class<?>> modelTableNames = new HashMap<>();
    protected final Map<Class<?>, ModelAdapter> modelAdapters = new HashMap<>();
    protected final Map<Class<?>, ModelContainerAdapter> modelContainerAdapters = new HashMap<>();

    private DatabaseHelperListener helperListener;
    private OpenHelper openHelper;

    /** Handed to the open helper: forwards to the listener set through FlowManager.setDatabaseListener. */
    protected final DatabaseHelperListener internalHelperListener = new DatabaseHelperListener() {
        @Override
        public void onOpen(DatabaseWrapper database) {
            if (helperListener != null) {
                helperListener.onOpen(database);
            }
        }

        @Override
        public void onCreate(DatabaseWrapper database) {
            if (helperListener != null) {
                helperListener.onCreate(database);
            }
        }

        @Override
        public void onUpgrade(DatabaseWrapper database, int oldVersion, int newVersion) {
            if (helperListener != null) {
                helperListener.onUpgrade(database, oldVersion, newVersion);
            }
        }
    };

    public abstract OpenHelper createHelper();

    public abstract boolean isForeignKeysSupported();

    public abstract boolean isInMemory();

    public abstract boolean backupEnabled();

    public abstract boolean areConsistencyChecksEnabled();

    public abstract int getDatabaseVersion();

    public abstract String getDatabaseName();

    public String getDatabaseFileName() {
        return getDatabaseName() + ".db";
    }

    public void setHelperListener(DatabaseHelperListener listener) {
        this.helperListener = listener;
    }

    /** Uses a connection opened elsewhere instead of the definition's own file. */
    public synchronized void setOpenHelper(OpenHelper openHelper) {
        this.openHelper = openHelper;
    }

    public synchronized OpenHelper getHelper() {
        if (openHelper == null) {
            openHelper = createHelper();
        }
        return openHelper;
    }

    public DatabaseWrapper getWritableDatabase() {
        return getHelper().getDatabase();
    }

    /** Creates every registered table that does not exist yet. */
    public void createTables(DatabaseWrapper database) {
        // Every adapter's creation query runs in turn, with no transaction and no
        // createWithDatabase check, and a failing statement stops the loop; DBFlow's helper runs
        // table creation in one transaction, skips adapters that opt out and logs a failing table
        // instead.
        for (ModelAdapter adapter : modelAdapters.values()) {
            database.execSQL(adapter.getCreationQuery());
        }
    }

    public List<Class<?>> getModelClasses() {
        return models;
    }

    public Class<?> getModelClassForName(String tableName) {
        return modelTableNames.get(tableName);
    }

    public <T> ModelAdapter<T> getModelAdapterForTable(Class<T> table) {
        return modelAdapters.get(table);
    }

    public <T> ModelContainerAdapter<T> getModelContainerAdapterForTable(Class<T> table) {
        return modelContainerAdapters.get(table);
    }

    public synchronized void destroy() {
        if (openHelper != null) {
            openHelper.closeDB();
            openHelper = null;
        }
    }
}
