package com.quaviro.sled.module.messageCenterApi;

import java.io.Serializable;

/**
 * What is shared to a chat or a microblog from a page: title, subtitle, brief, picture and the
 * link (as opened and as originally given), and the message it came from.
 */
public class ShareToModel implements Serializable {
    protected String title;
    protected String subtitle;
    protected String brief;
    protected String image;
    protected String url;
    protected String rawUrl;
    protected String messageId;

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    public String getSubtitle() { return subtitle; }

    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }

    public String getBrief() { return brief; }

    public void setBrief(String brief) { this.brief = brief; }

    public String getImage() { return image; }

    public void setImage(String image) { this.image = image; }

    public String getUrl() { return url; }

    public void setUrl(String url) { this.url = url; }

    public String getRawUrl() { return rawUrl; }

    public void setRawUrl(String rawUrl) { this.rawUrl = rawUrl; }

    public String getMessageId() { return messageId; }

    public void setMessageId(String messageId) { this.messageId = messageId; }
}
