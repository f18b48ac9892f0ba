/*
 * Holds one enterprise record as a database-backed model that can be serialized, compared, queried
 * and turned into JSON. getList reads every stored record back, sorted by orderNo from low to
 * high. Equality and hashing both use all eight fields, so two instances match only when every
 * value agrees, orderNo included, even though the table identifies rows by enterpriseId alone. The
 * JSON form carries seven of the fields and leaves orderNo out.
 */
package com.quaviro.sled.model.appmarket;

import com.quaviro.sled.util.Util;
import com.google.gson.JsonObject;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;
import java.util.List;

public class PartTimeEnterprisesModel extends BaseModel implements Serializable {
    /**
     * Key of the stored row, declared as the table's PRIMARY KEY in the adapter's creation query.
     */
    private String enterpriseId;
    private String enterpriseName;
    private String shortName;
    private String enterpriseLogo;
    private String enterpriseMail;
    private String enterpriseIntroduction;
    private String ecode;
    /**
     * Sort key for getList; it stays 0 when never set and becomes 0 when read from a NULL or
     * absent column.
     */
    private int orderNo;

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public String getEnterpriseName() {
        return enterpriseName;
    }

    public void setEnterpriseName(String enterpriseName) {
        this.enterpriseName = enterpriseName;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getEnterpriseLogo() {
        return enterpriseLogo;
    }

    public void setEnterpriseLogo(String enterpriseLogo) {
        this.enterpriseLogo = enterpriseLogo;
    }

    public String getEnterpriseMail() {
        return enterpriseMail;
    }

    public void setEnterpriseMail(String enterpriseMail) {
        this.enterpriseMail = enterpriseMail;
    }

    public String getEnterpriseIntroduction() {
        return enterpriseIntroduction;
    }

    public void setEnterpriseIntroduction(String enterpriseIntroduction) {
        this.enterpriseIntroduction = enterpriseIntroduction;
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
     * Selects all rows of the model's table; the true argument makes the order ascending, so a
     * record with orderNo 1 comes before one with 5.
     */
    public static List<PartTimeEnterprisesModel> getList(){
        return new Select().from(PartTimeEnterprisesModel.class).orderBy(PartTimeEnterprisesModel_Table.orderNo, true).queryList();
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means an instance of a subclass never
        // equals an instance of this class.
        if (o == null || getClass() != o.getClass()) return false;
        PartTimeEnterprisesModel that = (PartTimeEnterprisesModel) o;
        return (orderNo == that.orderNo)
            && (Util.equals(enterpriseId, that.enterpriseId))
            && (Util.equals(enterpriseName, that.enterpriseName))
            && (Util.equals(shortName, that.shortName))
            && (Util.equals(enterpriseLogo, that.enterpriseLogo))
            && (Util.equals(enterpriseMail, that.enterpriseMail))
            && (Util.equals(enterpriseIntroduction, that.enterpriseIntroduction))
            && (Util.equals(ecode, that.ecode));
    }

    @Override
    public int hashCode() {
        // Uses exactly the fields that equals compares; adding a field to one method without the
        // other would let equal objects hash differently.
        return Util.hash(enterpriseId, enterpriseName, shortName, enterpriseLogo, enterpriseMail, enterpriseIntroduction, ecode, orderNo);
    }

    /**
     * Writes seven properties: orderNo is not included, and ecode goes out under the key eCode
     * with a capital C. A null field becomes a JSON null value rather than being skipped.
     */
    public JsonObject toJsonObject(){
        JsonObject object = new JsonObject();
        object.addProperty("enterpriseId",this.enterpriseId);
        object.addProperty("enterpriseName",this.enterpriseName);
        object.addProperty("shortName",this.shortName);
        object.addProperty("enterpriseLogo",this.enterpriseLogo);
        object.addProperty("enterpriseMail",this.enterpriseMail);
        object.addProperty("enterpriseIntroduction",this.enterpriseIntroduction);
        object.addProperty("eCode",this.ecode);
        return object;
    }

}
