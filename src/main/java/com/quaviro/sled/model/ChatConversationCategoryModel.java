/*
 * Holds one chat conversation category: its id, display name and an integer order number, each
 * with a getter and setter.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * A category that chat conversations are grouped under.
 */
public class ChatConversationCategoryModel extends BaseModel {
    protected String categoryId;
    protected String name;
    /**
     * An int field, so it reads 0 until setOrderNo is called.
     */
    protected int orderNo;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }
}
