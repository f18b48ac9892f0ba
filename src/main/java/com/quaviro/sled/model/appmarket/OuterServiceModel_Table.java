/*
 * Declares one typed DBFlow property per outerServiceModel column, for building queries and for
 * the key names used by OuterServiceModel_Container. getAllColumnProperties returns the 22 columns
 * in the order the container binds them. getProperty maps a column name, quoted or not, back to
 * its property object. PROPERTY_CONVERTER exposes that same lookup to a BaseContentProvider, so
 * names supplied through a content provider resolve to the same properties.
 */
package com.quaviro.sled.model.appmarket;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

public class OuterServiceModel_Table {

    /**
     * Delegates straight to getProperty, so an unknown name throws IllegalArgumentException here
     * as well.
     */
    public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
        @Override
        public IProperty fromName(String propertyName) {
            return getProperty(propertyName);
        }
    };

    /**
     * id and ecode together form the key that the container's getPrimaryConditionClause and
     * toForeignKeyContainer match on.
     */
    public static final Property<String> id = new Property<>(OuterServiceModel.class, "id");

    public static final Property<String> ecode = new Property<>(OuterServiceModel.class, "ecode");

    public static final Property<String> code = new Property<>(OuterServiceModel.class, "code");

    public static final Property<String> name = new Property<>(OuterServiceModel.class, "name");

    public static final IntProperty orderNo = new IntProperty(OuterServiceModel.class, "orderNo");

    public static final IntProperty type = new IntProperty(OuterServiceModel.class, "type");

    /**
     * 是否推荐服务
     */
    public static final IntProperty recommend = new IntProperty(OuterServiceModel.class, "recommend");

    public static final Property<String> icon = new Property<>(OuterServiceModel.class, "icon");

    public static final Property<String> description = new Property<>(OuterServiceModel.class, "description");

    public static final IntProperty status = new IntProperty(OuterServiceModel.class, "status");

    public static final Property<String> actionParams = new Property<>(OuterServiceModel.class, "actionParams");

    /**
     * 终端类型
     */
    public static final IntProperty terminalType = new IntProperty(OuterServiceModel.class, "terminalType");

    /**
     * 是否为试用版
     */
    public static final Property<Boolean> isTrial = new Property<>(OuterServiceModel.class, "isTrial");

    /**
     * 授权模式
     */
    public static final IntProperty authType = new IntProperty(OuterServiceModel.class, "authType");

    /**
     * 服务的打开模式
     */
    public static final IntProperty openMode = new IntProperty(OuterServiceModel.class, "openMode");

    /**
     * 服务分组名称
     */
    public static final Property<String> category = new Property<>(OuterServiceModel.class, "category");

    /**
     * 是否隐藏
     */
    public static final Property<Boolean> isHidden = new Property<>(OuterServiceModel.class, "isHidden");

    /**
     * 分类名称
     */
    public static final Property<String> categoryName = new Property<>(OuterServiceModel.class, "categoryName");

    public static final Property<String> appId = new Property<>(OuterServiceModel.class, "appId");

    /**
     * Boolean columns use a plain Property<Boolean>. The int-valued columns, by contrast, use
     * IntProperty.
     */
    public static final Property<Boolean> isSupportParams = new Property<>(OuterServiceModel.class, "isSupportParams");

    /**
     * 是否已收藏
     */
    public static final Property<Boolean> isFavorite = new Property<>(OuterServiceModel.class, "isFavorite");

    /**
     * 透传级别
     */
    public static final IntProperty transferLevel = new IntProperty(OuterServiceModel.class, "transferLevel");

    /**
     * Returns a new array on each call, so callers may change it freely. The order must stay the
     * same as the container's statement slots, where id is slot 1 and transferLevel is slot 22.
     */
    public static final IProperty[] getAllColumnProperties() {
        return new IProperty[]{id, ecode, code, name, orderNo, type, recommend, icon, description, status, actionParams, terminalType, isTrial, authType, openMode, category, isHidden, categoryName, appId, isSupportParams, isFavorite, transferLevel};
    }

    /**
     * quoteIfNeeded wraps a bare name in backticks and leaves an already quoted one alone, so both
     * "name" and "`name`" match the "`name`" case. Matching is exact and case-sensitive: "Name"
     * does not match.
     */
    public static BaseProperty getProperty(String columnName) {
        switch (QueryBuilder.quoteIfNeeded(columnName)) {
            case "`id`":
                return id;
            case "`ecode`":
                return ecode;
            case "`code`":
                return code;
            case "`name`":
                return name;
            case "`orderNo`":
                return orderNo;
            case "`type`":
                return type;
            case "`recommend`":
                return recommend;
            case "`icon`":
                return icon;
            case "`description`":
                return description;
            case "`status`":
                return status;
            case "`actionParams`":
                return actionParams;
            case "`terminalType`":
                return terminalType;
            case "`isTrial`":
                return isTrial;
            case "`authType`":
                return authType;
            case "`openMode`":
                return openMode;
            case "`category`":
                return category;
            case "`isHidden`":
                return isHidden;
            case "`categoryName`":
                return categoryName;
            case "`appId`":
                return appId;
            case "`isSupportParams`":
                return isSupportParams;
            case "`isFavorite`":
                return isFavorite;
            case "`transferLevel`":
                return transferLevel;
            // Reached for any name that is not one of the 22 columns, including names from other
            // tables.
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }
}
