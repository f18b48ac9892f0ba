// Stand-in for DBFlow's Model (not served here): a row object that writes itself to its table.
package com.raizlabs.android.dbflow.structure;

public interface Model {
    void save();

    void delete();

    void update();

    void insert();

    boolean exists();
}
