package com.quaviro.sled.model.collection;

import com.quaviro.sled.model.UnityCollectionModel;

/**
 * The parsed content of a collected item. Each content type has its own subclass, which reads
 * the item's content string and writes it back, and tells the text to search by and the id that
 * identifies the collected thing.
 */
public abstract class CollectionContent {

    protected UnityCollectionModel collectionModel;

    public CollectionContent(UnityCollectionModel collectionModel) {
        this.collectionModel = collectionModel;
    }

    public UnityCollectionModel getCollectionModel() {
        return collectionModel;
    }

    public abstract void parseContentString(String contentString);

    public abstract String toContentString();

    public abstract String getKeyword();

    public abstract String getId();
}
