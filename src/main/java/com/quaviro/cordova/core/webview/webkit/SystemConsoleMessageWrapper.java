/*
 * Lets a console message from the Android web view reach code written against the X5
 * ConsoleMessage interface. Each accessor reads through to the wrapped message, and
 * getConsoleMessage hands back the Android object.
 */
package com.quaviro.cordova.core.webview.webkit;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;

/**
 * Adapts an Android console message to the X5 interface.
 */
public class SystemConsoleMessageWrapper implements ConsoleMessage {

    protected android.webkit.ConsoleMessage consoleMessage;

    public SystemConsoleMessageWrapper(android.webkit.ConsoleMessage consoleMessage) {
        this.consoleMessage = consoleMessage;
    }

    public android.webkit.ConsoleMessage getConsoleMessage() {
        return consoleMessage;
    }

    @Override
    public MessageLevel messageLevel() {
        // Maps the level by enum constant name, so an Android level whose name has no X5
        // counterpart makes valueOf throw IllegalArgumentException.
        return MessageLevel.valueOf(consoleMessage.messageLevel().name());
    }

    @Override
    public String message() {
        return consoleMessage.message();
    }

    @Override
    public String sourceId() {
        return consoleMessage.sourceId();
    }

    @Override
    public int lineNumber() {
        return consoleMessage.lineNumber();
    }
}
