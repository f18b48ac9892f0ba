/*
 * Fans each web view callback out to a list of registered sub-clients, then hands it to the
 * inherited proxy, which forwards it to a core client. Sub-clients are visited in the order they
 * were added. Callbacks that return nothing reach every sub-client and then the core client, so
 * all observers see each event. Callbacks that return a decision stop at the first sub-client that
 * claims the event, with true for the override methods or a non-null response for request
 * interception, and then neither later sub-clients nor the core client see it. The core client is
 * set by the inherited create methods, so one of them must run before events arrive.
 */
package com.quaviro.cordova.core.webview;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;

import com.tencent.smtt.export.external.interfaces.ClientCertRequest;
import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;
import com.tencent.smtt.export.external.interfaces.IX5WebViewBase;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.util.ArrayList;
import java.util.List;

public class WebViewClientChain extends WebViewClientProxy {
    /**
     * Holds sub-clients in insertion order, which is also dispatch order. The same client may be
     * added more than once and is then called once per entry. The loops below iterate this list
     * directly, so adding or removing a client from inside one of its own callbacks throws
     * ConcurrentModificationException.
     */
    protected List<IWebViewClient> clients = new ArrayList<>();

    public void addSubWebViewClient(IWebViewClient client) {
        this.clients.add(client);
    }

    /**
     * Removes only the first entry equal to the given client, so a client added twice stays
     * registered once. Removing a client that is not in the list leaves the list unchanged.
     */
    public void removeSubWebViewClient(IWebViewClient client) {
        this.clients.remove(client);
    }

