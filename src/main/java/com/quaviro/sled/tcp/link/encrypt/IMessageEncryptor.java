package com.quaviro.sled.tcp.link.encrypt;

/**
 * End-to-end encryption of message text and media for one conversation (talkWithType,
 * talkWithId). Media is encrypted to a file beside the source and the returned cipher key travels
 * in the message content.
 */
public interface IMessageEncryptor {
    /** Called before every connection attempt. */
    void init() throws Exception;

    String encryptText(int talkWithType, String talkWithId, String text) throws Exception;

    String decryptText(int talkWithType, String talkWithId, String encryptedText) throws Exception;

    String encryptMedia(int talkWithType, String talkWithId, String srcFilePath, String encryptedFilePath) throws Exception;

    void decryptMedia(int talkWithType, String talkWithId, String encryptedFilePath, String originalFilePath, String cipherKey) throws Exception;
}
