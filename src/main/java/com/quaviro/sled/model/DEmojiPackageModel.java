/*
 * Describes an emoji package row and gives static helpers to clear, list and inspect the stored
 * packages. getAll loads the packages in ascending orderNo and then fills each one's item list
 * with DEmojiPackageItemModel.getAll, keyed by packageId. Equality and hashing cover every field,
 * including the attached item list, so two packages with different loaded items are unequal.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * 表情包
 */
public class DEmojiPackageModel extends BaseModel implements Serializable {

	String packageId;
	
	String packageName;
	
	String icon;
	
	boolean isDefault;
	
	private Date serverDateTime;
	
	/**
	 * Defaults to 999, so a package whose order was never set sorts after lower explicit values;
	 * for example, packages with 1, 2 and an unset one come out as 1, 2, 999.
	 */
	private int orderNo = 999;
	
	private List<DEmojiPackageItemModel> packageItemModelList;
	
	public String getPackageId() {
		return packageId;
	}

	/**
	 * Deletes every package row; only the package table is targeted, so item rows are not removed
	 * here.
	 */
	public static void deleteAll() {
		new Delete().from(DEmojiPackageModel.class).execute();
	}

	public static List<DEmojiPackageModel> getAll(){
		// The true argument sorts ascending by orderNo.
		List<DEmojiPackageModel> list = new Select().from(DEmojiPackageModel.class).orderBy(DEmojiPackageModel_Table.orderNo,true).queryList();
		if(list != null && !list.isEmpty()){
			for (DEmojiPackageModel emojiPackageModel : list) {
				// Issues one item query per package, so the number of queries grows with the
				// package count.
				List<DEmojiPackageItemModel> packageItemModelList = DEmojiPackageItemModel.getAll(emojiPackageModel.getPackageId());
				emojiPackageModel.setPackageItemModelList(packageItemModelList);
			}
			return list;
		}else{
			// Callers always get a list back, never null, even when the table is empty.
			return new ArrayList<DEmojiPackageModel>();
		}
	}

	public static Date getEmojiPackageServerDateTime(){
		// There is no where clause or ordering, so which row supplies the date is whatever SQLite
		// returns first. An empty table yields null.
		DEmojiPackageModel emojiPackageModel = new Select().from(DEmojiPackageModel.class).querySingle();
		if(emojiPackageModel == null){
			return null;
		}
		return emojiPackageModel.getServerDateTime();
	}
	
	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean aDefault) {
		isDefault = aDefault;
	}

	public Date getServerDateTime() {
		return serverDateTime;
	}

	public void setServerDateTime(Date serverDateTime) {
		this.serverDateTime = serverDateTime;
	}

	public int getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(int orderNo) {
		this.orderNo = orderNo;
	}

	public List<DEmojiPackageItemModel> getPackageItemModelList() {
		return packageItemModelList;
	}

	public void setPackageItemModelList(List<DEmojiPackageItemModel> packageItemModelList) {
		this.packageItemModelList = packageItemModelList;
	}

	/**
	 * Compares all seven fields, including serverDateTime and the item list, and hashCode hashes
	 * the same seven, so the two stay consistent.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		DEmojiPackageModel that = (DEmojiPackageModel) o;
		return isDefault == that.isDefault &&
				orderNo == that.orderNo &&
				Objects.equals(packageId, that.packageId) &&
				Objects.equals(packageName, that.packageName) &&
				Objects.equals(icon, that.icon) &&
				Objects.equals(serverDateTime, that.serverDateTime) &&
				Objects.equals(packageItemModelList, that.packageItemModelList);
	}

	@Override
	public int hashCode() {
		return Objects.hash(packageId, packageName, icon, isDefault, serverDateTime, orderNo, packageItemModelList);
	}
}
