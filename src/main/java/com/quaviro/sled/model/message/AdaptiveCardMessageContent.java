/*
 * Carries an adaptive card message made of a style name, a brief, the card body kept as a raw JSON
 * tree, and a query string. Only @Expose fields take part: parseContentString fills them from the
 * content string and toContentString writes them back, both through the expose-aware Gson.
 */
package com.quaviro.sled.model.message;

import com.quaviro.sled.model.DMessageModel;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.extension.GsonFactory;
import com.google.gson.extension.GsonFill;

public class AdaptiveCardMessageContent extends MessageContent {

    @Expose
    protected String cardStyle;
    @Expose
    protected String brief;
    @Expose
    protected JsonElement cardContent;
    @Expose
    protected String query;

    public AdaptiveCardMessageContent(){}

    public AdaptiveCardMessageContent(DMessageModel msgEntity) {
        super(msgEntity);
    }

    @Override
    public void parseContentString(String contentString) {
        GsonFill.fill(GsonFactory.createGsonBuilderWithExpose(), contentString, this);
    }

    @Override
    public String toContentString() {
        return GsonFactory.getExposeGson().toJson(this);
    }

    public String getCardStyle() {
        return cardStyle;
    }

    public void setCardStyle(String cardStyle) {
        this.cardStyle = cardStyle;
    }

    @Override
    public String getBrief() {
        return brief;
    }

    /**
     * Requires a prior parse whose content included cardContent; it re-serialises that JSON tree
     * to text.
     */
    public String getCardContent() {
        return cardContent.toString();
    }

    public String getQuery() {
        return query;
    }
}
