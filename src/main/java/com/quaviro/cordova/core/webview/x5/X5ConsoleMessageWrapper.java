/*
 * Wraps an X5 console message in the same X5 interface, matching the wrapper used for the system
 * engine. Both sides share the MessageLevel type, so the level passes through with no name
 * mapping.
 */
package com.quaviro.cordova.core.webview.x5;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;

/**
 * Wraps an X5 console message.
 */
public class X5ConsoleMessageWrapper implements ConsoleMessage {

    protected ConsoleMessage consoleMessage;

    public X5ConsoleMessageWrapper(ConsoleMessage consoleMessage) {
        this.consoleMessage = consoleMessage;
    }

    public ConsoleMessage getConsoleMessage() {
        return consoleMessage;
    }

    @Override
    public MessageLevel messageLevel() {
        return consoleMessage.messageLevel();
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
