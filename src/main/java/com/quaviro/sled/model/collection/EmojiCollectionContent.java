/*
 * Adapts a favourited emoji to the collection interface by holding an EmojiMessageContent filled
 * from the collection model's JSON content. The constructor parses immediately, so the keyword and
 * id come from the parsed emoji's brief and emoji id. toContentString re-serialises only the
 * exposed fields.
 */
package com.quaviro.sled.model.collection;

import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.model.message.EmojiMessageContent;
import com.google.gson.extension.GsonFactory;
import com.google.gson.extension.GsonFill;

public class EmojiCollectionContent extends CollectionContent {
    /**
     * The constructor's parse always replaces this initial instance.
     */
    EmojiMessageContent emojiMessageContent = new EmojiMessageContent(null);
    public EmojiCollectionContent(UnityCollectionModel collectionModel) {
        super(collectionModel);
        parseContentString(collectionModel.getContent());
    }

    @Override
    public void parseContentString(String emojiString) {
        // A fresh instance is created before filling, so values from an earlier parse cannot
        // survive in fields that the new string omits.
        emojiMessageContent = new EmojiMessageContent(null);
        GsonFill.fill(GsonFactory.createGsonBuilderWithExpose(), emojiString, emojiMessageContent);
        // Runs after fill so that it sees the newly filled fields.
        emojiMessageContent.initEmojiPackageItemModel();
    }

    @Override
    public String toContentString() {
        return GsonFactory.getExposeGson().toJson(emojiMessageContent);
    }

    @Override
    public String getKeyword() {
        return emojiMessageContent.getBrief();
    }

    @Override
    public String getId() {
        return emojiMessageContent.getEmojiId();
    }

    public EmojiMessageContent getEmojiMessageContent() {
        return emojiMessageContent;
    }

    public void setEmojiMessageContent(EmojiMessageContent emojiMessageContent) {
        this.emojiMessageContent = emojiMessageContent;
    }
}
