/*
 * Holds one configuration entry as a code and its value; the fields are protected so
 * BusinessConfigsModel_Adapter and BusinessConfigsModel_Container in this package read and write
 * them directly.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * A business configuration value, one row per code.
 */
public class BusinessConfigsModel extends BaseModel {
    protected String code;
    protected String value;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
