package com.raizlabs.android.dbflow.config;

/**
 * The holder FlowManager.init(Context) registers at start: the databases open before sign-in
 * (plugins_db). The signed-in user's AppDatabase is registered at login through MyDatabaseHolder.
 */
public final class GeneratedDatabaseHolder extends DatabaseHolder {
  public GeneratedDatabaseHolder() {
    new PluginsDatabaseplugins_db_Database(this);
  }
}
