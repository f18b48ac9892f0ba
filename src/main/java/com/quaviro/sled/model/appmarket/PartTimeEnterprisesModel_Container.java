/*
 * Saves and loads rows of the `enterprisesPartTime` table through a DBFlow ModelContainer, which
 * holds column values under their column names, so no populated PartTimeEnterprisesModel is
 * needed. Writing goes through bindToInsertValues or bindToInsertStatement, which read the eight
 * columns by name from the container. Reading goes through loadFromCursor, which fills a container
 * from a cursor, and then toModel, which copies that container into a new model. Cursor keys, bind
 * positions and column names all follow the properties declared in PartTimeEnterprisesModel_Table.
 * enterpriseId alone identifies a row for exists, the primary clause and foreign-key containers.
 */
package com.quaviro.sled.model.appmarket;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.container.ForeignKeyContainer;
import com.raizlabs.android.dbflow.structure.container.ModelContainer;
import com.raizlabs.android.dbflow.structure.container.ModelContainerAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

/**
 * The library calls this adapter whenever a model is persisted or read in container form rather
 * than as an object.
 */
public class PartTimeEnterprisesModel_Container extends ModelContainerAdapter<PartTimeEnterprisesModel> {

    /**
     * Registers each column's Java type in columnMap so a container knows how to convert the value
     * stored under each name.
     */
    public PartTimeEnterprisesModel_Container(DatabaseHolder holder) {
        
        columnMap.put("enterpriseId", String.class);
        
        columnMap.put("enterpriseName", String.class);
        
        columnMap.put("shortName", String.class);
        
        columnMap.put("enterpriseLogo", String.class);
        
        columnMap.put("enterpriseMail", String.class);
        
        columnMap.put("enterpriseIntroduction", String.class);
        
        columnMap.put("ecode", String.class);
        
        // orderNo is the only primitive column, so unlike the seven String columns it has no null
        // state.
        columnMap.put("orderNo", int.class);
        
    }

    @Override
    public final Class<PartTimeEnterprisesModel> getModelClass() {
        return PartTimeEnterprisesModel.class;
    }

    
    @Override
    public final String getTableName() {
        return "`enterprisesPartTime`";
    }



    /**
     * Copies every column from the container into ContentValues, keyed by each property's cursor
     * key. A null String goes in through putNull, so the key is still present and the column is
     * written as NULL rather than being left out.
     */
    @Override
    public final void bindToInsertValues(ContentValues values,ModelContainer<PartTimeEnterprisesModel, ?> model) {
        
        String modelenterpriseId = model.getStringValue("enterpriseId");
        if (modelenterpriseId != null) {
            values.put(PartTimeEnterprisesModel_Table.enterpriseId.getCursorKey(), modelenterpriseId);
        } else {
            values.putNull(PartTimeEnterprisesModel_Table.enterpriseId.getCursorKey());
        }
        
        String modelenterpriseName = model.getStringValue("enterpriseName");
        if (modelenterpriseName != null) {
            values.put(PartTimeEnterprisesModel_Table.enterpriseName.getCursorKey(), modelenterpriseName);
        } else {
            values.putNull(PartTimeEnterprisesModel_Table.enterpriseName.getCursorKey());
        }
        
        String modelshortName = model.getStringValue("shortName");
        if (modelshortName != null) {
            values.put(PartTimeEnterprisesModel_Table.shortName.getCursorKey(), modelshortName);
        } else {
            values.putNull(PartTimeEnterprisesModel_Table.shortName.getCursorKey());
        }
        
        String modelenterpriseLogo = model.getStringValue("enterpriseLogo");
        if (modelenterpriseLogo != null) {
            values.put(PartTimeEnterprisesModel_Table.enterpriseLogo.getCursorKey(), modelenterpriseLogo);
        } else {
            values.putNull(PartTimeEnterprisesModel_Table.enterpriseLogo.getCursorKey());
        }
        
        String modelenterpriseMail = model.getStringValue("enterpriseMail");
        if (modelenterpriseMail != null) {
            values.put(PartTimeEnterprisesModel_Table.enterpriseMail.getCursorKey(), modelenterpriseMail);
        } else {
            values.putNull(PartTimeEnterprisesModel_Table.enterpriseMail.getCursorKey());
        }
        
        String modelenterpriseIntroduction = model.getStringValue("enterpriseIntroduction");
        if (modelenterpriseIntroduction != null) {
            values.put(PartTimeEnterprisesModel_Table.enterpriseIntroduction.getCursorKey(), modelenterpriseIntroduction);
        } else {
            values.putNull(PartTimeEnterprisesModel_Table.enterpriseIntroduction.getCursorKey());
        }
        
        String modelecode = model.getStringValue("ecode");
        if (modelecode != null) {
            values.put(PartTimeEnterprisesModel_Table.ecode.getCursorKey(), modelecode);
        } else {
            values.putNull(PartTimeEnterprisesModel_Table.ecode.getCursorKey());
        }
        
        // orderNo has no null branch: it is read as an int and always written.
        values.put(PartTimeEnterprisesModel_Table.orderNo.getCursorKey(), model.getIntValue("orderNo"));
    }

