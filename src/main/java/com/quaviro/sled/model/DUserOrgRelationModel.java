/*
 * Holds one user–department link as plain fields with accessors; DUserOrgRelationModel_Adapter in
 * the same package reads and writes the protected fields directly, so loading and saving go
 * through the fields rather than the getters and setters.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.structure.BaseModel;

/**
 * A user's membership of a department; a user may belong to several.
 */
public class DUserOrgRelationModel extends BaseModel {
    protected String userId;
    protected String orgId;
    /**
     * Primitive, so it cannot hold null; a NULL or absent column loads as 0.
     */
    protected int orderNo;
    protected String postDescription;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }

    public String getPostDescription() {
        return postDescription;
    }

    public void setPostDescription(String postDescription) {
        this.postDescription = postDescription;
    }
}
