/*
 * Holds one enterprise's stored details, such as names, logo, a service address, a config string,
 * user count and sort position, as a DBFlow row keyed by eCode. getEnterpriseByECode is the lookup
 * offered here. The getters and setters let callers read and fill the protected fields, which the
 * adapters in this package also reach directly.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;
import java.util.Date;

/**
 * An enterprise (company) the user belongs to or deals with, one row per eCode.
 */
public class DEnterpriseModel extends BaseModel implements Serializable {
    protected String eCode;
    protected String name;
    protected String shortName;
    protected String logo;
    protected String diskServiceUrl;
    protected String indiviConfig;
    /**
     * Counts and positions are primitive ints, so a stored NULL loads as 0 rather than null.
     */
    protected int userCount;
    protected int orderNo;
    /**
     * Kept as a Date here and stored as an INTEGER column through the database's Date converter.
     */
    protected Date lastUpdatedDate;

    public static DEnterpriseModel getEnterpriseByECode(String eCode) {
        // eCode is the table's primary key, so at most one row matches; querySingle yields null
        // when none does.
        return new Select().from(DEnterpriseModel.class)
                .where(DEnterpriseModel_Table.eCode.eq(eCode))
                .querySingle();
    }

    public String getECode() {
        return eCode;
    }

    public void setECode(String eCode) {
        this.eCode = eCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getDiskServiceUrl() {
        return diskServiceUrl;
    }

    public void setDiskServiceUrl(String diskServiceUrl) {
        this.diskServiceUrl = diskServiceUrl;
    }

    public String getIndiviConfig() {
        return indiviConfig;
    }

    public void setIndiviConfig(String indiviConfig) {
        this.indiviConfig = indiviConfig;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }

    public Date getLastUpdatedDate() {
        return lastUpdatedDate;
    }

    public void setLastUpdatedDate(Date lastUpdatedDate) {
        this.lastUpdatedDate = lastUpdatedDate;
    }
}
