/*
 * Declares one typed Property per column of the partTimeServiceModel table, used to build queries
 * against PartTimeServiceModel, and maps column names back to those properties. getProperty quotes
 * a name and switches on it, and PROPERTY_CONVERTER exposes that same lookup to
 * BaseContentProvider. getAllColumnProperties lists the columns in the order that the container
 * adapter binds them.
 */
package com.quaviro.sled.model.appmarket;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

public class PartTimeServiceModel_Table {

    /**
     * Delegates to getProperty, so an unknown column name coming from the content provider raises
     * IllegalArgumentException instead of returning null.
     */
    public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
        @Override
        public IProperty fromName(String columnName) {
            return getProperty(columnName);
        }
    };

    /**
     * id and ecode together form the key that the container adapter matches in
     * getPrimaryConditionClause and copies in toForeignKeyContainer.
     */
    public static final Property<String> id = new Property(PartTimeServiceModel.class, "id");

    public static final Property<String> ecode = new Property(PartTimeServiceModel.class, "ecode");

    public static final Property<String> code = new Property(PartTimeServiceModel.class, "code");

    public static final Property<String> name = new Property(PartTimeServiceModel.class, "name");

    public static final IntProperty orderNo = new IntProperty(PartTimeServiceModel.class, "orderNo");

    public static final IntProperty type = new IntProperty(PartTimeServiceModel.class, "type");

    public static final IntProperty recommend = new IntProperty(PartTimeServiceModel.class, "recommend");

    public static final Property<String> icon = new Property(PartTimeServiceModel.class, "icon");

    public static final Property<String> description = new Property(PartTimeServiceModel.class, "description");

    public static final IntProperty status = new IntProperty(PartTimeServiceModel.class, "status");

    public static final Property<String> actionParams = new Property(PartTimeServiceModel.class, "actionParams");

    public static final IntProperty terminalType = new IntProperty(PartTimeServiceModel.class, "terminalType");

    /**
     * Boolean columns use a generic Property<Boolean>, while int columns use IntProperty. The
     * container adapter's statement path stores the booleans as 1 or 0.
     */
    public static final Property<Boolean> isTrial = new Property(PartTimeServiceModel.class, "isTrial");

    public static final IntProperty authType = new IntProperty(PartTimeServiceModel.class, "authType");

    public static final IntProperty openMode = new IntProperty(PartTimeServiceModel.class, "openMode");

    public static final Property<String> category = new Property(PartTimeServiceModel.class, "category");

    public static final Property<Boolean> isHidden = new Property(PartTimeServiceModel.class, "isHidden");

    public static final Property<String> categoryName = new Property(PartTimeServiceModel.class, "categoryName");

    public static final Property<String> appId = new Property(PartTimeServiceModel.class, "appId");

    public static final Property<Boolean> isSupportParams = new Property(PartTimeServiceModel.class, "isSupportParams");

    public static final Property<Boolean> isFavorite = new Property(PartTimeServiceModel.class, "isFavorite");

    public static final IntProperty transferLevel = new IntProperty(PartTimeServiceModel.class, "transferLevel");

    /**
     * Builds a new array on each call, so a caller can change it without affecting other callers.
     * Its order, id first and transferLevel last, matches statement slots 1 to 22 in
     * bindToInsertStatement.
     */
    public static final IProperty[] getAllColumnProperties() {
        return new IProperty[]{id, ecode, code, name, orderNo, type, recommend, icon, description, status, actionParams, terminalType, isTrial, authType, openMode, category, isHidden, categoryName, appId, isSupportParams, isFavorite, transferLevel};
    }

    public static BaseProperty getProperty(String columnName) {
        // A bare name such as orderNo becomes `orderNo` here so that it matches the quoted case
        // labels. The switch then compares with String.equals, so the letter case must match
        // exactly.
        columnName = QueryBuilder.quoteIfNeeded(columnName);
        switch (columnName) {
            case "`id`": {
                return id;
            }
            case "`ecode`": {
                return ecode;
            }
            case "`code`": {
                return code;
            }
            case "`name`": {
                return name;
            }
            case "`orderNo`": {
                return orderNo;
            }
            case "`type`": {
                return type;
            }
            case "`recommend`": {
                return recommend;
            }
            case "`icon`": {
                return icon;
            }
            case "`description`": {
                return description;
            }
            case "`status`": {
                return status;
            }
            case "`actionParams`": {
                return actionParams;
            }
            case "`terminalType`": {
                return terminalType;
            }
            case "`isTrial`": {
                return isTrial;
            }
            case "`authType`": {
                return authType;
            }
            case "`openMode`": {
                return openMode;
            }
            case "`category`": {
                return category;
            }
            case "`isHidden`": {
                return isHidden;
            }
            case "`categoryName`": {
                return categoryName;
            }
            case "`appId`": {
                return appId;
            }
            case "`isSupportParams`": {
                return isSupportParams;
            }
            case "`isFavorite`": {
                return isFavorite;
            }
            case "`transferLevel`": {
                return transferLevel;
            }
            // Any name outside these 22 columns, including a column of another table, ends here
            // with an exception rather than a null property.
            default: {
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
            }
        }
    }
}
