package com.quaviro.sled.model.collection;

import com.quaviro.sled.model.UnityCollectionModel;
import com.quaviro.sled.model.message.CombineForwardMessageContent;

import java.util.List;

/**
 * A collected chat history (several forwarded messages). The content string has the format of
 * a combined forward message and is read by CombineForwardMessageContent.
 */
public class CombineCollectionContent extends CollectionContent {

    protected CombineForwardMessageContent messageContent;

    public CombineCollectionContent(UnityCollectionModel collectionModel) {
        super(collectionModel);
        parseContentString(collectionModel.getContent());
    }

    @Override
    public void parseContentString(String contentString) {
        messageContent = new CombineForwardMessageContent();
        messageContent.parseContentString(contentString);
    }

    @Override
    public String toContentString() {
        return messageContent.toContentString();
    }

    public String getTitle() {
        return messageContent.getTitle();
    }

    public List<UnityCollectionModel> getCollectionModels() {
        return messageContent.getCollectionModels();
    }

    /**
     * The title followed by the texts of the messages.
     */
    @Override
    public String getKeyword() {
        return getTitle() + "," + messageContent.getMsgTexts();
    }

    @Override
    public String getId() {
        return messageContent.toContentString();
    }
}
