package com.quaviro.sled.view;

/**
 * An album of the device gallery: its media store bucket id, name, the picture shown for it and
 * how many items it holds.
 */
public class BucketModel {
    public int bucketId;
    public String bucketName;
    public String bucketUrl;
    public int count;

    public BucketModel(int bucketId, String bucketName, String bucketUrl) {
        this.bucketId = bucketId;
        this.bucketName = bucketName;
        this.bucketUrl = bucketUrl;
    }
}
