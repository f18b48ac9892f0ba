/*
 * Exposes an Android back/forward history list through the X5 list interface. Index and size pass
 * through unchanged, and history items are wrapped one by one as they are asked for.
 */
package com.quaviro.cordova.core.webview.webkit;

import android.webkit.WebBackForwardList;

import com.tencent.smtt.export.external.interfaces.IX5WebBackForwardList;
import com.tencent.smtt.export.external.interfaces.IX5WebHistoryItem;

/**
 * Read-only adapter from an Android back/forward list to the X5 interface.
 */
public class SystemWebBackForwardListWrapper implements IX5WebBackForwardList {

    protected WebBackForwardList webBackForwardList;

    public SystemWebBackForwardListWrapper(WebBackForwardList webBackForwardList) {
        this.webBackForwardList = webBackForwardList;
    }

    @Override
    public IX5WebHistoryItem getCurrentItem() {
        // The list is queried twice. A null item stays null instead of being wrapped, and a
        // non-null one gets a new wrapper on every call, so two calls never return the same
        // object.
        return webBackForwardList.getCurrentItem() == null ? null : new SystemWebHistoryItemWrapper(webBackForwardList.getCurrentItem());
    }

    @Override
    public int getCurrentIndex() {
        return webBackForwardList.getCurrentIndex();
    }

    @Override
    public IX5WebHistoryItem getItemAtIndex(int index) {
        // A null item from the Android list is returned as null rather than wrapped; otherwise a
        // new wrapper is made on each call.
        return webBackForwardList.getItemAtIndex(index) == null ? null : new SystemWebHistoryItemWrapper(webBackForwardList.getItemAtIndex(index));
    }

    @Override
    public int getSize() {
        return webBackForwardList.getSize();
    }
}
