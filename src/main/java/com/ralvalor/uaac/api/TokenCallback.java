package com.ralvalor.uaac.api;

/**
 * The answer to getToken: the bill (the credential) with whether the safe client is running, or
 * the error message.
 */
public interface TokenCallback {
    void onSuccess(String billStr, boolean safeClientRunning);

    void onError(String message);
}
