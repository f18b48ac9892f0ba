package com.quaviro.sled.tcp.link.encrypt;

import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.tcp.link.MessageService;

/**
 * Text content through the link's encryptor; when none is configured the text stays as it is
 * (and the link is not started for it).
 */
public class LinkMsgEncryptUtil {
    public static String encrypt(int talkWithType, String talkWithId, String text) throws Exception {
        IMessageEncryptor encryptor = getEncryptor();
        if (encryptor == null || text == null)
            return text;
        return encryptor.encryptText(talkWithType, talkWithId, text);
    }

    public static String decrypt(int talkWithType, String talkWithId, String text) throws Exception {
        IMessageEncryptor encryptor = getEncryptor();
        if (encryptor == null || text == null)
            return text;
        return encryptor.decryptText(talkWithType, talkWithId, text);
    }

    protected static IMessageEncryptor getEncryptor() {
        if (ATCompileUtil.ATMessageCenter.MESSAGE_ENCRYPTOR == null || ATCompileUtil.ATMessageCenter.MESSAGE_ENCRYPTOR.isEmpty())
            return null;
        return MessageService.getClient().getMessageEncryptor();
    }
}
