/*
 * Encrypts and decrypts media files with AES-GCM, while init and both text methods throw on every
 * call. encryptMedia draws 28 random bytes, uses the first 16 as the AES-128 key and the last 12
 * as the GCM nonce, and streams the source file through the cipher from createCipher into the
 * target by copy. It returns those bytes as Base64. decryptMedia decodes that string and streams
 * the other way, so the cipher key it gets must be the one encryptMedia returned for that file.
 */
package com.quaviro.sled.tcp.link.encrypt.islab;

import android.util.Base64;

import com.quaviro.sled.tcp.link.encrypt.IMessageEncryptor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The encryptor chosen by messageEncryptor "islab". Conversation text keys come from the islab
 * key service, which this build has no client for: init and the text methods refuse, so a build
 * configured for it never sends plain text. Media uses a fresh AES-GCM key per file, returned as
 * the cipher key (Base64 of key and IV).
 */
public class MessageEncryptorIslab implements IMessageEncryptor {
    protected static final int KEY_LENGTH = 16;
    protected static final int IV_LENGTH = 12;

    @Override
    public void init() throws Exception {
        // Throws on every call, so callers that run init before connecting get this exception each
        // time.
        throw new IllegalStateException("islab key service not available");
    }

    @Override
    public String encryptText(int talkWithType, String talkWithId, String text) throws Exception {
        throw new IllegalStateException("islab key service not available");
    }

    @Override
    public String decryptText(int talkWithType, String talkWithId, String encryptedText) throws Exception {
        throw new IllegalStateException("islab key service not available");
    }

    @Override
    public String encryptMedia(int talkWithType, String talkWithId, String srcFilePath, String encryptedFilePath) throws Exception {
        // Key and nonce share one array, so a single Base64 string carries both: 28 bytes encode
        // to 40 characters.
        byte[] keyAndIv = new byte[KEY_LENGTH + IV_LENGTH];
        new SecureRandom().nextBytes(keyAndIv);
        copy(srcFilePath, encryptedFilePath, createCipher(Cipher.ENCRYPT_MODE, keyAndIv));
        return Base64.encodeToString(keyAndIv, Base64.NO_WRAP);
    }

    @Override
    public void decryptMedia(int talkWithType, String talkWithId, String encryptedFilePath, String originalFilePath, String cipherKey) throws Exception {
        // A key that decodes to fewer than 28 bytes fails in createCipher, because the key or
        // nonce range then runs past the end of the array.
        byte[] keyAndIv = Base64.decode(cipherKey, Base64.NO_WRAP);
        copy(encryptedFilePath, originalFilePath, createCipher(Cipher.DECRYPT_MODE, keyAndIv));
    }

    protected Cipher createCipher(int mode, byte[] keyAndIv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // Bytes 0–15 are the key and bytes 16–27 the nonce. The 128-bit tag is appended to the
        // ciphertext, so an encrypted file is 16 bytes longer than its source.
        cipher.init(mode, new SecretKeySpec(keyAndIv, 0, KEY_LENGTH, "AES"),
                new GCMParameterSpec(128, keyAndIv, KEY_LENGTH, IV_LENGTH));
        return cipher;
    }

    protected void copy(String from, String to, Cipher cipher) throws Exception {
        // The input is opened before the try, so the finally still closes it when opening the
        // output fails. Closing out ends the cipher, which writes the GCM tag when encrypting and
        // checks it when decrypting.
        InputStream in = new BufferedInputStream(new FileInputStream(from));
        OutputStream out = null;
        try {
            out = new CipherOutputStream(new BufferedOutputStream(new FileOutputStream(to)), cipher);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1)
                out.write(buffer, 0, len);
        } finally {
            in.close();
            if (out != null)
                out.close();
        }
    }
}
