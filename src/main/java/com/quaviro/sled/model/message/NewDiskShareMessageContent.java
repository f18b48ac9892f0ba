/*
 * Carries a disk share as a JSON object of share id, name, link, base url, password, size and
 * type. GsonFill parses it into the @Expose fields, and the expose-only Gson writes them back.
 * Callers change fields through the setters and then call toContentString to get the updated
 * content. The share name alone is the brief.
 */
package com.quaviro.sled.model.message;

import com.google.gson.annotations.Expose;
import com.google.gson.extension.GsonFactory;
import com.google.gson.extension.GsonFill;
import com.quaviro.sled.model.DMessageModel;

/**
 * 网盘分享消息 (type 14): a share link of a file ("F") or folder ("D") on the disk, with its
 * password and, for a file, its size.
 */
public class NewDiskShareMessageContent extends MessageContent {
    @Expose
    protected String shareId;
    @Expose
    protected String shareName;
    @Expose
    protected String shareHref;
    @Expose
    protected String baseUrl;
    @Expose
    protected String password;
    /**
     * Boxed, so a content string without "size" leaves it null rather than 0; a caller has to
     * check for null before unboxing.
     */
    @Expose
    protected Long size;
    @Expose
    protected String type;

    public NewDiskShareMessageContent() {
    }

    public NewDiskShareMessageContent(DMessageModel msgEntity) {
        super(msgEntity);
    }

    @Override
    public void parseContentString(String content) {
        GsonFill.fill(GsonFactory.createGsonBuilderWithExpose(), content, this);
    }

    @Override
    public String toContentString() {
        return GsonFactory.getExposeGson().toJson(this);
    }

    @Override
    public String getBrief() {
        return shareName;
    }

    public String getShareId() { return shareId; }
    public void setShareId(String shareId) { this.shareId = shareId; }
    public String getShareName() { return shareName; }
    public void setShareName(String shareName) { this.shareName = shareName; }
    public String getShareHref() { return shareHref; }
    public void setShareHref(String shareHref) { this.shareHref = shareHref; }
    public String getBaseUrl() { return baseUrl; }
    public void setBaseUrl(String baseUrl) { this.baseUrl = baseUrl; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public Long getSize() { return size; }
    public void setSize(Long size) { this.size = size; }
    /**
     * type has no setter; it changes only when a new content string is parsed.
     */
    public String getType() { return type; }
}
