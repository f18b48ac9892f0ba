package com.quaviro.sled.model.collection;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.module.message.IMixMessageContent;

/**
 * Collected mixed content (text and pictures), in the format of a mixed message: a JSON array
 * of items with "msg_type" (1 text, 2 picture) and "content". It can be shown by the mixed
 * message view.
 */
public class MixCollectionContent extends CollectionContent implements IMixMessageContent {

    protected JsonArray contentJson;

    public MixCollectionContent(UnityCollectionModel collectionModel) {
        super(collectionModel);
        parseContentString(collectionModel.getContent());
    }

    @Override
    public void parseContentString(String contentString) {
        contentJson = new JsonParser().parse(contentString).getAsJsonArray();
    }

    @Override
    public String toContentString() {
        return contentJson.toString();
    }

    public JsonArray getContentJson() {
        return contentJson;
    }

    /**
     * The text items joined, which is what a search looks at.
     */
    @Override
    public String getKeyword() {
        StringBuilder sb = new StringBuilder();
        for (JsonElement element : contentJson) {
            JsonObject item = element.getAsJsonObject();
            if (item.has("msg_type") && item.get("msg_type").getAsInt() == 1 && item.has("content"))
                sb.append(item.get("content").getAsString());
        }
        return sb.toString();
    }

    @Override
    public String getId() {
        return toContentString();
    }
}
