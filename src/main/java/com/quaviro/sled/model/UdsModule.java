/*
 * Holds one module record as four strings. It is persisted through BaseModel with
 * UdsModule_Adapter, which stores it in `uds_modules` with moduleId as the primary key. The fields
 * are protected so that the adapter and container in this package can read and write them
 * directly.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * A module of the user data service and its configuration.
 */
public class UdsModule extends BaseModel {
    /**
     * Primary key; saving two modules with the same id makes them the same row.
     */
    protected String moduleId;
    protected String name;
    protected String version;
    protected String config;

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }
}
