package com.quaviro.sled.model.collection;

import com.quaviro.sled.model.UnityCollectionModel;

/**
 * Picks the content class by the item's content type. Types without a class of their own (voice,
 * picture, video, file, disk, location, common) are read as text, so their content string is
 * kept and searched as it is.
 */
public class CollectionContentFactory {

    public static CollectionContent parse(UnityCollectionModel model) {
        switch (model.getContentType()) {
            case UnityCollectionModel.CONTENT_TYPE_HREF:
                return new HrefCollectionContent(model);
            case UnityCollectionModel.CONTENT_TYPE_BLOG:
                return new BlogCollectionContent(model);
            case UnityCollectionModel.CONTENT_TYPE_MIX:
                return new MixCollectionContent(model);
            case UnityCollectionModel.CONTENT_TYPE_COMBINE:
                return new CombineCollectionContent(model);
            case UnityCollectionModel.CONTENT_TYPE_EMOJI:
                return new EmojiCollectionContent(model);
            default:
                return new TextCollectionContent(model);
        }
    }
}
