package bingo.sso.client.android;

/**
 * The SSO server refused a sign-in; the message is the server's reason.
 */
public class AuthenticationException extends RuntimeException {
    public AuthenticationException(String message) {
        super(message);
    }
}
