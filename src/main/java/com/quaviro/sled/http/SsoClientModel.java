package com.quaviro.sled.http;

/**
 * An SSO client (another app) as the SSO server describes it, for the authorize screen.
 */
public class SsoClientModel {
    protected String clientId;
    protected String name;
    protected String logoUri;
    protected boolean enable;

    public String getClientId() {
        return clientId;
    }

    public String getName() {
        return name;
    }

    public String getLogoUri() {
        return logoUri;
    }

    /** Whether the client may sign in with the app's account. */
    public boolean isEnable() {
        return enable;
    }
}
