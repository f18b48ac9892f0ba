package com.quaviro.sled.http;

/**
 * An SSO client (another app) as the SSO server describes it, for the authorize screen.
 */
public class SsoClientModel {
    protected String clientId;
    protected String name;
    protected String logoUri;

    public String getClientId() {
        return clientId;
    }

    public String getName() {
        return name;
    }

    public String getLogoUri() {
        return logoUri;
    }
}
