package com.quaviro.sled.model.appmarket;

import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;

/**
 * 兼职企业的服务（应用），存于partTimeServiceModel表。
 */
public class PartTimeServiceModel extends BaseModel implements Serializable {
    protected String id;
    protected String ecode;
    protected String code;
    protected String name;
    protected int orderNo;
    protected String appId;
    protected int authType;
    protected String category;
    protected String categoryName;
    protected String description;
    protected String icon;
    protected int openMode;
    protected int recommend;
    protected int status;
    protected int terminalType;
    protected int transferLevel;
    protected int type;
    protected String actionParams;
    protected boolean favorite;
    protected boolean hidden;
    protected boolean supportParams;
    protected boolean trial;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEcode() {
        return ecode;
    }

    public void setEcode(String ecode) {
        this.ecode = ecode;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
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

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public int getAuthType() {
        return authType;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getOpenMode() {
        return openMode;
    }

    public void setOpenMode(int openMode) {
        this.openMode = openMode;
    }

    public int getRecommend() {
        return recommend;
    }

    public void setRecommend(int recommend) {
        this.recommend = recommend;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTerminalType() {
        return terminalType;
    }

    public void setTerminalType(int terminalType) {
        this.terminalType = terminalType;
    }

    public int getTransferLevel() {
        return transferLevel;
    }

    public void setTransferLevel(int transferLevel) {
        this.transferLevel = transferLevel;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getActionParams() {
        return actionParams;
    }

    public void setActionParams(String actionParams) {
        this.actionParams = actionParams;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isSupportParams() {
        return supportParams;
    }

    public void setSupportParams(boolean supportParams) {
        this.supportParams = supportParams;
    }

    public boolean isTrial() {
        return trial;
    }

    public void setTrial(boolean trial) {
        this.trial = trial;
    }

    /**
     * 转为应用市场的服务模型
     */
    public ServiceModel parseToServiceModel() {
        ServiceModel model = new ServiceModel();
        model.setId(id);
        model.setECode(ecode);
        model.setCode(code);
        model.setName(name);
        model.setIcon(icon);
        model.setActionParams(actionParams);
        return model;
    }

}
