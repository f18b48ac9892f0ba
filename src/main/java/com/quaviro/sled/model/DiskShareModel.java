/*
 * Plain holder for an external share of drive files: its ids and name, the link and its base
 * address, the extraction password, a picture address, the remaining validity as text, and the
 * file count. Only the getters and setters below touch the fields. imgUrl, remains and
 * numberOfFiles have no setter in this class.
 */
package com.quaviro.sled.model;

import java.io.Serializable;

/**
 * 网盘共享（外链）：链接、提取密码、文件数与有效期等。
 */
public class DiskShareModel implements Serializable {
    protected String id;
    protected String shareId;
    protected String shareName;
    protected String shareHref;
    protected String link;
    protected String baseUrl;
    protected String password;
    protected String imgUrl;
    /**
     * Kept as text, not a number or time, so it is shown as received.
     */
    protected String remains;
    protected int numberOfFiles;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getShareId() {
        return shareId;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public String getShareName() {
        return shareName;
    }

    public void setShareName(String shareName) {
        this.shareName = shareName;
    }

    public String getShareHref() {
        return shareHref;
    }

    public void setShareHref(String shareHref) {
        this.shareHref = shareHref;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getRemains() {
        return remains;
    }

    public int getNumberOfFiles() {
        return numberOfFiles;
    }
}
