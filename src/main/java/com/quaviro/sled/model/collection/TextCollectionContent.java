/*
 * Keeps a collected text exactly as its content string. Parsing stores the string, and that same
 * value is written back, searched as the keyword and used as the id, so two items with equal text
 * have equal ids.
 */
package com.quaviro.sled.model.collection;

import com.quaviro.sled.model.UnityCollectionModel;

/**
 * Collected text: the content string is the text itself.
 */
public class TextCollectionContent extends CollectionContent {

    protected String text;

    public TextCollectionContent(UnityCollectionModel collectionModel) {
        super(collectionModel);
        parseContentString(collectionModel.getContent());
    }

    @Override
    public void parseContentString(String contentString) {
        text = contentString;
    }

    @Override
    public String toContentString() {
        return text;
    }

    public String getText() {
        return text;
    }

    @Override
    public String getKeyword() {
        return text;
    }

    @Override
    public String getId() {
        return text;
    }
}
