/*
 * Wraps Bouncy Castle's SM2 engine and signer in static methods over raw key bytes. publicKey and
 * privateKey turn the bytes into key parameters on the shared sm2p256v1 domain, and each call
 * builds a fresh engine or signer, so no state is kept between calls. Encryption and signing draw
 * fresh randomness from SecureRandom, so repeated calls on the same input give different outputs.
 */
package bingo.galink.sso.secure.crypto.sm2;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;

/**
 * SM2 on the sm2p256v1 curve, ciphertext in C1C3C2 order, signatures DER encoded. A null user id
 * signs with the standard default id.
 */
public class SM2Util {
    private static final X9ECParameters CURVE = GMNamedCurves.getByName("sm2p256v1");
    private static final ECDomainParameters DOMAIN = new ECDomainParameters(CURVE.getCurve(), CURVE.getG(), CURVE.getN(), CURVE.getH());

    private static ECPublicKeyParameters publicKey(byte[] publicKey) {
        // decodePoint throws when the bytes are not a valid encoding of a point on this curve.
        return new ECPublicKeyParameters(CURVE.getCurve().decodePoint(publicKey), DOMAIN);
    }

    private static ECPrivateKeyParameters privateKey(byte[] privateKey) {
        // Signum 1 reads the bytes as an unsigned big-endian scalar, so a leading byte of 0x80 or
        // above never gives a negative key.
        return new ECPrivateKeyParameters(new BigInteger(1, privateKey), DOMAIN);
    }

    public static byte[] encrypt(byte[] publicKey, byte[] data) throws InvalidCipherTextException {
        // Both directions use the C1C3C2 layout; a ciphertext in the other order does not decrypt.
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(true, new ParametersWithRandom(publicKey(publicKey), new SecureRandom()));
        return engine.processBlock(data, 0, data.length);
    }

    public static byte[] decrypt(byte[] privateKey, byte[] data) throws InvalidCipherTextException {
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(false, privateKey(privateKey));
        return engine.processBlock(data, 0, data.length);
    }

    public static byte[] sign(byte[] privateKey, byte[] userId, byte[] data) throws CryptoException {
        SM2Signer signer = new SM2Signer();
        ParametersWithRandom keyWithRandom = new ParametersWithRandom(privateKey(privateKey), new SecureRandom());
        // Without ParametersWithID the signer uses its default user id; verify must be given the
        // same id, or null for both, or the signature will not match.
        signer.init(true, userId == null ? keyWithRandom : new ParametersWithID(keyWithRandom, userId));
        signer.update(data, 0, data.length);
        return signer.generateSignature();
    }

    public static boolean verify(byte[] publicKey, byte[] userId, byte[] data, byte[] sign) {
        SM2Signer signer = new SM2Signer();
        signer.init(false, userId == null ? publicKey(publicKey) : new ParametersWithID(publicKey(publicKey), userId));
        signer.update(data, 0, data.length);
        return signer.verifySignature(sign);
    }
}