    /**
     * Update values are identical to insert values, so they carry all eight columns, enterpriseId
     * included.
     */
    @Override
    public final void bindToContentValues(ContentValues values,ModelContainer<PartTimeEnterprisesModel, ?> model) {
        bindToInsertValues(values , model);
    }

    /**
     * Binds the eight columns by position, shifted by start, in the order returned by
     * getAllColumnProperties. With start 0, enterpriseId goes to position 1 and orderNo to 8; with
     * start 3, they go to 4 and 11. Reordering or adding a column here must match the statement's
     * column list, or values land in the wrong columns.
     */
    @Override
    public final void bindToInsertStatement(DatabaseStatement statement, ModelContainer<PartTimeEnterprisesModel, ?> model, int start) {
        
        String modelenterpriseId = model.getStringValue("enterpriseId");
        if (modelenterpriseId != null) {
            statement.bindString(1 + start, modelenterpriseId);
        } else {
            statement.bindNull(1 + start);
        }
        
        String modelenterpriseName = model.getStringValue("enterpriseName");
        if (modelenterpriseName != null) {
            statement.bindString(2 + start, modelenterpriseName);
        } else {
            statement.bindNull(2 + start);
        }
        
        String modelshortName = model.getStringValue("shortName");
        if (modelshortName != null) {
            statement.bindString(3 + start, modelshortName);
        } else {
            statement.bindNull(3 + start);
        }
        
        String modelenterpriseLogo = model.getStringValue("enterpriseLogo");
        if (modelenterpriseLogo != null) {
            statement.bindString(4 + start, modelenterpriseLogo);
        } else {
            statement.bindNull(4 + start);
        }
        
        String modelenterpriseMail = model.getStringValue("enterpriseMail");
        if (modelenterpriseMail != null) {
            statement.bindString(5 + start, modelenterpriseMail);
        } else {
            statement.bindNull(5 + start);
        }
        
        String modelenterpriseIntroduction = model.getStringValue("enterpriseIntroduction");
        if (modelenterpriseIntroduction != null) {
            statement.bindString(6 + start, modelenterpriseIntroduction);
        } else {
            statement.bindNull(6 + start);
        }
        
        String modelecode = model.getStringValue("ecode");
        if (modelecode != null) {
            statement.bindString(7 + start, modelecode);
        } else {
            statement.bindNull(7 + start);
        }
        
        // The int orderNo is bound through bindLong and is never bound as null.
        statement.bindLong(8 + start, model.getIntValue("orderNo"));
    }

    /**
     * A plain statement's first column is position 1, so the offset is 0.
     */
    @Override
    public final void bindToStatement(DatabaseStatement statement, ModelContainer<PartTimeEnterprisesModel, ?> model) {
        bindToInsertStatement(statement , model, 0);
    }

