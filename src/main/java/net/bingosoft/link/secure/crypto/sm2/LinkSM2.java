package net.bingosoft.link.secure.crypto.sm2;

import bingo.galink.sso.secure.crypto.JavaSM2;

import com.quaviro.sled.atcompile.ATCompileUtil;

/**
 * SM2 encryption of sign-in secrets for the SSO server, with the server's public key from the
 * configuration (hex of the uncompressed point); the result is hex.
 */
public class LinkSM2 {

    public static String encryptString(String text) {
        byte[] publicKey = fromHex(ATCompileUtil.ATLogin.SM2_PUBLIC_KEY);
        byte[] encrypted = new JavaSM2().encrypt(publicKey, text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return toHex(encrypted);
    }

    static byte[] fromHex(String hex) {
        if (hex == null || hex.length() % 2 != 0)
            throw new IllegalStateException("no SM2 public key configured");
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        return bytes;
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes)
            sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }
}
