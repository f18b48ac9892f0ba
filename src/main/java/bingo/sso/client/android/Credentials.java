package bingo.sso.client.android;

/**
 * The credentials of a sign-in; the app uses only how the sign-in was started.
 */
public class Credentials {
    public enum LoginMode {
        /** signed in again by the app with the saved account */
        auto,
        /** signed in by the user on the sign-in screen */
        manual
    }
}
