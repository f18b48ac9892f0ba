/*
 * Fans each browser-chrome callback out to an ordered list of registered sub-clients, then hands
 * it to the inherited proxy behaviour, which forwards it to the engine's core client. The
 * callbacks follow three dispatch shapes. Void callbacks reach every sub-client in registration
 * order and then the superclass. Boolean callbacks stop at the first sub-client that returns true
 * and return true without reaching the superclass. The view and bitmap getters return the first
 * non-null result and otherwise fall back to the superclass. The list is mutable state, changed
 * through the add and remove methods or directly by subclasses.
 */
package com.quaviro.cordova.core.webview;

import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.ValueCallback;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.export.external.interfaces.QuotaUpdater;

import java.util.ArrayList;
import java.util.List;

public class WebChromeClientChain extends WebChromeClientProxy {

    /**
     * Registration order is dispatch order. An ArrayList permits duplicates, so a client added
     * twice receives each void callback twice. Every callback walks this list with a for-each
     * iterator, so a sub-client that adds or removes clients from inside a callback would cause a
     * ConcurrentModificationException.
     */
    protected List<IWebChromeClient> clients = new ArrayList<>();

    public void addSubWebChromeClient(IWebChromeClient client) {
        // Nothing rejects null, and a null entry would throw NullPointerException on the next
        // dispatched callback.
        clients.add(client);
    }

    public void removeSubWebViewClient(IWebChromeClient client) {
        // List.remove(Object) drops only the first equal entry, so a client added twice stays
        // registered once. Removing a client that was never added changes nothing.
        clients.remove(client);
    }

    @Override
    public void onPermissionRequest(PermissionRequest permissionRequest) {
        for (IWebChromeClient client : clients) {
            client.onPermissionRequest(permissionRequest);
        }
        // Sub-clients can only observe a permission request, because this void callback gives them
        // no way to stop dispatch; the core client is reached after all of them have run.
        super.onPermissionRequest(permissionRequest);
    }

    @Override
    public void onPermissionRequestCanceled(PermissionRequest permissionRequest) {
        for (IWebChromeClient client : clients) {
            client.onPermissionRequestCanceled(permissionRequest);
        }
        super.onPermissionRequestCanceled(permissionRequest);
    }

