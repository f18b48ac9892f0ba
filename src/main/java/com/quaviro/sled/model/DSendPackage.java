/*
 * Stores outgoing packages as rows keyed by id, each with a packageModel string and a createTime.
 * getList reads every stored row sorted by createTime, delete removes the row with a given id, and
 * the getters and setters give plain access to the three fields.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Date;
import java.util.List;

/**
 * A package waiting to be sent over the message link, kept until the server confirms it.
 */
public class DSendPackage extends BaseModel {
    /**
     * These fields are protected so the adapter and container classes in this package can read and
     * write them directly.
     */
    protected String id;
    protected String packageModel;
    protected Date createTime;

    /** The packages still to be confirmed, oldest first. */
    public static List<DSendPackage> getList() {
        return new Select().from(DSendPackage.class)
                .orderBy(DSendPackage_Table.createTime, true)
                .queryList();
    }

    public static void delete(String id) {
        // Deletes by id, the table's primary key, so at most one row is removed; an id with no
        // matching row deletes nothing.
        new Delete().from(DSendPackage.class)
                .where(DSendPackage_Table.id.eq(id))
                .execute();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPackageModel() {
        return packageModel;
    }

    public void setPackageModel(String packageModel) {
        this.packageModel = packageModel;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
