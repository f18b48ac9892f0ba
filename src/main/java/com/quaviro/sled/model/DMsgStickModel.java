/*
 * DBFlow model holding a stickId, a Date and an integer type, with static helpers that query or
 * delete rows by stickId and that empty the whole table.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.Date;

public class DMsgStickModel extends BaseModel {

    protected String stickId;
    protected Date stickTime;
    protected int type;

    /**
     * Deletes every row of the table, since no condition is applied.
     */
    public static void cleanData() {
        new Delete().from(DMsgStickModel.class).execute();
    }

    /**
     * Returns the first row whose stickId equals the argument, or null when none matches; delete
     * below removes every matching row, not just one.
     */
    public static DMsgStickModel getById(String stickId){
        return new Select().from(DMsgStickModel.class).where(DMsgStickModel_Table.stickId.eq(stickId)).querySingle();
    }
    public static void delete(String stickId){
        new Delete().from(DMsgStickModel.class).where(DMsgStickModel_Table.stickId.eq(stickId)).execute();
    }

    public String getStickId() {
        return stickId;
    }

    public void setStickId(String stickId) {
        this.stickId = stickId;
    }

    public Date getStickTime() {
        return stickTime;
    }

    public void setStickTime(Date stickTime) {
        this.stickTime = stickTime;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
