/*
 * Maps DMsgTranslateTextModel to the MsgTranslateText SQLite table for DBFlow. It supplies the
 * table's SQL, copies the model's three persisted fields into ContentValues or positional
 * statement parameters, reads them back from a Cursor, and builds the primary-key condition used
 * by exists. The column order msgId, convertedText, state is shared by the insert queries,
 * bindToInsertStatement and the Table class's property array, so all of them must change together.
 */
package com.quaviro.sled.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.raizlabs.android.dbflow.sql.language.ConditionGroup;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.property.BaseProperty;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public final class DMsgTranslateTextModel_Adapter extends ModelAdapter<DMsgTranslateTextModel> {
  public DMsgTranslateTextModel_Adapter(DatabaseHolder holder) {
  }

  public final Class<DMsgTranslateTextModel> getModelClass() {
    return DMsgTranslateTextModel.class;
  }

  public final String getTableName() {
    return "`MsgTranslateText`";
  }

  public final IProperty[] getAllColumnProperties() {
    return DMsgTranslateTextModel_Table.getAllColumnProperties();
  }

  /**
   * Null strings are written as explicit SQL NULL instead of being left out, so an update clears a
   * previously stored value; state is a primitive and is always written.
   */
  public final void bindToInsertValues(ContentValues values, DMsgTranslateTextModel model) {
    if (model.msgId != null) {
      values.put(DMsgTranslateTextModel_Table.msgId.getCursorKey(), model.msgId);
    } else {
      values.putNull(DMsgTranslateTextModel_Table.msgId.getCursorKey());
    }
    if (model.convertedText != null) {
      values.put(DMsgTranslateTextModel_Table.convertedText.getCursorKey(), model.convertedText);
    } else {
      values.putNull(DMsgTranslateTextModel_Table.convertedText.getCursorKey());
    }
    values.put(DMsgTranslateTextModel_Table.state.getCursorKey(), model.state);
  }

  public final void bindToContentValues(ContentValues values, DMsgTranslateTextModel model) {
    bindToInsertValues(values,model);
  }

  /**
   * start offsets the 1-based parameter indexes so these values can follow other parameters; with
   * start 0, msgId binds to ?1, convertedText to ?2 and state to ?3, matching the VALUES (?,?,?)
   * order.
   */
  public final void bindToInsertStatement(DatabaseStatement statement, DMsgTranslateTextModel model,
      int start) {
    if (model.msgId != null) {
      statement.bindString(start+1, model.msgId);
    } else {
      statement.bindNull(start+1);
    }
    if (model.convertedText != null) {
      statement.bindString(start+2, model.convertedText);
    } else {
      statement.bindNull(start+2);
    }
    statement.bindLong(start+3, (long) model.state);
  }

  public final void bindToStatement(DatabaseStatement statement, DMsgTranslateTextModel model) {
    bindToInsertStatement(statement,model,0);
  }

  public final String getInsertStatementQuery() {
    return "INSERT INTO `MsgTranslateText`(`msgId`,`convertedText`,`state`) VALUES (?,?,?)";
  }

  public final String getCompiledStatementQuery() {
    return "INSERT INTO `MsgTranslateText`(`msgId`,`convertedText`,`state`) VALUES (?,?,?)";
  }

  /**
   * With a msgId that already exists, this form replaces the old row, whereas the plain insert
   * would fail the primary-key constraint.
   */
  public final String getInsertOrReplaceStatementQuery() {
    return "INSERT OR REPLACE INTO `MsgTranslateText`(`msgId`,`convertedText`,`state`) VALUES (?,?,?)";
  }

  /**
   * msgId is the primary key, so the table keeps one row per message id; there is no column for
   * isConvertingText.
   */
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `MsgTranslateText`(`msgId` TEXT,`convertedText` TEXT,`state` INTEGER, PRIMARY KEY(`msgId`));";
  }

  /**
   * Each field is assigned on both branches, so a reused model keeps nothing from an earlier row;
   * a column absent from the cursor (index -1) or holding NULL gives null for strings and 0
   * (STATE_NORMAL) for state.
   */
  public final void loadFromCursor(Cursor cursor, DMsgTranslateTextModel model) {
    int index_msgId= cursor.getColumnIndex("msgId");
    if(index_msgId != -1 && !cursor.isNull(index_msgId)) {
      model.msgId = cursor.getString(index_msgId);
    } else {
      model.msgId = null;
    }
    int index_convertedText= cursor.getColumnIndex("convertedText");
    if(index_convertedText != -1 && !cursor.isNull(index_convertedText)) {
      model.convertedText = cursor.getString(index_convertedText);
    } else {
      model.convertedText = null;
    }
    int index_state= cursor.getColumnIndex("state");
    if(index_state != -1 && !cursor.isNull(index_state)) {
      model.state = cursor.getInt(index_state);
    } else {
      model.state = 0;
    }
  }

  /**
   * Counts the rows whose msgId equals the model's and reports true when the count is at least
   * one.
   */
  public final boolean exists(DMsgTranslateTextModel model, DatabaseWrapper wrapper) {
    return new Select(Method.count()).from(DMsgTranslateTextModel.class).where(getPrimaryConditionClause(model)).count(wrapper) > 0;
  }

  /**
   * The condition is only msgId = model.msgId; a model with a null msgId produces a condition on a
   * null value.
   */
  public final ConditionGroup getPrimaryConditionClause(DMsgTranslateTextModel model) {
    ConditionGroup clause = ConditionGroup.clause();
    clause.and(DMsgTranslateTextModel_Table.msgId.eq(model.msgId));
    return clause;
  }

  public final DMsgTranslateTextModel newInstance() {
    return new DMsgTranslateTextModel();
  }

  public final BaseProperty getProperty(String name) {
    return DMsgTranslateTextModel_Table.getProperty(name);
  }
}
