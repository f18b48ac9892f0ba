/*
 * DBFlow definition of the "plugins_db" database at version 1, holding the single
 * DevelopRemoteUrlHistoryModel table. The constructor registers that table with the holder and
 * fills the model list, the table-name map and the adapter map. createHelper opens the database
 * with the standard SQLite helper and the listener field of the base definition. Foreign keys,
 * in-memory mode, backup and consistency checks are all off.
 */
package com.raizlabs.android.dbflow.config;

import com.quaviro.app.develop.DevelopRemoteUrlHistoryModel;
import com.quaviro.app.develop.DevelopRemoteUrlHistoryModel_Adapter;
import com.raizlabs.android.dbflow.structure.database.FlowSQLiteOpenHelper;
import com.raizlabs.android.dbflow.structure.database.OpenHelper;

/**
 * Definition of the "plugins_db" store of the app container, opened on its own file. AppContainer.initDb
 * sets its listener by that name.
 */
public class PluginsDatabaseplugins_db_Database extends BaseDatabaseDefinition {
  public PluginsDatabaseplugins_db_Database(DatabaseHolder holder) {
    // Registering with the holder is what lets a lookup by model class find this database.
    holder.putDatabaseForTable(DevelopRemoteUrlHistoryModel.class, this);
    models.add(DevelopRemoteUrlHistoryModel.class);
    modelTableNames.put("DevelopRemoteUrlHistoryModel", DevelopRemoteUrlHistoryModel.class);
    modelAdapters.put(DevelopRemoteUrlHistoryModel.class, new DevelopRemoteUrlHistoryModel_Adapter(holder));
  }

  @Override
  public OpenHelper createHelper() {
    // internalHelperListener is read at the moment the helper is created, so a listener must be
    // set before then to receive open callbacks.
    return new FlowSQLiteOpenHelper(this, internalHelperListener);
  }

  @Override
  public boolean isForeignKeysSupported() {
    return false;
  }

  @Override
  public boolean isInMemory() {
    return false;
  }

  @Override
  public boolean backupEnabled() {
    return false;
  }

  @Override
  public boolean areConsistencyChecksEnabled() {
    return false;
  }

  @Override
  public int getDatabaseVersion() {
    // The open helper compares this number with the version stored in an existing file to decide
    // whether to upgrade it.
    return 1;
  }

  @Override
  public String getDatabaseName() {
    return "plugins_db";
  }
}
