package com.quaviro.sled.model.message;

import com.google.gson.annotations.Expose;
import com.google.gson.extension.GsonFactory;
import com.google.gson.extension.GsonFill;
import com.quaviro.sled.model.DMessageModel;

/**
 * 事件消息 (type 13): an answer the user gave to an app (e.g. an input to an answering service),
 * shown by its value; key and params are for the receiving service.
 */
public class EventMessageContent extends MessageContent {
    @Expose
    protected String key;
    @Expose
    protected String value;
    @Expose
    protected String params;

    public EventMessageContent() {
    }

    public EventMessageContent(DMessageModel msgEntity) {
        super(msgEntity);
    }

    @Override
    public void parseContentString(String content) {
        GsonFill.fill(GsonFactory.createGsonBuilderWithExpose(), content, this);
    }

    @Override
    public String toContentString() {
        return GsonFactory.getExposeGson().toJson(this);
    }

    @Override
    public String getBrief() {
        return value;
    }

    public String getKey() { return key; }
    public String getValue() { return value; }
    public String getParams() { return params; }
}
