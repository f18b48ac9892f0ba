/*
 * Holds one interaction node row with its id, name, parent id and order number, and adds getById
 * to load a single node by nodeId.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * A node of the interaction tree that contact search can be scoped to.
 */
public class DInteractionNodeModel extends BaseModel {
    protected String nodeId;
    protected String nodeName;
    protected String parentId;
    protected int orderNo;

    public static DInteractionNodeModel getById(String nodeId) {
        // querySingle returns the first matching row, or null when no node has this id, so callers
        // have to check the result.
        return new Select().from(DInteractionNodeModel.class)
                .where(DInteractionNodeModel_Table.nodeId.eq(nodeId))
                .querySingle();
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }
}
