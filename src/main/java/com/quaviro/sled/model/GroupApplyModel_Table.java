/*
 * Declares one static Property per GroupApply column, and the container adapter uses these for its
 * content-value keys and where conditions. getAllColumnProperties lists the twelve columns,
 * getProperty turns a column name back into its Property, and PROPERTY_CONVERTER passes the same
 * lookup to BaseContentProvider.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

import java.util.Date;

public class GroupApplyModel_Table {

	public static final Property<String> groupId = new Property<>(GroupApplyModel.class, "groupId");

	public static final Property<String> applyId = new Property<>(GroupApplyModel.class, "applyId");

	public static final Property<String> groupName = new Property<>(GroupApplyModel.class, "groupName");

	public static final Property<String> applyName = new Property<>(GroupApplyModel.class, "applyName");

	public static final Property<String> content = new Property<>(GroupApplyModel.class, "content");

	public static final Property<Date> createdDate = new Property<>(GroupApplyModel.class, "createdDate");

	public static final IntProperty status = new IntProperty(GroupApplyModel.class, "status");

	public static final IntProperty cmd = new IntProperty(GroupApplyModel.class, "cmd");

	public static final Property<String> members = new Property<>(GroupApplyModel.class, "members");

	public static final Property<String> brief = new Property<>(GroupApplyModel.class, "brief");

	public static final Property<String> invitedId = new Property<>(GroupApplyModel.class, "invitedId");

	public static final Property<String> invitedName = new Property<>(GroupApplyModel.class, "invitedName");

    /**
     * Returns a new array on each call, in the same order as the statement parameters bound by
     * GroupApplyModel_Container, from groupId at 1 to invitedName at 12.
     */
    public static final IProperty[] getAllColumnProperties() {
        return new IProperty[]{groupId, applyId, groupName, applyName, content, createdDate, status, cmd, members, brief, invitedId, invitedName};
    }

    /**
     * The name is quoted before the switch, so a bare name such as groupId and an already quoted
     * one both reach the same case.
     */
    public static BaseProperty getProperty(String columnName) {
        columnName = QueryBuilder.quoteIfNeeded(columnName);
        switch (columnName) {
            case "`groupId`":
                return groupId;
            case "`applyId`":
                return applyId;
            case "`groupName`":
                return groupName;
            case "`applyName`":
                return applyName;
            case "`content`":
                return content;
            case "`createdDate`":
                return createdDate;
            case "`status`":
                return status;
            case "`cmd`":
                return cmd;
            case "`members`":
                return members;
            case "`brief`":
                return brief;
            case "`invitedId`":
                return invitedId;
            case "`invitedName`":
                return invitedName;
            // Any name that is not one of the twelve columns, including a column from another
            // table, throws instead of returning null.
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    /**
     * Delegates to getProperty, so unknown names passed in by the content provider throw in the
     * same way.
     */
    public final static BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
        @Override
        public IProperty fromName(String name) {
            return GroupApplyModel_Table.getProperty(name);
        }
    };
}
