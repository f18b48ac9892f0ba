package com.quaviro.ugcupload.videoupload;

/**
 * The outcome types of a short-video upload.
 */
public class TXUGCPublishTypeDef {

    /** retCode 0 means uploaded; otherwise descMsg says why not. */
    public static class TXPublishResult {
        public int retCode;
        public String descMsg;
        public String videoId;
        public String videoURL;
    }
}
