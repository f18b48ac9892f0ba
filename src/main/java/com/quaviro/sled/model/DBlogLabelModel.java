/*
 * Holds one blog label, made of an id, a name and an order number, with plain getters and setters.
 * DBlogLabelModel_Adapter and DBlogLabelModel_Container read and write the fields directly.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;

/**
 * A label of the microblog, as the label list of the server returns it.
 */
public class DBlogLabelModel extends BaseModel implements Serializable {
    /**
     * labelId is the table's primary key, so two labels with the same id compete for one row.
     */
    protected String labelId;
    protected String labelName;
    protected int orderNo;

    public String getLabelId() {
        return labelId;
    }

    public void setLabelId(String labelId) {
        this.labelId = labelId;
    }

    public String getLabelName() {
        return labelName;
    }

    public void setLabelName(String labelName) {
        this.labelName = labelName;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }
}
