/*
 * Collects an SSO client's id, secret and server base address through setters that each return
 * this, so calls can be chained; the getters return the values as set, or null when never set, and
 * nothing is validated or built here.
 */
package bingo.sso.client.android;

/**
 * The settings of an SSO client: its id, secret and the server's base address.
 */
public class SSOClientBuilder {
    protected String clientId;
    protected String clientSecret;
    protected String ssoBaseEndpoint;

    public SSOClientBuilder setClientId(String clientId) {
        this.clientId = clientId;
        return this;
    }

    public SSOClientBuilder setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
        return this;
    }

    public SSOClientBuilder setSsoBaseEndpoint(String ssoBaseEndpoint) {
        this.ssoBaseEndpoint = ssoBaseEndpoint;
        return this;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getSsoBaseEndpoint() {
        return ssoBaseEndpoint;
    }
}
