/*
 * Holds one app's description; the getters return the stored fields unchanged, with one exception.
 * getDependentPluginsArray never returns null, so callers can loop over dependencies without a
 * check. The class implements IAppModel for readers and Serializable.
 */
package com.quaviro.db;

import com.quaviro.app.IAppModel;

import java.io.Serializable;
import java.util.Map;

/**
 * An app as the app server describes it (apps/info), read from its JSON fields.
 */
public class DefaultAppModelImpl implements IAppModel, Serializable {

    protected String code;
    protected String name;
    protected int minVersionNumber;
    protected int versionNumber;
    protected int type;
    protected String entryPoint;
    protected String nativeCode;
    /**
     * Null when the description lists no plugins; read it through getDependentPluginsArray, which
     * gives an empty array instead.
     */
    protected PluginModel[] dependentPlugins;
    protected boolean silentInstallation;
    /**
     * May be null; getStartupParamsMap passes it through as is.
     */
    protected Map<String, Object> startupParams;
    protected long size;
    protected String downloadUrl;

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getMinVersionNumber() {
        return minVersionNumber;
    }

    @Override
    public int getVersionNumber() {
        return versionNumber;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public String getEntryPoint() {
        return entryPoint;
    }

    @Override
    public String getNativeCode() {
        return nativeCode;
    }

    @Override
    public PluginModel[] getDependentPluginsArray() {
        // A new empty array is made on each call when none are stored; the stored array itself is
        // returned otherwise, so changes to it affect this model.
        return dependentPlugins == null ? new PluginModel[0] : dependentPlugins;
    }

    @Override
    public boolean isSilentInstallation() {
        return silentInstallation;
    }

    @Override
    public Map<String, Object> getStartupParamsMap() {
        return startupParams;
    }

    @Override
    public long getSize() {
        return size;
    }

    /** A direct download address; empty means download through apps/download by code. */
    public String getDownloadUrl() {
        // Returned as stored; null is possible as well as empty.
        return downloadUrl;
    }
}
