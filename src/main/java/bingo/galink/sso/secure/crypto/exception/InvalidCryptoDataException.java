package bingo.galink.sso.secure.crypto.exception;

/**
 * Data that could not be encrypted, decrypted or signed.
 */
public class InvalidCryptoDataException extends RuntimeException {

    public InvalidCryptoDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
