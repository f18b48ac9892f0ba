package bingo.sso.client.android;

/**
 * A token value with its lifetime (as the server gave it).
 */
public class Token {
    protected String value;
    protected long expiresIn;

    public Token() {
    }

    public Token(String value, long expiresIn) {
        this.value = value;
        this.expiresIn = expiresIn;
    }

    public String getValue() {
        return value;
    }

    public long getExpiresIn() {
        return expiresIn;
    }
}
