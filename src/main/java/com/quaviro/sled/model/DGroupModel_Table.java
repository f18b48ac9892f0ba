/*
 * Describes the table columns of DGroupModel for DBFlow queries. Each static property pairs the
 * model class with one column name. getAllColumnProperties lists every column, and getProperty
 * maps a column name back to its property object. PROPERTY_CONVERTER exposes that lookup to
 * DBFlow's content-provider layer. Adding a column means updating the field, the array and the
 * switch together, or lookups and full-column selects will disagree.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

import java.util.Date;

public class DGroupModel_Table {
    /**
     * Adapter that lets BaseContentProvider turn a column name from a request into a typed
     * property by delegating to getProperty, so it has the same matching rules and throws on
     * unknown names.
     */
    public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
        @Override
        public IProperty fromName(String propertyName) {
            return DGroupModel_Table.getProperty(propertyName);
        }
    };
    /**
     * String columns use the generic Property, so comparisons such as groupId.eq(id) build SQL
     * conditions bound to DGroupModel's table.
     */
    public static final Property<String> groupId = new Property<String>(DGroupModel.class, "groupId");
    public static final Property<String> name = new Property<String>(DGroupModel.class, "name");
    public static final Property<String> avatar = new Property<String>(DGroupModel.class, "avatar");
    /**
     * Integer columns use IntProperty, which gives int-typed comparison helpers instead of boxed
     * generics.
     */
    public static final IntProperty type = new IntProperty(DGroupModel.class, "type");
    public static final Property<Boolean> isPublic = new Property<Boolean>(DGroupModel.class, "isPublic");
    public static final Property<String> ownerId = new Property<String>(DGroupModel.class, "ownerId");
    public static final Property<String> notes = new Property<String>(DGroupModel.class, "notes");
    /**
     * Date columns keep java.util.Date as the Java-side type; how a Date is stored in SQLite is
     * decided by DBFlow's type converters, not here.
     */
    public static final Property<Date> lastUpdatedDate = new Property<Date>(DGroupModel.class, "lastUpdatedDate");
    public static final Property<Boolean> isThirdGroup = new Property<Boolean>(DGroupModel.class, "isThirdGroup");
    public static final IntProperty maxMemberCount = new IntProperty(DGroupModel.class, "maxMemberCount");
    public static final Property<String> eCode = new Property<String>(DGroupModel.class, "eCode");
    public static final Property<Boolean> isForceReceive = new Property<Boolean>(DGroupModel.class, "isForceReceive");
    public static final IntProperty bulletinCount = new IntProperty(DGroupModel.class, "bulletinCount");
    public static final IntProperty bulletinShowType = new IntProperty(DGroupModel.class, "bulletinShowType");
    public static final IntProperty msgReceiveType = new IntProperty(DGroupModel.class, "msgReceiveType");
    public static final Property<String> keyword = new Property<String>(DGroupModel.class, "keyword");
    public static final Property<String> actionParams = new Property<String>(DGroupModel.class, "actionParams");
    public static final Property<Date> lastUpdatedDateOnServer = new Property<Date>(DGroupModel.class, "lastUpdatedDateOnServer");
    public static final Property<String> relatedAccountId = new Property<String>(DGroupModel.class, "relatedAccountId");
    public static final Property<String> relatedAccountName = new Property<String>(DGroupModel.class, "relatedAccountName");
    public static final Property<Boolean> isSticky = new Property<Boolean>(DGroupModel.class, "isSticky");
    public static final Property<Boolean> isEnableFaceMsg = new Property<Boolean>(DGroupModel.class, "isEnableFaceMsg");
    public static final Property<String> bulletinId = new Property<String>(DGroupModel.class, "bulletinId");
    public static final Property<String> title = new Property<String>(DGroupModel.class, "title");
    public static final Property<Boolean> showBulletinList = new Property<Boolean>(DGroupModel.class, "showBulletinList");
    public static final IntProperty silentStatus = new IntProperty(DGroupModel.class, "silentStatus");
    public static final Property<String> templateId = new Property<String>(DGroupModel.class, "templateId");
    public static final IntProperty joinMode = new IntProperty(DGroupModel.class, "joinMode");

    public static final Property<Boolean> isAllowMemInvite = new Property<Boolean>(DGroupModel.class, "isAllowMemInvite");
    /**
     * Builds a new array on every call, listing each column once in declaration order, so callers
     * may modify the result without affecting later calls.
     */
    public static final IProperty[] getAllColumnProperties() {
        return new IProperty[]{groupId,name,avatar,type,isPublic,ownerId,notes,lastUpdatedDate,isThirdGroup,maxMemberCount,eCode,isForceReceive,bulletinCount,bulletinShowType,msgReceiveType,keyword,actionParams,lastUpdatedDateOnServer,relatedAccountId,relatedAccountName,isSticky,isEnableFaceMsg,bulletinId, title,showBulletinList, silentStatus,templateId,joinMode,isAllowMemInvite};
    }

    public static BaseProperty getProperty(String columnName) {
        // Names are normalized to backtick-quoted form before matching, so a caller passing
        // groupId reaches the "`groupId`" case below. Matching is case-sensitive, so GroupId
        // matches nothing.
        columnName = QueryBuilder.quoteIfNeeded(columnName);
        switch (columnName) {
            // Each case returns the same shared static instance declared above, so identity
            // comparisons against those fields hold.
            case "`groupId`": {
                return groupId;
            }
            case "`name`": {
                return name;
            }
            case "`avatar`": {
                return avatar;
            }
            case "`type`": {
                return type;
            }
            case "`isPublic`": {
                return isPublic;
            }
            case "`ownerId`": {
                return ownerId;
            }
            case "`notes`": {
                return notes;
            }
            case "`lastUpdatedDate`": {
                return lastUpdatedDate;
            }
            case "`isThirdGroup`": {
                return isThirdGroup;
            }
            case "`maxMemberCount`": {
                return maxMemberCount;
            }
            case "`eCode`": {
                return eCode;
            }
            case "`isForceReceive`": {
                return isForceReceive;
            }
            case "`bulletinCount`": {
                return bulletinCount;
            }
            case "`bulletinShowType`": {
                return bulletinShowType;
            }
            case "`msgReceiveType`": {
                return msgReceiveType;
            }
            case "`keyword`": {
                return keyword;
            }
            case "`actionParams`": {
                return actionParams;
            }
            case "`lastUpdatedDateOnServer`": {
                return lastUpdatedDateOnServer;
            }
            case "`relatedAccountId`": {
                return relatedAccountId;
            }
            case "`relatedAccountName`": {
                return relatedAccountName;
            }
            case "`isSticky`": {
                return isSticky;
            }
            case "`isEnableFaceMsg`": {
                return isEnableFaceMsg;
            }
            case "`bulletinId`": {
                return bulletinId;
            }
            case "`title`": {
                return title;
            }
            case "`showBulletinList`": {
                return showBulletinList;
            }
            case "`silentStatus`": {
                return silentStatus;
            }
            case "`templateId`": {
                return templateId;
            }
            case "`joinMode`": {
                return joinMode;
            }
            case "`isAllowMemInvite`": {
                return isAllowMemInvite;
            }
            // Any name not listed, including a column from another table, fails loudly here rather
            // than returning null.
            default: {
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
            }
        }
    }
}