    @Override
    public View getVideoLoadingProgressView() {
        // The first non-null view wins. For clients [A, B], if A returns null and B returns a
        // view, B's view is returned, and neither later clients nor the core client are asked.
        for (IWebChromeClient client : clients) {
            View v = client.getVideoLoadingProgressView();
            if (v != null) {
                return v;
            }
        }
        return super.getVideoLoadingProgressView();
    }

    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota,
                                        long estimatedDatabaseSize, long totalQuota, QuotaUpdater quotaUpdater) {
        for (IWebChromeClient client : clients) {
            client.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
        }
        super.onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota, quotaUpdater);
    }

    @Override
    public Bitmap getDefaultVideoPoster() {
        for (IWebChromeClient client : clients) {
            Bitmap b = client.getDefaultVideoPoster();
            if (b != null) {
                return b;
            }
        }
        // Reached only when every sub-client returns null, or when the list is empty.
        return super.getDefaultVideoPoster();
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        for (IWebChromeClient client : clients) {
            // This legacy three-argument overload cannot be claimed, so every sub-client and then
            // the core client see each message.
            client.onConsoleMessage(message, lineNumber, sourceID);
        }
        super.onConsoleMessage(message, lineNumber, sourceID);
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        for (IWebChromeClient client : clients) {
            boolean isHandle = client.onConsoleMessage(consoleMessage);
            // A true result ends dispatch and the core client never sees the message. For clients
            // [A, B, C], if A returns false and B returns true, the method returns true after
            // calling A and B, and C is skipped.
            if (isHandle) {
                return true;
            }
        }
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public boolean onCreateWindow(IX5WebViewBase view, boolean dialog, boolean userGesture, Message resultMsg) {
        for (IWebChromeClient client : clients) {
            // Once a sub-client claims the new window by returning true, neither later sub-clients
            // nor the core client are consulted about resultMsg.
            boolean isHandle = client.onCreateWindow(view, dialog, userGesture, resultMsg);
            if (isHandle) {
                return true;
            }
        }
        return super.onCreateWindow(view, dialog, userGesture, resultMsg);
    }

    @Override
    public void onGeolocationPermissionsHidePrompt() {
        for (IWebChromeClient client : clients) {
            client.onGeolocationPermissionsHidePrompt();
        }
        super.onGeolocationPermissionsHidePrompt();
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
        for (IWebChromeClient client : clients) {
            client.onGeolocationPermissionsShowPrompt(origin, callback);
        }
        super.onGeolocationPermissionsShowPrompt(origin, callback);
    }

    @Override
    public void onHideCustomView() {
        for (IWebChromeClient client : clients) {
            client.onHideCustomView();
        }
        super.onHideCustomView();
    }

    @Override
    public boolean onJsAlert(IX5WebViewBase view, String url, String message, JsResult result) {
        for (IWebChromeClient client : clients) {
            // A sub-client that returns true must itself confirm or cancel the JsResult, because
            // no later sub-client and not the core client will see this dialog.
            boolean isHandle = client.onJsAlert(view, url, message, result);
            if (isHandle) {
                return true;
            }
        }
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public boolean onJsConfirm(IX5WebViewBase view, String url, String message, JsResult result) {
        for (IWebChromeClient client : clients) {
            boolean isHandle = client.onJsConfirm(view, url, message, result);
            if (isHandle) {
                return true;
            }
        }
        return super.onJsConfirm(view, url, message, result);
    }

    @Override
    public boolean onJsPrompt(IX5WebViewBase view, String url, String message, String defaultValue,
                              JsPromptResult result) {
        for (IWebChromeClient client : clients) {
            // As with alerts, a claiming sub-client becomes the only party that can answer the
            // JsPromptResult.
            boolean isHandle = client.onJsPrompt(view, url, message, defaultValue, result);
            if (isHandle) {
                return true;
            }
        }
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public boolean onJsBeforeUnload(IX5WebViewBase view, String url, String message, JsResult result) {
        for (IWebChromeClient client : clients) {
            // The same first-true-wins rule applies to the before-unload dialog and its JsResult.
            boolean isHandle = client.onJsBeforeUnload(view, url, message, result);
            if (isHandle) {
                return true;
            }
        }
        return super.onJsBeforeUnload(view, url, message, result);
    }

    @Override
    public boolean onJsTimeout() {
        for (IWebChromeClient client : clients) {
            boolean isHandle = client.onJsTimeout();
            if (isHandle) {
                return true;
            }
        }
        // With no sub-clients the loop is skipped, and the core client's answer is returned
        // unchanged.
        return super.onJsTimeout();
    }

    @Override
    public void onProgressChanged(IX5WebViewBase view, int newProgress) {
        for (IWebChromeClient client : clients) {
            // This runs on every progress update, and each sub-client sees every value before the
            // core client does.
            client.onProgressChanged(view, newProgress);
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReachedMaxAppCacheSize(long requiredStorage, long quota, QuotaUpdater quotaUpdater) {
        for (IWebChromeClient client : clients) {
            client.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
        }
        super.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater);
    }

    @Override
    public void onReceivedIcon(IX5WebViewBase view, Bitmap icon) {
        for (IWebChromeClient client : clients) {
            client.onReceivedIcon(view, icon);
        }
        super.onReceivedIcon(view, icon);
    }

    @Override
    public void onReceivedTouchIconUrl(IX5WebViewBase view, String url, boolean precomposed) {
        for (IWebChromeClient client : clients) {
            client.onReceivedTouchIconUrl(view, url, precomposed);
        }
        super.onReceivedTouchIconUrl(view, url, precomposed);
    }

    @Override
    public void onReceivedTitle(IX5WebViewBase view, String title) {
        for (IWebChromeClient client : clients) {
            client.onReceivedTitle(view, title);
        }
        super.onReceivedTitle(view, title);
    }

    @Override
    public void onRequestFocus(IX5WebViewBase view) {
        for (IWebChromeClient client : clients) {
            client.onRequestFocus(view);
        }
        super.onRequestFocus(view);
    }

    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        // Both onShowCustomView overloads fan out in the same way. Sub-clients cannot keep the
        // core client from receiving the view, because a void callback offers no way to stop
        // dispatch.
        for (IWebChromeClient client : clients) {
            client.onShowCustomView(view, callback);
        }
        super.onShowCustomView(view, callback);
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, IX5WebChromeClient.CustomViewCallback callback) {
        for (IWebChromeClient client : clients) {
            client.onShowCustomView(view, requestedOrientation, callback);
        }
        super.onShowCustomView(view, requestedOrientation, callback);
    }

    @Override
    public void onCloseWindow(IX5WebViewBase window) {
        for (IWebChromeClient client : clients) {
            client.onCloseWindow(window);
        }
        super.onCloseWindow(window);
    }

    @Override
    public void getVisitedHistory(ValueCallback<String[]> callback) {
        // Each sub-client and then the core client receive the same callback object, and nothing
        // here stops more than one of them from answering it.
        for (IWebChromeClient client : clients) {
            client.getVisitedHistory(callback);
        }
        super.getVisitedHistory(callback);
    }

    @Override
    public void openFileChooser(ValueCallback<Uri[]> filePathCallback, String acceptType, String capture, boolean allowMultiple) {
        // Unlike onShowFileChooser, this void variant cannot be claimed, so the core client runs
        // after the sub-clients every time.
        for (IWebChromeClient client : clients) {
            client.openFileChooser(filePathCallback, acceptType, capture, allowMultiple);
        }
        super.openFileChooser(filePathCallback, acceptType, capture, allowMultiple);
    }

    @Override
    public boolean onShowFileChooser(IX5WebViewBase webView, ValueCallback<Uri[]> filePathCallback,
                                     IX5WebChromeClient.FileChooserParams fileChooserParams) {
        for (IWebChromeClient client : clients) {
            boolean isHandle = client.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            // The first sub-client that returns true takes over filePathCallback and must
            // eventually deliver a result to it; the core client is skipped.
            if (isHandle) {
                return true;
            }
        }
        return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }

    @Override
    public void onGeolocationStopUpdating() {
        for (IWebChromeClient client : clients) {
            client.onGeolocationStopUpdating();
        }
        super.onGeolocationStopUpdating();
    }

    @Override
    public void onGeolocationStartUpdating(ValueCallback<Location> locationInfo, ValueCallback<Bundle> errorInfo) {
        for (IWebChromeClient client : clients) {
            // Every sub-client and the core client receive the same location and error callbacks.
            client.onGeolocationStartUpdating(locationInfo, errorInfo);
        }
        super.onGeolocationStartUpdating(locationInfo, errorInfo);
    }
}
