/*
 * Holds one service category (id, name, icon address, optional remarks and a count of services) as
 * a serializable value. The accessors use different names from the fields: getAccountCategoryId
 * reads id, getMemo reads remarks and getCount reads serviceCount. toJsonObj, however, writes the
 * field names as JSON keys, so both naming schemes must be kept in step when a field is added.
 * equals and hashCode cover the same five fields.
 */
package com.quaviro.sled.model.appmarket;

import com.quaviro.sled.util.Util;
import com.google.gson.JsonObject;

import java.io.Serializable;

public class ServiceCategoryModel implements Serializable{
	private static final long serialVersionUID = 1L;
	public static final String FOREIGN_ENTERPRISE_APPLICATION = "foreign_enterprise_application";
	protected String  id;
	protected String name;//分类名称，例如生活 ,工作等
	protected String icon;//分类图标地址
	
	protected String remarks;//描述，可无
	protected int serviceCount;
	
	public ServiceCategoryModel() {
		
	}

	public String getAccountCategoryId() {
		return id;
	}

	public void setAccountCategoryId(String appCategoryId) {
		this.id = appCategoryId;
	}

	public String getCategoryName() {
		return name;
	}

	public void setCategoryName(String categoryName) {
		this.name = categoryName;
	}

	public String getCategoryIcon() {
		return icon;
	}

	public void setCategoryIcon(String categoryIcon) {
		this.icon = categoryIcon;
	}

	public String getMemo() {
		return remarks;
	}

	public void setMemo(String memo) {
		this.remarks = memo;
	}
	//服务总数
	public int getCount() {
		return serviceCount;
	}

	public void setCount(int serviceCount) {
		this.serviceCount = serviceCount;
	}
	
	/**
	 * Builds a fresh JSON object on every call, keyed by field name rather than by getter name, so
	 * consumers see "remarks" and "serviceCount" and not memo or count.
	 */
	public JsonObject toJsonObj(){
		JsonObject jsonObj = new JsonObject();
		jsonObj.addProperty("id", this.id);
		jsonObj.addProperty("name", this.name);
		jsonObj.addProperty("icon", this.icon);
		jsonObj.addProperty("remarks", this.remarks);
		jsonObj.addProperty("serviceCount", this.serviceCount);
		
		return jsonObj;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		ServiceCategoryModel that = (ServiceCategoryModel) o;
		return serviceCount == that.serviceCount &&
				Util.equals(id, that.id) &&
				Util.equals(name, that.name) &&
				Util.equals(icon, that.icon) &&
				Util.equals(remarks, that.remarks);
	}

	@Override
	public int hashCode() {
		// Hashes exactly the fields that equals compares, so two equal categories always produce
		// the same hash code.
		return Util.hash(id, name, icon, remarks, serviceCount);
	}
}
