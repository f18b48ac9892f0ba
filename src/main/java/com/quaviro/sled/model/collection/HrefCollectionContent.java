/*
 * Reads a collected link from a JSON object with "brief" and "url" members and writes it back in
 * the same shape. Parsing runs once, from the constructor, on the model's content string. A
 * content string that does not parse as a JSON object is kept whole as the url. The url also
 * serves as the item's id, and the search keyword is the brief, or the url when the brief is
 * empty.
 */
package com.quaviro.sled.model.collection;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quaviro.sled.model.UnityCollectionModel;

/** A collected link: its title (brief) and url, stored as {"brief": ..., "url": ...}. */
public class HrefCollectionContent extends CollectionContent {
    protected String brief;
    protected String url;

    public HrefCollectionContent(UnityCollectionModel collectionModel) {
        super(collectionModel);
        parseContentString(collectionModel.getContent());
    }

    @Override
    public void parseContentString(String contentString) {
        // A null or empty string returns before parsing and leaves both fields null, so getKeyword
        // and getId then return null.
        if (TextUtils.isEmpty(contentString))
            return;
        try {
            JsonObject json = new JsonParser().parse(contentString).getAsJsonObject();
            // A member that is absent or JSON null is read as null, so getAsString is never
            // reached for it.
            brief = json.has("brief") && !json.get("brief").isJsonNull() ? json.get("brief").getAsString() : null;
            url = json.has("url") && !json.get("url").isJsonNull() ? json.get("url").getAsString() : null;
        } catch (Exception e) {
            // Older items kept the bare url.
            url = contentString;
        }
    }

    @Override
    public String toContentString() {
        JsonObject json = new JsonObject();
        json.addProperty("brief", brief);
        json.addProperty("url", url);
        return json.toString();
    }

    @Override
    public String getKeyword() {
        return TextUtils.isEmpty(brief) ? url : brief;
    }

    @Override
    public String getId() {
        return url;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
