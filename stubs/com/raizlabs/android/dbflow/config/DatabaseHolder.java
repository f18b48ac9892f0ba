// Stand-in for DBFlow's DatabaseHolder (not served here): which database each model table lives in, and the type converters.
package com.raizlabs.android.dbflow.config;

import com.raizlabs.android.dbflow.converter.DateConverter;
import com.raizlabs.android.dbflow.converter.JSONObjectConverter;
import com.raizlabs.android.dbflow.converter.TypeConverter;

import org.json.JSONObject;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DatabaseHolder {
    protected final Map<Class<?>, BaseDatabaseDefinition> databaseDefinitionMap = new HashMap<>();
    protected final Map<String, BaseDatabaseDefinition> databaseNameMap = new HashMap<>();
    protected final Map<Class<?>, TypeConverter> typeConverters = new HashMap<>();

    /**
     * Every holder here starts with the Date and JSONObject converters; DBFlow's base holder
     * starts empty, and its generated holder registers the converters.
     */
    public DatabaseHolder() {
        typeConverters.put(Date.class, new DateConverter());
        typeConverters.put(JSONObject.class, new JSONObjectConverter());
    }

    public TypeConverter getTypeConverterForClass(Class<?> clazz) {
        return typeConverters.get(clazz);
    }

    public void putDatabaseForTable(Class<?> table, BaseDatabaseDefinition databaseDefinition) {
        databaseDefinitionMap.put(table, databaseDefinition);
        databaseNameMap.put(databaseDefinition.getDatabaseName(), databaseDefinition);
    }

    public BaseDatabaseDefinition getDatabaseForTable(Class<?> table) {
        return databaseDefinitionMap.get(table);
    }

    public BaseDatabaseDefinition getDatabase(String databaseName) {
        return databaseNameMap.get(databaseName);
    }
}
