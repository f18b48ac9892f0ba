/*
 * Holds one service category row as a DBFlow model and reads categories, optionally filtered by
 * ecode and always ordered by orderNo. It also converts to and from ServiceCategoryModel. Each
 * direction copies only some fields, so a round trip loses data.
 */
package com.quaviro.sled.model.appmarket;

import android.text.TextUtils;

import com.raizlabs.android.dbflow.sql.language.From;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.Where;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;
import java.util.List;

public class PartTimeServiceCategoryModel extends BaseModel implements Serializable {

    private String id;
    private String name;
    private String icon;//图片
    private String remarks;
    private int serviceCount;
    private String ecode;
    private int orderNo;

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

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public int getServiceCount() {
        return serviceCount;
    }

    public void setServiceCount(int serviceCount) {
        this.serviceCount = serviceCount;
    }

    public String getEcode() {
        return ecode;
    }

    public void setEcode(String ecode) {
        this.ecode = ecode;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }

    /**
     * A null or empty eCode, as judged by TextUtils.isEmpty, returns every category; otherwise
     * only rows whose ecode equals it are returned. Both branches sort by orderNo ascending, so
     * orderNo 1 comes before 2.
     */
    public static List<PartTimeServiceCategoryModel> getDatas(String eCode){
        From<PartTimeServiceCategoryModel> from = new Select().from(PartTimeServiceCategoryModel.class);
        Where<PartTimeServiceCategoryModel> row;
        if(!TextUtils.isEmpty(eCode))
            row = from.where(PartTimeServiceCategoryModel_Table.ecode.eq(eCode)).orderBy(PartTimeServiceCategoryModel_Table.orderNo,true);
        else
            row = from.orderBy(PartTimeServiceCategoryModel_Table.orderNo,true);
        return row.queryList();
    }

    /**
     * Only id and name carry over, into accountCategoryId and categoryName. icon, remarks,
     * serviceCount, ecode and orderNo are dropped.
     */
    public ServiceCategoryModel parseTo(){
        ServiceCategoryModel model = new ServiceCategoryModel();
        model.setAccountCategoryId(id);
        model.setCategoryName(name);
        return model;
    }

    /**
     * Reads the source's fields directly rather than through getters. ecode and orderNo are not
     * set, so they stay null and 0. Such a row would not match a getDatas query with a non-empty
     * eCode until ecode is assigned.
     */
    public static PartTimeServiceCategoryModel parseBy(ServiceCategoryModel model){
        PartTimeServiceCategoryModel partTimeModel = new PartTimeServiceCategoryModel();
        partTimeModel.id = model.id;
        partTimeModel.name = model.name;
        partTimeModel.icon = model.icon;
        partTimeModel.remarks = model.remarks;
        partTimeModel.serviceCount = model.serviceCount;
        return partTimeModel;
    }
}