    /**
     * Returns true as soon as any sub-client returns true. With clients [A, B] where A returns
     * false and B returns true, both run, the result is true and the core client is never asked.
     * Only when every sub-client returns false, or the list is empty, does the core client decide.
     */
    public boolean shouldOverrideUrlLoading(IX5WebViewBase view, String url) {
        for (final IWebViewClient client : clients) {
            final boolean isHandle = client.shouldOverrideUrlLoading(view, url);
            if (isHandle) {
                return true;
            }
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    /**
     * Applies the same first-true rule as the string form to the request-based callback.
     */
    public boolean shouldOverrideUrlLoading(IX5WebViewBase view, WebResourceRequest request) {
        for (final IWebViewClient client : clients) {
            final boolean isHandle = client.shouldOverrideUrlLoading(view, request);
            if (isHandle) {
                return true;
            }
        }
        return super.shouldOverrideUrlLoading(view, request);
    }

    /**
     * Every sub-client is notified before the core client, so sub-clients observe the page start
     * ahead of the core handling.
     */
    public void onPageStarted(IX5WebViewBase view, String url, Bitmap favicon) {
        for (final IWebViewClient client : clients) {
            client.onPageStarted(view, url, favicon);
        }
        super.onPageStarted(view, url, favicon);
    }

    public void onPageFinished(IX5WebViewBase view, String url) {
        for (final IWebViewClient client : clients) {
            client.onPageFinished(view, url);
        }
        super.onPageFinished(view, url);
    }

    /**
     * Passes type and id through unchanged to each sub-client and then to the core client.
     */
    public void onPageStarted(IX5WebViewBase view, int type, int id, String url, Bitmap favicon) {
        for (final IWebViewClient client : clients) {
            client.onPageStarted(view, type, id, url, favicon);
        }
        super.onPageStarted(view, type, id, url, favicon);
    }

    public void onPageFinished(IX5WebViewBase view, int type, int id, String url) {
        for (final IWebViewClient client : clients) {
            client.onPageFinished(view, type, id, url);
        }
        super.onPageFinished(view, type, id, url);
    }

    /**
     * Errors are broadcast rather than claimed. Each sub-client and then the core client receive
     * the same arguments, and no sub-client can stop the others from seeing them.
     */
    public void onReceivedError(IX5WebViewBase view, int errorCode, String description, String failingUrl) {
        for (final IWebViewClient client : clients) {
            client.onReceivedError(view, errorCode, description, failingUrl);
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    public void onReceivedError(IX5WebViewBase view, WebResourceRequest request, WebResourceError error) {
        for (final IWebViewClient client : clients) {
            client.onReceivedError(view, request, error);
        }
        super.onReceivedError(view, request, error);
    }

    public void onReceivedHttpError(IX5WebViewBase view, WebResourceRequest request, WebResourceResponse errorResponse) {
        for (final IWebViewClient client : clients) {
            client.onReceivedHttpError(view, request, errorResponse);
        }
        super.onReceivedHttpError(view, request, errorResponse);
    }

    public void onLoadResource(IX5WebViewBase view, String url) {
        for (final IWebViewClient client : clients) {
            client.onLoadResource(view, url);
        }
        super.onLoadResource(view, url);
    }

    /**
     * The first sub-client returning a non-null response supplies the content for the request and
     * ends the search. With clients [A, B], if A returns null and B returns a response, B's
     * response is used. If all return null, the core client's answer is returned, and that answer
     * may itself be null.
     */
    public WebResourceResponse shouldInterceptRequest(IX5WebViewBase view, WebResourceRequest request, Bundle extraData) {
        for (final IWebViewClient client : clients) {
            final WebResourceResponse response = client.shouldInterceptRequest(view, request, extraData);
            if (response != null) {
                return response;
            }
        }
        return super.shouldInterceptRequest(view, request, extraData);
    }

    public WebResourceResponse shouldInterceptRequest(IX5WebViewBase view, WebResourceRequest request) {
        for (final IWebViewClient client : clients) {
            final WebResourceResponse response = client.shouldInterceptRequest(view, request);
            if (response != null) {
                return response;
            }
        }
        return super.shouldInterceptRequest(view, request);
    }

    /**
     * The URL-only form applies the same first-non-null rule as the request-based forms.
     */
    public WebResourceResponse shouldInterceptRequest(IX5WebViewBase view, String url) {
        for (final IWebViewClient client : clients) {
            final WebResourceResponse response = client.shouldInterceptRequest(view, url);
            if (response != null) {
                return response;
            }
        }
        return super.shouldInterceptRequest(view, url);
    }

    public void doUpdateVisitedHistory(IX5WebViewBase view, String url, boolean isReload) {
        for (final IWebViewClient client : clients) {
            client.doUpdateVisitedHistory(view, url, isReload);
        }
        super.doUpdateVisitedHistory(view, url, isReload);
    }

    public void onFormResubmission(IX5WebViewBase view, Message dontResend, Message resend) {
        for (final IWebViewClient client : clients) {
            client.onFormResubmission(view, dontResend, resend);
        }
        super.onFormResubmission(view, dontResend, resend);
    }

    public void onReceivedHttpAuthRequest(IX5WebViewBase view, HttpAuthHandler handler, String host, String realm) {
        for (final IWebViewClient client : clients) {
            client.onReceivedHttpAuthRequest(view, handler, host, realm);
        }
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    /**
     * Every sub-client receives the same handler before the core client does, because none of
     * these calls returns a value that stops the loop.
     */
    public void onReceivedSslError(IX5WebViewBase view, SslErrorHandler handler, SslError error) {
        for (final IWebViewClient client : clients) {
            client.onReceivedSslError(view, handler, error);
        }
        super.onReceivedSslError(view, handler, error);
    }

    public void onReceivedClientCertRequest(IX5WebViewBase view, ClientCertRequest request) {
        for (final IWebViewClient client : clients) {
            client.onReceivedClientCertRequest(view, request);
        }
        super.onReceivedClientCertRequest(view, request);
    }

    public void onScaleChanged(IX5WebViewBase view, float oldScale, float newScale) {
        for (final IWebViewClient client : clients) {
            client.onScaleChanged(view, oldScale, newScale);
        }
        super.onScaleChanged(view, oldScale, newScale);
    }

    public void onUnhandledKeyEvent(IX5WebViewBase view, KeyEvent event) {
        for (final IWebViewClient client : clients) {
            client.onUnhandledKeyEvent(view, event);
        }
        super.onUnhandledKeyEvent(view, event);
    }

    /**
     * Key events follow the first-true rule: a sub-client returning true consumes the event and
     * the core client is skipped.
     */
    public boolean shouldOverrideKeyEvent(IX5WebViewBase view, KeyEvent event) {
        for (final IWebViewClient client : clients) {
            final boolean isHandle = client.shouldOverrideKeyEvent(view, event);
            if (isHandle) {
                return true;
            }
        }
        return super.shouldOverrideKeyEvent(view, event);
    }

    public void onTooManyRedirects(IX5WebViewBase view, Message cancelMsg, Message continueMsg) {
        for (final IWebViewClient client : clients) {
            client.onTooManyRedirects(view, cancelMsg, continueMsg);
        }
        super.onTooManyRedirects(view, cancelMsg, continueMsg);
    }

    public void onReceivedLoginRequest(IX5WebViewBase view, String realm, String account, String args) {
        for (final IWebViewClient client : clients) {
            client.onReceivedLoginRequest(view, realm, account, args);
        }
        super.onReceivedLoginRequest(view, realm, account, args);
    }

    public void onContentSizeChanged(IX5WebViewBase view, int w, int h) {
        for (final IWebViewClient client : clients) {
            client.onContentSizeChanged(view, w, h);
        }
        super.onContentSizeChanged(view, w, h);
    }

    public void onDetectedBlankScreen(IX5WebViewBase view, String url, int blankType) {
        for (final IWebViewClient client : clients) {
            client.onDetectedBlankScreen(view, url, blankType);
        }
        super.onDetectedBlankScreen(view, url, blankType);
    }

    /**
     * Like the other notifications, this reaches all sub-clients first and the core client last.
     */
    public void onPageCommitVisible(IX5WebViewBase view, String url) {
        for (final IWebViewClient client : clients) {
            client.onPageCommitVisible(view, url);
        }
        super.onPageCommitVisible(view, url);
    }
}
