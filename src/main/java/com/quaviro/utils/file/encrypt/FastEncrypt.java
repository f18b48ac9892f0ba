/*
 * Scrambles a file by XOR-ing each byte with a single byte derived from a key string and writes
 * the result to a new file. encrypt streams the source through encryptBytes in 8 KB blocks.
 * decrypt runs the same pass, because applying the same XOR twice restores the input. getSecret
 * reduces the key's hashCode to 0–255, so keys whose hash codes share the low eight bits give the
 * same output.
 */
package com.quaviro.utils.file.encrypt;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FastEncrypt {
    /**
     * Keeps only the low eight bits of the key hash.
     */
    private static final int COMPARER = 0xFF;

    public static void encrypt(String key, String sourceFilePath, String destFilePath) throws Throwable {
        File sourceFile = new File(sourceFilePath);
        File destFile = new File(destFilePath);
        if (!sourceFile.exists()){
            throw new FileNotFoundException(String.format("file %s not found!", sourceFile.getAbsolutePath()));
        }

        if (destFile.exists()) {
            // Any existing destination is replaced. A missing source throws before the destination
            // is touched.
            destFile.delete();
        }
        destFile.createNewFile();

        InputStream is = new FileInputStream(sourceFile);
        OutputStream os = new FileOutputStream(destFile);
        try {
            byte[] buff = new byte[8192];
            int secret = getSecret(key);

            int read = 0;
            // read returns -1 at the end of the stream, so an empty source leaves an empty
            // destination.
            while ((read = is.read(buff)) > 0) {
                os.write(encryptBytes(secret, buff, read), 0, read);
            }
            os.flush();
        } finally {
            try {
                is.close();
                os.close();
            } catch (IOException ex){
                ex.printStackTrace();
            }
        }
    }

    // XOR is symmetric, so decryption is the same operation
    public static void decrypt(String key, String sourceFilePath, String destFilePath) throws Throwable {
        encrypt(key, sourceFilePath, destFilePath);
    }

    /**
     * Transforms the first read bytes in place and returns the same array. Bytes past read are
     * left as they are and are not written.
     */
    public static byte[] encryptBytes(int secret, byte[] buff, int read) {
        for (int i = 0; i < read; i++){
            buff[i] = (byte) encryptByte(secret, buff[i]);
        }
        return buff;
    }

    public static int encryptByte(int secret, int b) {
        // Example: secret 0x61 and byte 0x10 give 0x71, and 0x71 ^ 0x61 gives 0x10 again. The
        // sign-extended high bits are cut off by the byte cast in encryptBytes.
        return b ^ secret;
    }

    public static int getSecret(String key) {
        // Example: the key "a" hashes to 97, so the secret is 97. A null key throws
        // NullPointerException.
        return key.hashCode() & COMPARER;
    }

    /**
     * Round trip on external storage. It encrypts one file, then decrypts that copy into a third
     * file that should match the first.
     */
    public static void main(String[] args) {
        try {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/encrypt/app-release.apk";
            File encrypted = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/encrypt/app-release-encrypt.apk");
            File decrypted = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/encrypt/app-release-decrypt.apk");
            String key = "123456789abcdefg";

            encrypt(key, path, encrypted.getAbsolutePath());

            decrypt(key, encrypted.getAbsolutePath(), decrypted.getAbsolutePath());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
