/*
 * Adapts SM2Util to the SM2 interface. Each operation rejects null keys and data up front,
 * forwards the call to SM2Util, and rethrows the library's checked crypto exceptions as
 * InvalidCryptoDataException. Signing and verification also pass along the userId held by the
 * instance.
 */
package bingo.galink.sso.secure.crypto;

import bingo.galink.sso.secure.crypto.exception.InvalidCryptoDataException;
import bingo.galink.sso.secure.crypto.sm2.SM2Util;

import java.util.Objects;

import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.InvalidCipherTextException;

public class JavaSM2 implements SM2 {
    
    /**
     * Passed unchanged to SM2Util for sign and verify; the no-argument constructor leaves it null,
     * and those calls then receive that null.
     */
    private byte[] userId;
    
    public JavaSM2() {
    }
    
    public JavaSM2(byte[] userId) {
        Objects.requireNonNull(userId);
        this.userId = userId;
    }
    
    public byte[] encrypt(byte[] publicKey, byte[] data) {
        Objects.requireNonNull(publicKey);
        Objects.requireNonNull(data);
        try {
            return SM2Util.encrypt(publicKey, data);
        } catch (InvalidCipherTextException e) {
            throw new InvalidCryptoDataException("[SM2:encrypt]error", e);
        }
    }
    
    public byte[] decrypt(byte[] privateKey, byte[] data) {
        Objects.requireNonNull(privateKey);
        Objects.requireNonNull(data);
        try {
            return SM2Util.decrypt(privateKey, data);
        } catch (InvalidCipherTextException e) {
            throw new InvalidCryptoDataException("[SM2:decrypt]error", e);
        }
    }
    
    public byte[] sign(byte[] privateKey, byte[] data) {
        Objects.requireNonNull(privateKey);
        Objects.requireNonNull(data);
        try {
            return SM2Util.sign(privateKey, userId, data);
        } catch (CryptoException e) {
            throw new InvalidCryptoDataException("[SM2:sign]error", e);
        }
    }
    
    /**
     * Only publicKey and data are checked for null here; sign is handed to SM2Util as given, and
     * its boolean result is returned directly with no exception translation.
     */
    public boolean verify(byte[] publicKey, byte[] data, byte[] sign) {
        Objects.requireNonNull(publicKey);
        Objects.requireNonNull(data);
        return SM2Util.verify(publicKey, userId, data, sign);
    }
    
}
