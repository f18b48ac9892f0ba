/*
 * Presents an Android WebHistoryItem through the X5 IX5WebHistoryItem interface. Only the
 * accessors for URL, original URL, title and favicon forward to the wrapped item. Every other
 * method throws UnsupportedOperationException, including all setters, the id, the touch icon URL,
 * custom data, the form-submission flag and base-layer drawing. Callers can therefore use the
 * wrapper only to read these basic details of a history entry.
 */
package com.quaviro.cordova.core.webview.webkit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.webkit.WebHistoryItem;

import com.tencent.smtt.export.external.interfaces.IX5WebHistoryItem;

public class SystemWebHistoryItemWrapper implements IX5WebHistoryItem {

    /**
     * The Android item every working getter reads from; in the code shown, only the constructor
     * sets it.
     */
    protected WebHistoryItem webHistoryItem;

    public SystemWebHistoryItemWrapper(WebHistoryItem webHistoryItem) {
        this.webHistoryItem = webHistoryItem;
    }

    @Override
    public int getId() {
        // Fails at once instead of returning an id. The other unsupported methods below behave the
        // same way, so callers must stick to the four forwarding getters.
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
