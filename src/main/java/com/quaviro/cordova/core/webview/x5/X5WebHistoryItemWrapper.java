/*
 * Adapts an X5 SDK WebHistoryItem to the IX5WebHistoryItem interface by delegation. Only getUrl,
 * getOriginalUrl, getTitle and getFavicon read from the wrapped item. The other nine methods throw
 * UnsupportedOperationException, so callers can rely on the wrapper only for those four reads.
 */
package com.quaviro.cordova.core.webview.x5;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.tencent.smtt.export.external.interfaces.IX5WebHistoryItem;
import com.tencent.smtt.sdk.WebHistoryItem;

public class X5WebHistoryItemWrapper implements IX5WebHistoryItem {
    protected WebHistoryItem webHistoryItem;

    /**
     * The item is stored as given; if it is null, each delegating getter throws
     * NullPointerException.
     */
    public X5WebHistoryItemWrapper(WebHistoryItem webHistoryItem) {
        this.webHistoryItem = webHistoryItem;
    }

    @Override
    public int getId() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getUrl() {
        return webHistoryItem.getUrl();
    }

    @Override
    public String getOriginalUrl() {
        return webHistoryItem.getOriginalUrl();
    }

    @Override
    public String getTitle() {
        return webHistoryItem.getTitle();
    }

    @Override
    public Bitmap getFavicon() {
        return webHistoryItem.getFavicon();
    }

    @Override
    public String getTouchIconUrl() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Object getCustomData() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setCustomData(Object o) {
        // Like every setter in this class, this throws, so the wrapped item cannot be changed
        // through the wrapper.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setFavicon(Bitmap bitmap) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setUrl(String s) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean getIsSubmitForm() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean drawBaseLayer(Canvas canvas, boolean b) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean canDrawBaseLayer() {
        throw new UnsupportedOperationException();
    }
}