    /**
     * Runs a COUNT query limited by the primary clause and treats any count above zero as a match.
     * Each call queries the database through the given wrapper.
     */
    @Override
    public final boolean exists(ModelContainer<PartTimeEnterprisesModel, ?> model, DatabaseWrapper wrapper) {
        return new Select(Method.count()).from(PartTimeEnterprisesModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
    }

    /**
     * The key is enterpriseId alone, so rows that differ only in other columns match the same
     * clause.
     */
    @Override
    public final ConditionGroup getPrimaryConditionClause(ModelContainer<PartTimeEnterprisesModel, ?> model) {
        ConditionGroup clause = ConditionGroup.clause();
        clause.and(PartTimeEnterprisesModel_Table.enterpriseId.eq(model.getStringValue("enterpriseId")));
        return clause;
    }



    /**
     * Builds a fresh model by passing each container value to its setter. The container itself is
     * not changed.
     */
    @Override
    public final PartTimeEnterprisesModel toModel(ModelContainer<PartTimeEnterprisesModel, ?> container) {
        PartTimeEnterprisesModel ret = new PartTimeEnterprisesModel();
        

        ret.setEnterpriseId(container.getStringValue("enterpriseId"));
        

        ret.setEnterpriseName(container.getStringValue("enterpriseName"));
        

        ret.setShortName(container.getStringValue("shortName"));
        

        ret.setEnterpriseLogo(container.getStringValue("enterpriseLogo"));
        

        ret.setEnterpriseMail(container.getStringValue("enterpriseMail"));
        

        ret.setEnterpriseIntroduction(container.getStringValue("enterpriseIntroduction"));
        

        ret.setEcode(container.getStringValue("ecode"));
        

        ret.setOrderNo(container.getIntValue("orderNo"));
        return ret;
    }

    /**
     * Finds each column by name, so the cursor's column order does not matter. A column absent
     * from the cursor (index -1) or holding NULL gets the container's default instead of a value.
     * For example, a query that selects only enterpriseId and orderNo leaves the other six keys at
     * their defaults. The single id variable is reused for every lookup.
     */
    @Override
    public final void loadFromCursor(Cursor cursor, ModelContainer<PartTimeEnterprisesModel, ?> model) {
        int id = cursor.getColumnIndex("enterpriseId");
    	if (id != -1 && !cursor.isNull(id)) {
    		model.put("enterpriseId", cursor.getString(id));
        }else {
            model.putDefault("enterpriseId");
        }
    	id = cursor.getColumnIndex("enterpriseName");
    	if (id != -1 && !cursor.isNull(id)) {
    		model.put("enterpriseName", cursor.getString(id));
        }else {
            model.putDefault("enterpriseName");
        }
    	id = cursor.getColumnIndex("shortName");
    	if (id != -1 && !cursor.isNull(id)) {
    		model.put("shortName", cursor.getString(id));
        }else {
            model.putDefault("shortName");
        }
    	id = cursor.getColumnIndex("enterpriseLogo");
    	if (id != -1 && !cursor.isNull(id)) {
    		model.put("enterpriseLogo", cursor.getString(id));
        }else {
            model.putDefault("enterpriseLogo");
        }
    	id = cursor.getColumnIndex("enterpriseMail");
    	if (id != -1 && !cursor.isNull(id)) {
    		model.put("enterpriseMail", cursor.getString(id));
        }else {
            model.putDefault("enterpriseMail");
        }
    	id = cursor.getColumnIndex("enterpriseIntroduction");
    	if (id != -1 && !cursor.isNull(id)) {
    		model.put("enterpriseIntroduction", cursor.getString(id));
        }else {
            model.putDefault("enterpriseIntroduction");
        }
    	id = cursor.getColumnIndex("ecode");
    	if (id != -1 && !cursor.isNull(id)) {
    		model.put("ecode", cursor.getString(id));
        }else {
            model.putDefault("ecode");
        }
    	id = cursor.getColumnIndex("orderNo");
    	if (id != -1 && !cursor.isNull(id)) {
    		// orderNo is read with getInt, matching the int type registered in the constructor.
    		model.put("orderNo", cursor.getInt(id));
        }else {
            model.putDefault("orderNo");
        }
    }

    /**
     * The foreign-key container holds only enterpriseId, which is enough to refer to the row by
     * its key. The other seven columns are not copied.
     */
    @Override
    public final ForeignKeyContainer<PartTimeEnterprisesModel> toForeignKeyContainer(PartTimeEnterprisesModel model) {
        ForeignKeyContainer<PartTimeEnterprisesModel> foreignKeyContainer = new ForeignKeyContainer<PartTimeEnterprisesModel>(PartTimeEnterprisesModel.class);
        foreignKeyContainer.put(PartTimeEnterprisesModel_Table.enterpriseId,model.getEnterpriseId());
        return foreignKeyContainer;
    }

}
