// Stand-in for DBFlow's FlowManager (not served here): the registry of database holders, the context and the adapters.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.DatabaseHelperListener;
import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.container.ModelContainerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlowManager {
    private static Context context;
    private static final List<DatabaseHolder> holders = new ArrayList<>();
    private static final Map<String, DatabaseHelperListener> listeners = new HashMap<>();

    public static void initContext(Context context) {
        FlowManager.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Sets the context and, when the build has one, registers the generated holder
     * com.raizlabs.android.dbflow.config.GeneratedDatabaseHolder with its databases.
     */
    public static void init(Context context) {
        initContext(context);
        loadGeneratedHolder();
    }

    /**
     * Registers a holder. As in DBFlow, the generated holder is loaded along with it when it is not
     * registered, so the databases it declares are there again after destroy().
     */
    public static synchronized void init(DatabaseHolder holder) {
        if (!GENERATED_HOLDER.equals(holder.getClass().getName()))
            loadGeneratedHolder();
        addHolder(holder);
    }

    private static final String GENERATED_HOLDER = "com.raizlabs.android.dbflow.config.GeneratedDatabaseHolder";

    /** Adds com.raizlabs.android.dbflow.config.GeneratedDatabaseHolder once, when the build has one. */
    private static synchronized void loadGeneratedHolder() {
        for (DatabaseHolder registered : holders) {
            if (GENERATED_HOLDER.equals(registered.getClass().getName()))
                return;
        }
        try {
            Class<?> generated = Class.forName(GENERATED_HOLDER);
            addHolder((DatabaseHolder) generated.getDeclaredConstructor().newInstance());
        } catch (ClassNotFoundException ignored) {
            // No database is declared outside the holders passed to init(DatabaseHolder).
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create the generated database holder", e);
        }
    }

    private static void addHolder(DatabaseHolder holder) {
        holders.add(holder);
        for (Map.Entry<String, DatabaseHelperListener> entry : listeners.entrySet()) {
            BaseDatabaseDefinition definition = holder.getDatabase(entry.getKey());
            if (definition != null) {
                definition.setHelperListener(entry.getValue());
            }
        }
    }

    public static Context getContext() {
        if (context == null) {
            throw new IllegalStateException("Context is not initialized: call FlowManager.init first");
        }
        return context;
    }

    /** Closes every database and forgets the holders; the context stays. */
    public static synchronized void destroy() {
        for (DatabaseHolder holder : holders) {
            for (BaseDatabaseDefinition definition : new ArrayList<>(holder.databaseNameMap.values())) {
                definition.destroy();
            }
        }
        holders.clear();
    }

    public static synchronized void setDatabaseListener(String databaseName, DatabaseHelperListener listener) {
        listeners.put(databaseName, listener);
        BaseDatabaseDefinition definition = findDatabase(databaseName);
        if (definition != null) {
            definition.setHelperListener(listener);
        }
    }

    private static synchronized BaseDatabaseDefinition findDatabase(String databaseName) {
        for (int i = holders.size() - 1; i >= 0; i--) {
            BaseDatabaseDefinition definition = holders.get(i).getDatabase(databaseName);
            if (definition != null) {
                return definition;
            }
        }
        return null;
    }

    public static BaseDatabaseDefinition getDatabase(String databaseName) {
        BaseDatabaseDefinition definition = findDatabase(databaseName);
        if (definition == null) {
            // This stub throws IllegalArgumentException for an unknown name, where DBFlow throws
            // its own InvalidDBConfiguration, so a catch written for that type will not catch
            // this.
            throw new IllegalArgumentException("Database " + databaseName + " is not registered");
        }
        return definition;
    }

    private static synchronized DatabaseHolder holderForTable(Class<?> table) {
        for (int i = holders.size() - 1; i >= 0; i--) {
            if (holders.get(i).getDatabaseForTable(table) != null) {
                return holders.get(i);
            }
        }
        // As in getDatabase, an unregistered table gives IllegalArgumentException here, unlike
        // DBFlow, which throws InvalidDBConfiguration.
        throw new IllegalArgumentException("Table " + table.getName() + " is not registered with a database; is FlowManager initialized?");
    }

    public static BaseDatabaseDefinition getDatabaseForTable(Class<?> table) {
        return holderForTable(table).getDatabaseForTable(table);
    }

    public static <T> ModelAdapter<T> getModelAdapter(Class<T> table) {
        ModelAdapter<T> adapter = getDatabaseForTable(table).getModelAdapterForTable(table);
        if (adapter == null) {
            throw new IllegalArgumentException("No model adapter for " + table.getName());
        }
        return adapter;
    }

    public static <T> ModelContainerAdapter<T> getContainerAdapter(Class<T> table) {
        return getDatabaseForTable(table).getModelContainerAdapterForTable(table);
    }

    public static String getTableName(Class<?> table) {
        return getModelAdapter(table).getTableName();
    }

    public static synchronized TypeConverter getTypeConverterForClass(Class<?> clazz) {
        for (int i = holders.size() - 1; i >= 0; i--) {
            TypeConverter converter = holders.get(i).getTypeConverterForClass(clazz);
            if (converter != null) {
                return converter;
            }
        }
        return null;
    }
}
