/*
 * Snapshots the mutable static server addresses held by ATCompileUtil into instance fields and
 * writes them back on demand. backup has to run before the addresses are changed. rollback
 * restores whatever the latest backup saw; before any backup it would set every address to null.
 * Nothing here is synchronized, so a concurrent reader may see a mix of old and new addresses
 * while either method runs.
 */
package com.quaviro.sled.util;

import com.quaviro.sled.atcompile.ATCompileUtil;

/**
 * Keeps the server addresses as they were, so a failed change of the server configuration can
 * put every one of them back.
 */
public class ServerUrlBackup {

    /**
     * One field per ATCompileUtil address, each holding the value copied by the most recent
     * backup.
     */
    private String ssoUrl, uamUrl, uamApiUrl, fileStorageUrl, diskUrl, originalDiskUrl, blogUrl;
    private String embUri, embHttpUri, instrumentUri, unityTodoUrl, locationShareUrl, indexUri;
    private String specialUri, serverConfigUrl, replaceUris, appUpgrade, updateXml;

    /**
     * Calling this again overwrites the previous snapshot, so only the latest state can be
     * restored.
     */
    public void backup() {
        ssoUrl = ATCompileUtil.SSO_URL;
        uamUrl = ATCompileUtil.UAM_URL;
        uamApiUrl = ATCompileUtil.UAM_API_URL;
        fileStorageUrl = ATCompileUtil.FILE_STORAGE_URL;
        diskUrl = ATCompileUtil.DISK_URL;
        originalDiskUrl = ATCompileUtil.ORIGINAL_DISK_URL;
        blogUrl = ATCompileUtil.BLOG_URL;
        embUri = ATCompileUtil.EMB_URI;
        embHttpUri = ATCompileUtil.EMB_HTTP_URI;
        instrumentUri = ATCompileUtil.INSTRUMENT_URI;
        unityTodoUrl = ATCompileUtil.UNITY_TODO_URL;
        locationShareUrl = ATCompileUtil.LOCATION_SHARE_URL;
        indexUri = ATCompileUtil.INDEX_URI;
        specialUri = ATCompileUtil.SPECIAL_URI;
        serverConfigUrl = ATCompileUtil.SERVER_CONFIG_URL;
        replaceUris = ATCompileUtil.REPLACE_URIS;
        appUpgrade = ATCompileUtil.APP_UPGRADE;
        updateXml = ATCompileUtil.UPDATE_XML;
    }

    /**
     * Writes every saved value back, nulls included; the snapshot stays, so rollback can be
     * repeated. No assignment reads another, so their order does not matter.
     */
    public void rollback() {
        ATCompileUtil.SSO_URL = ssoUrl;
        ATCompileUtil.UAM_URL = uamUrl;
        ATCompileUtil.UAM_API_URL = uamApiUrl;
        ATCompileUtil.FILE_STORAGE_URL = fileStorageUrl;
        ATCompileUtil.DISK_URL = diskUrl;
        ATCompileUtil.ORIGINAL_DISK_URL = originalDiskUrl;
        ATCompileUtil.BLOG_URL = blogUrl;
        ATCompileUtil.EMB_URI = embUri;
        ATCompileUtil.EMB_HTTP_URI = embHttpUri;
        ATCompileUtil.INSTRUMENT_URI = instrumentUri;
        ATCompileUtil.UNITY_TODO_URL = unityTodoUrl;
        ATCompileUtil.LOCATION_SHARE_URL = locationShareUrl;
        ATCompileUtil.INDEX_URI = indexUri;
        ATCompileUtil.SPECIAL_URI = specialUri;
        ATCompileUtil.SERVER_CONFIG_URL = serverConfigUrl;
        ATCompileUtil.REPLACE_URIS = replaceUris;
        ATCompileUtil.APP_UPGRADE = appUpgrade;
        ATCompileUtil.UPDATE_XML = updateXml;
    }
}
