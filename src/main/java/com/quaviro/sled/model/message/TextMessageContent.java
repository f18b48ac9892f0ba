/*
 * A plain text message. Its stored content passes through LinkMsgEncryptUtil, keyed on talk type
 * and id, and is then parsed into a CharSequence with expressions. encrypt and decrypt use the
 * message service's encryptor instead. decrypt sends its result back through parseContentString,
 * so text holds the parsed form. Translation data is looked up by message id on first use.
 */
package com.quaviro.sled.model.message;

import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.model.DMsgTranslateTextModel;
import com.quaviro.sled.tcp.link.MessageService;
import com.quaviro.sled.tcp.link.encrypt.LinkMsgEncryptUtil;
import com.quaviro.sled.util.ExpressionsFactory;

public class TextMessageContent extends MessageContent {
    protected CharSequence text;
    protected DMsgTranslateTextModel msgTranslateTextModel;

    public TextMessageContent(){}

    public TextMessageContent(DMessageModel msgEntity){
        super(msgEntity);
    }

    @Override
    public void parseContentString(String content) {
        try {
            // If this transform fails, the error is logged and the content is used unchanged, so
            // the text still parses.
            content = LinkMsgEncryptUtil.decrypt(msgEntity.getTalkWithType(), msgEntity.getTalkWithId(), content);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Content is trimmed before expression parsing here; setText does not trim.
        text = ExpressionsFactory.getInstance().parseExpressionsOfContent(content.trim());
    }

    @Override
    public String toContentString() {
        try {
            // On failure this falls back to the plain text, so serialization still returns a
            // value.
            return LinkMsgEncryptUtil.encrypt(msgEntity.getTalkWithType(), msgEntity.getTalkWithId(), text.toString());
        }catch (Exception e){
            e.printStackTrace();
            return text.toString();
        }
    }

    public String getBrief() {
        return text.toString();
    }

    public CharSequence getText() {
        return text;
    }

    public void setText(String text) {
        this.text = ExpressionsFactory.getInstance().parseExpressionsOfContent(text);
    }

    public String encrypt() throws Throwable{
        return MessageService.getClient().getMessageEncryptor()
                .encryptText(msgEntity.getTalkWithType(), msgEntity.getTalkWithId(), text.toString());
    }

    public String decrypt() throws Exception {
        String content = MessageService.getClient().getMessageEncryptor()
                .decryptText(msgEntity.getTalkWithType(), msgEntity.getTalkWithId(), text.toString());
        // Rebuilds text from the decrypted content, running it through LinkMsgEncryptUtil.decrypt
        // and expression parsing again.
        parseContentString(content);
        return content;
    }

    public DMsgTranslateTextModel getMsgTranslateTextModel() {
        // Cached after the first lookup. A null result causes the lookup to run again on the next
        // call.
        if(msgTranslateTextModel == null)
            msgTranslateTextModel = DMsgTranslateTextModel.getById(msgEntity.getMsgId());
        return msgTranslateTextModel;
    }

    public void setMsgTranslateTextModel(DMsgTranslateTextModel msgTranslateTextModel) {
        this.msgTranslateTextModel = msgTranslateTextModel;
    }
}
