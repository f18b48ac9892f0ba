/*
 * Holds one service row of a group and adds two static queries over its table: clear deletes every
 * row of a group, and getListByGroupId reads them back sorted. Rows are written through the
 * inherited BaseModel methods, which use the adapter and table classes of this package, and the
 * adapter keys each row by groupId together with id.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;
import java.util.List;

/**
 * A service bound to a group, one row per group and service id.
 */
public class DGroupServiceModel extends BaseModel implements Serializable {
    protected String groupId;
    protected String id;
    protected String name;
    protected String icon;
    protected String actionParams;
    protected int orderNo;

    /** Removes the services stored for a group. */
    public static void clear(String groupId) {
        // Deletes by groupId alone, so all services of the group go in one statement, whatever
        // their id.
        new Delete().from(DGroupServiceModel.class)
                .where(DGroupServiceModel_Table.groupId.eq(groupId))
                .execute();
    }

    public static List<DGroupServiceModel> getListByGroupId(String groupId) {
        // The second orderBy argument true sorts ascending, so orderNo 1, 2, 3 come back in that
        // order; a group with no rows gives an empty list.
        return new Select().from(DGroupServiceModel.class)
                .where(DGroupServiceModel_Table.groupId.eq(groupId))
                .orderBy(DGroupServiceModel_Table.orderNo, true)
                .queryList();
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getActionParams() {
        return actionParams;
    }

    public void setActionParams(String actionParams) {
        this.actionParams = actionParams;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }
}
