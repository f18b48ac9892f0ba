/*
 * Records the message-receive mode for a chat instance in a DBFlow table whose key is instanceId.
 * isNoDisturbing looks up one row by that key and reports whether its mode equals NoNotifyMode.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Date;

public class NoDisturbingModel extends BaseModel {
	/**
	 * The only msgReceiveMode value that isNoDisturbing treats as muted; every other value, and
	 * having no row at all, counts as not muted.
	 */
	public final static int NoNotifyMode = 1;
	/**
	 * An instance with no stored row returns false, so instances are not muted until a row with
	 * NoNotifyMode is saved.
	 */
	public static boolean isNoDisturbing(String instanceId){
		NoDisturbingModel m = new Select().from(NoDisturbingModel.class)
				.where(NoDisturbingModel_Table.instanceId.eq(instanceId))
				.querySingle();
		if(null == m)
			return false;
		else
			return m.getMsgReceiveMode() == NoNotifyMode;
	}

	public NoDisturbingModel() {
		super();
	}

	/**
	 * instanceId is the primary key, so the lookup in isNoDisturbing matches at most one row.
	 */
	@com.raizlabs.android.dbflow.annotation.Column()
	@PrimaryKey()
	protected String instanceId;
	@com.raizlabs.android.dbflow.annotation.Column()
	protected int instanceType;
	@com.raizlabs.android.dbflow.annotation.Column()
	protected int msgReceiveMode;
	@com.raizlabs.android.dbflow.annotation.Column()
	private Date lastUpdatedDate;

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public int getInstanceType() {
		return instanceType;
	}

	public void setInstanceType(int instanceType) {
		this.instanceType = instanceType;
	}

	public int getMsgReceiveMode() {
		return msgReceiveMode;
	}

	public void setMsgReceiveMode(int msgReceiveMode) {
		this.msgReceiveMode = msgReceiveMode;
	}

	public Date getLastUpdatedDate() {
		return lastUpdatedDate;
	}

	public void setLastUpdatedDate(Date lastUpdatedDate) {
		this.lastUpdatedDate = lastUpdatedDate;
	}
}
