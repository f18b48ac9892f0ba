package bingo.galink.sso.secure.crypto;

/**
 * SM2 public-key cryptography on raw keys: the public key is the uncompressed curve point
 * (04 || x || y), the private key the 32-byte scalar.
 */
public interface SM2 {

    byte[] encrypt(byte[] publicKey, byte[] data);

    byte[] decrypt(byte[] privateKey, byte[] data);

    byte[] sign(byte[] privateKey, byte[] data);

    boolean verify(byte[] publicKey, byte[] data, byte[] sign);
}
