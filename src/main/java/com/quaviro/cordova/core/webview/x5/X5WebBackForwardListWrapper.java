/*
 * Exposes an X5 SDK back/forward list through the X5 interface list type, the counterpart of the
 * system engine wrapper. Index and size pass through, and items are wrapped as they are read.
 */
package com.quaviro.cordova.core.webview.x5;

import com.tencent.smtt.sdk.WebBackForwardList;

import com.tencent.smtt.export.external.interfaces.IX5WebBackForwardList;
import com.tencent.smtt.export.external.interfaces.IX5WebHistoryItem;

/**
 * Read-only adapter from an X5 SDK back/forward list to the X5 interface.
 */
public class X5WebBackForwardListWrapper implements IX5WebBackForwardList {

    protected WebBackForwardList webBackForwardList;

    public X5WebBackForwardListWrapper(WebBackForwardList webBackForwardList) {
        this.webBackForwardList = webBackForwardList;
    }

    @Override
    public IX5WebHistoryItem getCurrentItem() {
        // The list is asked twice. Null stays null, and any item gets a fresh wrapper on each
        // call, so wrappers are not shared between calls.
        return webBackForwardList.getCurrentItem() == null ? null : new X5WebHistoryItemWrapper(webBackForwardList.getCurrentItem());
    }

    @Override
    public int getCurrentIndex() {
        return webBackForwardList.getCurrentIndex();
    }

    @Override
    public IX5WebHistoryItem getItemAtIndex(int index) {
        // A null item from the SDK list comes back as null; any other item gets a new wrapper on
        // each call.
        return webBackForwardList.getItemAtIndex(index) == null ? null : new X5WebHistoryItemWrapper(webBackForwardList.getItemAtIndex(index));
    }

    @Override
    public int getSize() {
        return webBackForwardList.getSize();
    }
}
