/*
 * Holds one entry of a message's long-press menu: a display name, a type (FIXED or SERVICE_MODEL),
 * a sort order, an action to run and an optional extra object. An entry may also carry a
 * ServiceModel or a DGroupServiceModel, and the icon, id and action-params getters read through to
 * whichever one is set. The static createBy factories are the usual way to build SERVICE_MODEL
 * entries from either model.
 */
package com.quaviro.message.view.viewholder;

import com.quaviro.sled.model.DGroupServiceModel;
import com.quaviro.sled.model.appmarket.ServiceModel;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.Util;

import java.util.Objects;

/**
 * 长按显示的菜单
 */
public class ViewHolderLongClickMenu {
	public static final int FIXED = 0;
	public static final int SERVICE_MODEL = 1;

	/**
	 * 菜单类型：FIXED 或 SERVICE_MODEL
	 */
	private int type;
	private Method.Action action;
	private Object extendedObject;

	private ServiceModel serviceModel;
	private DGroupServiceModel groupServiceModel;
	/**
	 * 显示的名称
	 */
	private String name;
	/**
	 * Sort position; it stays 0 unless a constructor or setter gives it, while the createBy
	 * factories set it to 9.
	 */
	private int order;
	public ViewHolderLongClickMenu(String name) {
		this(FIXED, name);
	}
	/**
	 * The type is not assigned here, so it keeps the int default 0, which is the value of FIXED.
	 */
	public ViewHolderLongClickMenu(String name, int order) {
		this.name = name;
		this.order = order;
	}
	public ViewHolderLongClickMenu(int type, String name) {
		this.type = type;
		this.name = name;
	}
	public ViewHolderLongClickMenu(int type, String name, int order) {
		this.type = type;
		this.name = name;
		this.order = order;
	}

	public ViewHolderLongClickMenu(int type, String name, final Method.Action action, Object extendedObject) {
		this.type = type;
		this.name = name;
		this.action = action;
		this.extendedObject = extendedObject;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Method.Action getAction() {
		return action;
	}

	public ServiceModel getServiceModel() {
		return serviceModel;
	}

	public void setServiceModel(ServiceModel serviceModel) {
		this.serviceModel = serviceModel;
	}

	public DGroupServiceModel getGroupServiceModel() {
		return groupServiceModel;
	}

	public void setGroupServiceModel(DGroupServiceModel groupServiceModel) {
		this.groupServiceModel = groupServiceModel;
	}


	/**
	 * When both models are set, serviceModel wins and groupServiceModel is ignored; with neither
	 * set the result is null. getId and getActionParams below follow the same precedence.
	 */
	public String getIcon() {
		if (serviceModel != null) {
			return serviceModel.getIcon();
		} else if (groupServiceModel != null) {
			return groupServiceModel.getIcon();
		}
		return null;
	}

	public String getId() {
		if (serviceModel != null) {
			return serviceModel.getId();
		} else if (groupServiceModel != null) {
			return groupServiceModel.getId();
		}
		return null;
	}

	public String getActionParams() {
		if (serviceModel != null) {
			return serviceModel.getActionParams();
		} else if (groupServiceModel != null) {
			return groupServiceModel.getActionParams();
		}
		return null;
	}

	public ViewHolderLongClickMenu setAction(Method.Action action) {
		this.action = action;
		return this;
	}

	public Object getExtendedObject() {
		return extendedObject;
	}

	public void setExtendedObject(Object extendedObject) {
		this.extendedObject = extendedObject;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	/**
	 * Equality compares only type, name, action and extendedObject, so entries that differ only in
	 * order or in the attached models count as equal. ForwardMenu relies on this to recognise its
	 * forward-app entry by comparison. hashCode uses the same four fields to stay consistent.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		ViewHolderLongClickMenu that = (ViewHolderLongClickMenu) o;
		return type == that.type &&
				Util.equals(name, that.name) &&
				Util.equals(action, that.action) &&
				Util.equals(extendedObject, that.extendedObject);
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, name, action, extendedObject);
	}

	/**
	 * Returns null for a null model. Otherwise it builds a SERVICE_MODEL entry named after the
	 * model, with order 9 and the given action attached.
	 */
	public static ViewHolderLongClickMenu createBy(ServiceModel serviceModel, Method.Action action){
		if(serviceModel ==null )
			return null;
		ViewHolderLongClickMenu item = new ViewHolderLongClickMenu(SERVICE_MODEL, serviceModel.getName(), 9);
		item.setServiceModel(serviceModel);
		item.setAction(action);
		return item;
	}

	public static ViewHolderLongClickMenu createBy(DGroupServiceModel groupServiceModel, Method.Action action){
		if(groupServiceModel ==null )
			return null;
		ViewHolderLongClickMenu item = new ViewHolderLongClickMenu(SERVICE_MODEL, groupServiceModel.getName(), 9);
		item.setGroupServiceModel(groupServiceModel);
		item.setAction(action);
		return item;
	}
}
