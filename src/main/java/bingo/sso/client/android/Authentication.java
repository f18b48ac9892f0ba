/*
 * Plain mutable holder for a sign-in's outcome, filled through setters and read through getters:
 * three Token fields (access, refresh and a plain token), the enterprise code, a mode string and a
 * cipher token string. No value is checked, so any field may be null until it is set.
 */
package bingo.sso.client.android;

/**
 * The outcome of a sign-in: the tokens, the enterprise and the result mode.
 */
public class Authentication {
    protected Token accessToken;
    protected Token refreshToken;
    protected Token token;
    protected String eCode;
    protected String mode;
    /**
     * The cipher token is kept as text, not as a Token, so it carries no lifetime.
     */
    protected String cipherToken;

    public Token getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(Token accessToken) {
        this.accessToken = accessToken;
    }

    public Token getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(Token refreshToken) {
        this.refreshToken = refreshToken;
    }

    public Token getToken() {
        return token;
    }

    public void setToken(Token token) {
        this.token = token;
    }

    public String geteCode() {
        return eCode;
    }

    public void seteCode(String eCode) {
        this.eCode = eCode;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getCipherToken() {
        return cipherToken;
    }

    public void setCipherToken(String cipherToken) {
        this.cipherToken = cipherToken;
    }
}
