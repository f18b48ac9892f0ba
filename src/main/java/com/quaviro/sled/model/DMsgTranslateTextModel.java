/*
 * Holds the stored translation result for one message, keyed by message id, with static helpers
 * that read or delete that row through DBFlow's query builder. The companion adapter persists only
 * msgId, convertedText and state, so isConvertingText lives in memory only.
 */
package com.quaviro.sled.model;

import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

public class DMsgTranslateTextModel extends BaseModel {
    /**
     * These three codes are the values the class defines for state; a new instance starts at
     * STATE_NORMAL, and a NULL state column also reads back as 0.
     */
    public static final int STATE_NORMAL= 0;
    public static final int STATE_SUCCESS= 1;
    public static final int STATE_FAIL= 2;
    protected String msgId;
    protected String convertedText;
    protected int state =  STATE_NORMAL;
    /**
     * Not a table column, so a model loaded from the database always starts with this false.
     */
    protected boolean isConvertingText;
    public DMsgTranslateTextModel()
    {

    }
    /**
     * msgId is the primary key, so at most one row matches; returns null when none does.
     */
    public static DMsgTranslateTextModel getById(String msgId) {
        return new Select()
                .from(DMsgTranslateTextModel.class)
                .where(DMsgTranslateTextModel_Table.msgId.eq(msgId))
                .querySingle();
    }

    /**
     * Deletes the row with this msgId; does nothing if no row matches.
     */
    public static void delete(String msgId) {
        new Delete()
                .from(DMsgTranslateTextModel.class)
                .where(DMsgTranslateTextModel_Table.msgId.eq(msgId))
                .execute();
    }

    public boolean isConvertingText() {
        return isConvertingText;
    }

    public void setConvertingText(boolean convertingText) {
        isConvertingText = convertingText;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getConvertedText() {
        return convertedText;
    }

    public void setConvertedText(String convertedText) {
        this.convertedText = convertedText;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
