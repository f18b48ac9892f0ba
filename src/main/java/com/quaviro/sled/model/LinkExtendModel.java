/*
 * Stores extra chat-menu entries in the LinkExtend table using ActiveAndroid. The three static
 * queries each return the entries for one kind of chat plus the entries marked for all chats,
 * sorted by orderNo. The getters and setters only read and write the stored columns.
 */
package com.quaviro.sled.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.Serializable;
import java.util.List;

@Table(name = "LinkExtend")
public class LinkExtendModel extends Model implements Serializable{
	/**
	 * These four strings are the ownerType values the queries filter on, and AllChatMenu entries
	 * appear in every one of the three lists.
	 */
	public static final String OWNER_TYPE_USER_CHAT_MENU = "UserChatMenu";
	public static final String OWNER_TYPE_GROUP_CHAT_MENU = "GroupChatMenu";
	public static final String OWNER_TYPE_ORG_CHAT_MENU = "OrgChatMenu";
	public static final String OWNER_TYPE_ALL_CHAT_MENU = "AllChatMenu";

	@Column(name = "ownerType")
	protected String ownerType;

	@Column(name = "icon")
	protected String icon;

	@Column(name = "title")
	protected String title;//标题

	@Column(name = "actionParams")
	protected String actionParams;

	@Column(name = "appCode")
	protected String appCode;

	/**
	 * Sort key for the menu lists, in ascending order; the queries set no second key, so entries
	 * with equal orderNo have no fixed order.
	 */
	@Column(name = "orderNo")
	protected int orderNo;

	/**
	 * For example, rows with ownerType AllChatMenu and UserChatMenu are returned and a
	 * GroupChatMenu row is left out; an ownerType that matches no constant shows up in none of the
	 * three lists.
	 */
	public static List<LinkExtendModel> getUserChatMenuExtendList() {
		return new Select().from(LinkExtendModel.class)
				.where("ownerType=? or ownerType=?", OWNER_TYPE_ALL_CHAT_MENU, OWNER_TYPE_USER_CHAT_MENU)
				.orderBy("orderNo asc")
				.execute();
	}

	public static List<LinkExtendModel> getGroupChatMenuExtendList() {
		return new Select().from(LinkExtendModel.class)
				.where("ownerType=? or ownerType=?", OWNER_TYPE_ALL_CHAT_MENU, OWNER_TYPE_GROUP_CHAT_MENU)
				.orderBy("orderNo asc")
				.execute();
	}

	public static List<LinkExtendModel> getOrgChatMenuExtendList() {
		return new Select().from(LinkExtendModel.class)
				.where("ownerType=? or ownerType=?", OWNER_TYPE_ALL_CHAT_MENU, OWNER_TYPE_ORG_CHAT_MENU)
				.orderBy("orderNo asc")
				.execute();
	}

	public String getOwnerType() {
		return ownerType;
	}

	public void setOwnerType(String ownerType) {
		this.ownerType = ownerType;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getActionParams() {
		return actionParams;
	}

	public void setActionParams(String actionParams) {
		this.actionParams = actionParams;
	}

	public String getAppCode() {
		return appCode;
	}

	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}

	public int getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(int orderNo) {
		this.orderNo = orderNo;
	}
}
