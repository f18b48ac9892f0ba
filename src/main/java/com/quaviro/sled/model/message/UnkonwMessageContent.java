package com.quaviro.sled.model.message;

import com.quaviro.sled.common.R;
import com.quaviro.sled.model.DMessageModel;
import com.quaviro.sled.util.UITools;

/**
 * The content of a message type this version cannot show: kept as it came, shown as the
 * "not supported" text.
 */
public class UnkonwMessageContent extends MessageContent {
    protected String content;

    public UnkonwMessageContent() {
    }

    public UnkonwMessageContent(DMessageModel msgEntity) {
        super(msgEntity);
    }

    @Override
    public void parseContentString(String content) {
        this.content = content;
    }

    @Override
    public String toContentString() {
        return content;
    }

    @Override
    public String getBrief() {
        return UITools.getLocaleTextResource(R.string.no_implement_msg_content);
    }
}
