/*
 * Holds the fields of one share, with plain getters and setters and Java serialization; Share
 * reads the type, the title, the description and the links from it.
 */
package com.quaviro.sdk.share;

import java.io.Serializable;

/**
 * 分享内容：类型(Text、Webpage、ImageText、File)、标题、描述、缩略图与链接。
 */
public class ShareParam implements Serializable {
    /**
     * Share compares this with "File", ignoring case, to choose between a file stream and plain
     * text.
     */
    protected String type;
    protected String title;
    protected String desc;
    protected String thumbUrl;
    protected String targetUrl;
    /**
     * Used instead of targetUrl whenever it is non-empty.
     */
    protected String jumpUrl;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }
}
