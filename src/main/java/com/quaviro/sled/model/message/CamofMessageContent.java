package com.quaviro.sled.model.message;

import com.google.gson.annotations.Expose;
import com.google.gson.extension.GsonFactory;
import com.google.gson.extension.GsonFill;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.tcp.link.LinkMessageClient;

/**
 * A message wrapping another (type 17): the wrapper travels and is stored, the inner message
 * (its type and content, same sender and conversation) is what is shown.
 */
public class CamofMessageContent extends MessageContent {
    @Expose
    protected int msgType;
    @Expose
    protected String content;

    protected transient DMessageModel innerMsg;

    public CamofMessageContent() {
    }

    public CamofMessageContent(DMessageModel msgEntity) {
        super(msgEntity);
    }

    @Override
    public void parseContentString(String contentString) {
        GsonFill.fill(GsonFactory.createGsonBuilderWithExpose(), contentString, this);
        innerMsg = null;
    }

    @Override
    public String toContentString() {
        return GsonFactory.getExposeGson().toJson(this);
    }

    @Override
    public String getBrief() {
        return getInnerMsg().getMessageContent().getBrief();
    }

    /** The wrapped message, built once from the wrapper. */
    public DMessageModel getInnerMsg() {
        if (innerMsg == null) {
            DMessageModel inner = LinkMessageClient.cloneMsgModelStatic(msgEntity);
            inner.setMsgType(msgType);
            inner.setContent(content);
            innerMsg = inner;
        }
        return innerMsg;
    }
}
