/*
 * Lets an X5 SDK storage quota request be answered through the X5 interface QuotaUpdater.
 * updateQuota passes the granted size unchanged to the SDK updater.
 */
package com.quaviro.cordova.core.webview.x5;

import com.tencent.smtt.sdk.WebStorage;

import com.tencent.smtt.export.external.interfaces.QuotaUpdater;

/**
 * Adapts an X5 SDK quota updater to the X5 interface.
 */
public class X5QuotaUpdaterWrapper implements QuotaUpdater {

    protected WebStorage.QuotaUpdater x5QuotaUpdater;

    public X5QuotaUpdaterWrapper(WebStorage.QuotaUpdater x5QuotaUpdater) {
        this.x5QuotaUpdater = x5QuotaUpdater;
    }

    public WebStorage.QuotaUpdater getX5QuotaUpdater() {
        return x5QuotaUpdater;
    }

    @Override
    public void updateQuota(long newQuota) {
        x5QuotaUpdater.updateQuota(newQuota);
    }
}
