/*
 * Reads a notice message from a JSON object of title, description, icon, brief and action
 * parameters, filled by GsonFill into the @Expose fields, and writes those fields back as JSON.
 * The class has getters only, so from outside its content changes only by parsing another string.
 */
package com.quaviro.sled.model.message;

import com.google.gson.annotations.Expose;
import com.google.gson.extension.GsonFactory;
import com.google.gson.extension.GsonFill;
import com.quaviro.sled.model.DMessageModel;

/**
 * 通用消息 (type 11): an app's notice with a title, description and icon; tapping runs its
 * action params.
 */
public class Common1MessageContent extends MessageContent {
    @Expose
    protected String title;
    @Expose
    protected String desc;
    @Expose
    protected String icon;
    @Expose
    protected String brief;
    @Expose
    protected String actionParams;

    public Common1MessageContent() {
    }

    public Common1MessageContent(DMessageModel msgEntity) {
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

    /** The brief, else the title. */
    @Override
    public String getBrief() {
        // An empty brief counts as absent. Example: {"brief":"","title":"Report"} shows Report,
        // and with neither member the result is null.
        return brief != null && !brief.isEmpty() ? brief : title;
    }

    public String getTitle() { return title; }
    public String getDesc() { return desc; }
    public String getIcon() { return icon; }
    public String getActionParams() { return actionParams; }
}
