package com.quaviro.sled.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

/**
 * A server dictionary entry (key and value) kept on the device.
 */
@Table(name = "Dict")
public class DictModel extends Model {

    @Column(name = "dictKey")
    private String key;

    @Column(name = "dictValue")
    private String value;

    /**
     * The saved value of key, or null when there is none.
     */
    public static String getValue(String key) {
        DictModel model = new Select().from(DictModel.class).where("dictKey = ?", key).executeSingle();
        return model == null ? null : model.value;
    }
}
