/*
 * Lets an Android storage quota request be answered through the X5 QuotaUpdater interface.
 * updateQuota forwards the granted size unchanged to the wrapped updater.
 */
package com.quaviro.cordova.core.webview.webkit;

import android.webkit.WebStorage;

import com.tencent.smtt.export.external.interfaces.QuotaUpdater;

/**
 * Adapts an Android quota updater to the X5 interface.
 */
public class SystemQuotaUpdaterWrapper implements QuotaUpdater {

    protected WebStorage.QuotaUpdater sysQuotaUpdater;

    public SystemQuotaUpdaterWrapper(WebStorage.QuotaUpdater sysQuotaUpdater) {
        this.sysQuotaUpdater = sysQuotaUpdater;
    }

    public WebStorage.QuotaUpdater getSysQuotaUpdater() {
        return sysQuotaUpdater;
    }

    @Override
    public void updateQuota(long newQuota) {
        sysQuotaUpdater.updateQuota(newQuota);
    }
}
