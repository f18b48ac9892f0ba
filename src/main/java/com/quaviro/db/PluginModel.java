package com.quaviro.db;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Key;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.io.Serializable;

/**
 * A plugin an app depends on, as the app server describes it (plugins/info); stored once it is
 * installed, one row per code.
 */
@Table(name = "Plugin")
public class PluginModel extends Model implements Serializable {

    /** apk plugins are installed by the system; zip plugins are unpacked into the app directory. */
    public enum PluginType {
        apk,
        zip
    }

    @Key
    @Column(name = "code")
    protected String code;

    @Column(name = "name")
    protected String name;

    @Column(name = "versionCode")
    protected String versionCode;

    @Column(name = "pluginType")
    protected PluginType pluginType;

    @Column(name = "nativeCode")
    protected String nativeCode;

    @Column(name = "entryPoint")
    protected String entryPoint;

    @Column(name = "runFirst")
    protected boolean runFirst;

    @Column(name = "downloadUrl")
    protected String downloadUrl;

    public static boolean isExists(String code) {
        return new Select().from(PluginModel.class).where("code=?", code).exists();
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getVersionCode() {
        return versionCode;
    }

    /** A plugin described without a type is a zip package. */
    public PluginType getPluginType() {
        return pluginType == null ? PluginType.zip : pluginType;
    }

    /** The package name of an apk plugin. */
    public String getNativeCode() {
        return nativeCode;
    }

    public String getEntryPoint() {
        return entryPoint;
    }

    /** An apk plugin that must be running before its app opens. */
    public boolean isRunFirst() {
        return runFirst;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
