/*
 * Declares the eight columns of PartTimeEnterprisesModel as static property objects, which queries
 * and the container adapter use for column names and conditions. It also resolves a column name
 * back to its property. PROPERTY_CONVERTER and getProperty share a single lookup, and
 * getAllColumnProperties lists the columns in the same order the adapter binds them.
 */
package com.quaviro.sled.model.appmarket;

import com.raizlabs.android.dbflow.runtime.BaseContentProvider;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.IntProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;

public class PartTimeEnterprisesModel_Table{
    
    
    
    public static final Property<String> enterpriseId = new Property<String>(PartTimeEnterprisesModel.class, "enterpriseId");
    
    
    public static final Property<String> enterpriseName = new Property<String>(PartTimeEnterprisesModel.class, "enterpriseName");
    
    
    public static final Property<String> shortName = new Property<String>(PartTimeEnterprisesModel.class, "shortName");
    
    
    public static final Property<String> enterpriseLogo = new Property<String>(PartTimeEnterprisesModel.class, "enterpriseLogo");
    
    
    public static final Property<String> enterpriseMail = new Property<String>(PartTimeEnterprisesModel.class, "enterpriseMail");
    
    
    public static final Property<String> enterpriseIntroduction = new Property<String>(PartTimeEnterprisesModel.class, "enterpriseIntroduction");
    
    
    public static final Property<String> ecode = new Property<String>(PartTimeEnterprisesModel.class, "ecode");
    
    
    /**
     * orderNo uses IntProperty to match its int column; the other seven are String properties.
     */
    public static final IntProperty orderNo = new IntProperty(PartTimeEnterprisesModel.class, "orderNo");
    

    
    /**
     * Lets a content provider turn a column name from a request into a property by delegating to
     * getProperty, so an unknown name throws the same exception.
     */
    public static final BaseContentProvider.PropertyConverter PROPERTY_CONVERTER = new BaseContentProvider.PropertyConverter() {
        @Override
        public IProperty fromName(String name) {
            return PartTimeEnterprisesModel_Table.getProperty(name);
        }
    };

    /**
     * Builds a new array on each call, so a caller can change it without affecting others. The
     * order matches bind positions 1 to 8 in the container adapter.
     */
    public static final IProperty[] getAllColumnProperties(){
        return new IProperty[]{
            
            enterpriseId,
                    
            enterpriseName,
                    
            shortName,
                    
            enterpriseLogo,
                    
            enterpriseMail,
                    
            enterpriseIntroduction,
                    
            ecode,
                    
            orderNo,
            };
    }

    /**
     * Puts the name into the backtick-quoted form used by the case labels before switching, so
     * "ecode" and "`ecode`" both return ecode. The String switch is exact and case-sensitive:
     * "EnterpriseId" falls to the default and throws.
     */
    public static BaseProperty getProperty(String columnName){
        columnName = QueryBuilder.quoteIfNeeded(columnName);
        switch (columnName){
            
             case "`enterpriseId`" : 
                return enterpriseId;
                    
             case "`enterpriseName`" : 
                return enterpriseName;
                    
             case "`shortName`" : 
                return shortName;
                    
             case "`enterpriseLogo`" : 
                return enterpriseLogo;
                    
             case "`enterpriseMail`" : 
                return enterpriseMail;
                    
             case "`enterpriseIntroduction`" : 
                return enterpriseIntroduction;
                    
             case "`ecode`" : 
                return ecode;
                    
             case "`orderNo`" : 
                return orderNo;
                    
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }
}
